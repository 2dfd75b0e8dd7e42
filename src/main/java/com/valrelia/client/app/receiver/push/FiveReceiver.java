/*
 * Receives push SDK broadcasts and passes the useful ones on, choosing by the integer "action"
 * extra. Action 10001 carries a byte payload. It is decoded to text, parsed as JSON into a
 * PushOrderStatus and handed to the PushDataHandler instance. Action 10002 carries a client id,
 * which is stored in PushManager and then uploaded. Payloads are dropped while no customer is
 * logged in. Any exception is printed and swallowed, so a malformed message is lost instead of
 * crashing the receiver.
 */
package com.valrelia.client.app.receiver.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.utils.Logger;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

public class FiveReceiver extends BroadcastReceiver {
    private Context context;

    public FiveReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Matching is by prefix, so any action that begins with PUSH_MESSAGE is handled.
        // PUSH_MESSAGE is an instance field set at construction, so it is already assigned here.
        if (null != intent && null != intent.getAction()
                && intent.getAction().startsWith(this.PUSH_MESSAGE))
            handlePushMsg(context, intent);
    }

    private void handlePushMsg(Context context, Intent intent) {
    try {
        Bundle bundle = intent.getExtras();
        Logger.d("PUSH", "onReceive() action=" + bundle.getInt("action"));

        // getInt returns 0 when "action" is absent, so such intents fall to the default branch and
        // are ignored.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Uses the platform default charset, which is UTF-8 on Android.
                    String data = new String(payload);
                    Logger.d("PUSH", "Got Payload:" + data);

                     handlePushMsg(data);
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                // 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
                String cid = bundle.getString("clientid");
                Logger.d("PUSH", "clientid=" + cid );
                // The token must be set before uploadToken runs, because uploadToken reads the
                // in-memory token and not this argument.
                onGetGetuiClientId(cid);
                break;

            default:
                break;
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

    }
    private void onGetGetuiClientId(String clientId) {
        PushManager.instance().setDeviceToken(clientId);
        PushManager.instance().uploadToken();
    }

    /**
     * A payload such as {"type":"3","orderId":"A1"} gives status 3. getString also turns a numeric
     * "type" into text. A missing or non-numeric "type" throws, and the catch below drops the
     * message.
     */
    private void handlePushMsg(String data) {
        // 用户未登录时不处理
        if (shouldHandleMsg()) {
            try {
                Logger.d("PUSH", data);
                JSONObject json = NBSJSONObjectInstrumentation.init(data);
                String type = json.getString("type");
                PushOrderStatus notify = new PushOrderStatus();
                // optInt and optString fill defaults (0 and "") when a key is missing, so
                // timestamp can be 0.
                notify.timestamp = json.optInt("timestamp");
                notify.content = json.optString("content");
                notify.detail = json.optString("detail");
                notify.orderId = json.optString("orderId");
                notify.status = Integer.valueOf(type);
                // routeId and routeType are set only when present; otherwise PushOrderStatus keeps
                // its own defaults.
                if(json.has("routeId")) {
                    notify.routeId = json.optString("routeId");
                }
                if(json.has("routeType")) {
                    notify.routeType = json.getInt("routeType");
                }
                // PushDataHandler.initialize must already have run; before that getInstance
                // returns null and the call fails inside this try.
                PushDataHandler.getInstance().handle(notify);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean shouldHandleMsg() {
        return CustomerManager.instance().isCustomerLogin();
    }

    private final String PUSH_MESSAGE = "com.igexin.sdk.action";
}
