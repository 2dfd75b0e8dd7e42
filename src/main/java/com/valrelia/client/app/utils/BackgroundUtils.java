/*
 * Checks whether the coupon screen is the latest resumed activity still alive in EDJApp's list.
 * Paused activities stay tracked, so this can be true while the app is in the background.
 */
package com.valrelia.client.app.utils;

import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.activity.finance.CouponActivity;

public class BackgroundUtils {

    /**
     * 优惠券页面是否在前台
     */
    public static boolean couponActivityOnForeground() {
        return EDJApp.getInstance().getLastActivity() instanceof CouponActivity;
    }
}
