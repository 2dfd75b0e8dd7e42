/*
 * Lazily creates one shared AlarmAdapter, choosing the custom subclass for HUAWEI or Xiaomi
 * devices.
 */
package com.valrelia.client.app.utils.alarm;

import android.os.Build;

public class AlarmManagerFactory {

    private static AlarmAdapter sAlarmManager;

    public static synchronized AlarmAdapter getAdapter() {
        // The synchronized check means the manufacturer is read only once, and every later caller
        // gets the same instance.
        if (sAlarmManager == null) {

            String brand = Build.MANUFACTURER;

            if ("HUAWEI".equalsIgnoreCase(brand)) {

                sAlarmManager = new AlarmCustomAdapter();

            } else if ("Xiaomi".equalsIgnoreCase(brand)) {

                sAlarmManager = new AlarmCustomAdapter();

            } else {

                sAlarmManager = new AlarmAdapter();
            }
        }

        return sAlarmManager;
    }
}
