/**
 * Stand-in for the Alipay SDK PayTask (billing). No payment can be made here: pay() answers that the
 * user cancelled (resultStatus 6001), unless a test's own call to {@link #setPaid(boolean)} says it paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid = false;

    private Activity activity;

    /** Test hook: true makes pay() answer 9000 (paid). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like the real checkout; call it off the main thread. */
    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
