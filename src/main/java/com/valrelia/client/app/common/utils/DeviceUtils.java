/*
 * Location helpers: one checks whether the GPS provider is enabled, the other sends the user to
 * the system location settings to turn it on.
 */
package com.valrelia.client.app.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * GPS 是否打开
     */
    public static boolean isGpsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network location being on does not make this true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开系统的定位设置
     */
    public static void gotoGpsSystemSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
