/*
 * Starts an Alipay payment on a new worker thread and posts the raw result string to the caller's
 * handler with what 102. AliPayResult can parse that string.
 */
package com.valrelia.client.app.manager;

import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.valrelia.client.app.EDJApp;

/**
 * 支付管理
 */
public class PayMentManager {
    /** 支付宝支付结果 */
    public static final int MSG_ZHIFUBAO_PAY = 102;

    /**
     * 支付宝支付：在子线程调起支付宝，结果字符串以 what=102 发给 handler
     */
    public static void payWithZhifubao(final String orderInfo, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask receives the most recently resumed activity tracked by EDJApp, or null
                // if none is tracked.
                PayTask payTask = new PayTask(EDJApp.getInstance().getLastActivity());
                // pay returns only when the payment flow ends, so it runs off the calling thread.
                String result = payTask.pay(orderInfo);
                Message msg = handler.obtainMessage(MSG_ZHIFUBAO_PAY, result);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
