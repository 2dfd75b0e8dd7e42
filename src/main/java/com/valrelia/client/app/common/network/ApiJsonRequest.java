/*
 * Request whose result is the response cast directly to JSONObject; any other response type raises
 * ClassCastException.
 */
package com.valrelia.client.app.common.network;

import org.json.JSONObject;

/**
 * 表示JSON返回中的data节点返回的还是JSON
 *
 */
public class ApiJsonRequest extends ApiRequest<JSONObject> {
    public ApiJsonRequest(Method method) {
        super(method);
    }

    @Override
    protected JSONObject processJsonResponse(Object response) {
        return (JSONObject) response;
    }
}
