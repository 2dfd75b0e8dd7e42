/*
 * Turns the data node of a response into a list of T. When a JSON key is set, the node is read as
 * an object and the array under that key is used; otherwise the node itself must be a JSONArray.
 * Each element is turned back into text and parsed by Gson into mTargetClass. JSON and Gson syntax
 * errors are printed and the list built so far is returned, so callers get a possibly partial or
 * empty list instead of those exceptions.
 */
package com.valrelia.client.app.common.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示JSON返回中的data节点返回的是数组
 *
 * @param <T>
 */
public class ApiArrayRequest<T> extends ApiRequest<ArrayList<T>> {
    private Class<T> mTargetClass;
    /**
     * Optional key naming the array inside an object node; null or empty means the node is the
     * array itself. It must be set before the response arrives, because processJsonResponse reads
     * it then.
     */
    private String jsonkey;

    public void setJsonKey(String k) {
        jsonkey = k;
    }
    public ApiArrayRequest(Class<T> cls, Method method) {
        super(method);
        mTargetClass = cls;
    }

    @Override
    protected ArrayList<T> processJsonResponse(Object response) {
        // The result is never null: a null node yields an empty list. Example: the node
        // [{"a":1},{"a":2}] yields two T instances; if the second element were not an object,
        // getJSONObject would throw JSONException and the list would hold only the first.
        ArrayList<T> result = new ArrayList<T>();
        if (response != null) {
            try {
                Gson gson = new Gson();
                JSONArray jsonArray;
                if(!TextUtils.isEmpty(jsonkey)){
                    JSONObject jo = (JSONObject) response;
                    // getJSONArray throws JSONException when the key is missing or does not hold
                    // an array, and the catch below then returns an empty list.
                    jsonArray = jo.getJSONArray(jsonkey);
                }else {
                    jsonArray = (JSONArray) response;
                }

                for (int idx = 0; idx < jsonArray.length(); idx++) {
                    JSONObject json = jsonArray.getJSONObject(idx);
                    // NBS application traffic
                    String jsonString = null;
                    if (!(json instanceof JSONObject)) {
                        jsonString = json.toString();
                    } else {
                        jsonString = NBSJSONObjectInstrumentation.toString(json);
                    }
                    result.add(!(gson instanceof Gson) ? gson.fromJson(jsonString, mTargetClass)
                            : NBSGsonInstrumentation.fromJson(gson, jsonString, mTargetClass));
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
