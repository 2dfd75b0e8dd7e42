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
        JSONObject jsonObject = (JSONObject) response;
        if (jsonObject != null) {
            if (!TextUtils.isEmpty(jsonKey) && jsonObject.has(jsonKey)) {
                JSONObject jObject = null;
                try {
                    jObject = jsonObject.getJSONObject(jsonKey);
                    if(jObject != null){
                        String snbsObj = null;
                        if (!(jObject instanceof JSONObject)) {
                            snbsObj = jObject.toString();
                        } else {
                            snbsObj = NBSJSONObjectInstrumentation.toString(jObject);
                        }
                        result = !(gson instanceof Gson) ? gson.fromJson(snbsObj, mTargetClass)
                                : NBSGsonInstrumentation.fromJson(gson, snbsObj, mTargetClass);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                String snbsObj = response.toString();
                result = !(gson instanceof Gson) ? gson.fromJson(snbsObj, mTargetClass)
                        : NBSGsonInstrumentation.fromJson(gson, snbsObj, mTargetClass);
            }
        }
        return result;
    }
}
