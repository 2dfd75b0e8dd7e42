/*
 * Static helpers for short toasts, the price-number typeface, the app version (from
 * UpgradeManager) and a "manufacturer model" device label. It also holds two process-wide values:
 * a flag starting true and an unread count starting at 0.
 */
package com.valrelia.client.app;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.Toast;

import com.valrelia.client.app.manager.UpgradeManager;

/**
 * 应用信息与提示
 */
public class AppInfo {

    public static boolean isAppVersionNewest = true;

    public static int unReadMsgCount = 0;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 价格数字所用字体
     */
    public static Typeface getTypeface(Context context) {
        // The context is ignored; every caller gets the shared bold default.
        return Typeface.DEFAULT_BOLD;
    }

    public static String getAppVersion() {
        return UpgradeManager.getAppVersion();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
