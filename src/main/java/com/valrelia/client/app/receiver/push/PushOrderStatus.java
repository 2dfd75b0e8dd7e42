/*
 * Holds one order-status push message in public fields and fills them from a JSON object through
 * parseJsonObj, which reads each field by key via JsonUtil.
 */
package com.valrelia.client.app.receiver.push;

import com.valrelia.client.app.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class PushOrderStatus implements Serializable {

    public long timestamp;
    public String orderId;
    public int status;
    public String content;
    public String detail;
    public int result;

    public String routeId;
    public int routeType;
    @Override
    public String toString() {
        return "PushOrderStatus{" +
                "timestamp=" + timestamp +
                ", orderId='" + orderId + '\'' +
                ", status=" + status +
                ", content='" + content + '\'' +
                '}';
    }

    public void parseJsonObj(JSONObject jsObj) {

        // The status field is filled from the JSON key "type", not a key named "status".
        status = JsonUtil.getInt(jsObj, "type");
        content = JsonUtil.getString(jsObj, "content");
        timestamp = JsonUtil.getLong(jsObj, "timestamp");
        orderId = JsonUtil.getString(jsObj, "orderId");
        result = JsonUtil.getInt(jsObj, "result");
        detail = JsonUtil.getString(jsObj, "detail");
        routeId = JsonUtil.getString(jsObj, "routeId");
        routeType = JsonUtil.getInt(jsObj, "routeType");

    }
}
