/*
 * Turns the data node of a response into a single T with Gson. If a JSON key is set and present in
 * the node, only the nested object under it is parsed; otherwise the text of the whole node is
 * parsed. A null node returns null, and a JSONException while reading the nested object is printed
 * and also leaves the result null.
 */
package com.valrelia.client.app.common.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示JSON返回中的data节点返回的是对象
 *
 * @param <T>
 */
public class ApiObjectRequest<T> extends ApiRequest<T> {
    private Class<T> mTargetClass;
    /**
     * Optional key of a nested object to parse instead of the whole node; if the node lacks this
     * key, the whole node is parsed.
     */
    private String jsonKey;

    public void setJsonKey(String jString) {
        jsonKey = jString;
    }

    public ApiObjectRequest(Class<T> cls, Method method) {
        super(method);
        mTargetClass = cls;
    }

    @Override
    protected T processJsonResponse(Object response) {
        T result = null;
        Gson gson = new Gson();
        // The cast requires the data node to be a JSONObject or null; a JSONArray node throws
        // ClassCastException here.
        JSONObject jsonObject = (JSONObject) response;
        if (jsonObject != null) {
            // Example: with key "user" and node {"user":{"id":5}}, only {"id":5} reaches Gson;
            // with node {"id":5} the key is absent and the else branch parses the whole node.
            if (!TextUtils.isEmpty(jsonKey) && jsonObject.has(jsonKey)) {
                JSONObject jObject = null;
                try {
                    jObject = jsonObject.getJSONObject(jsonKey);
                    if(jObject != null){
                        String jsonString = null;
                        if (!(jObject instanceof JSONObject)) {
                            jsonString = jObject.toString();
                        } else {
                            jsonString = NBSJSONObjectInstrumentation.toString(jObject);
                        }
                        result = !(gson instanceof Gson) ? gson.fromJson(jsonString, mTargetClass)
                                : NBSGsonInstrumentation.fromJson(gson, jsonString, mTargetClass);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Gson parse exceptions are not caught in this method.
                String jsonString = response.toString();
                result = !(gson instanceof Gson) ? gson.fromJson(jsonString, mTargetClass)
                        : NBSGsonInstrumentation.fromJson(gson, jsonString, mTargetClass);
            }
        }
        return result;
    }
}
