/*
 * One value of each of five types is written through the platform's SharedPreferences for the file
 * "settings". Each is then read back through SharedPreferencesUtils with its matching class, so
 * getValue must choose its typed read from the class argument.
 */
package com.valrelia.client.app.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 偏好设置：按类型读出保存的值
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void getValueReadsTheStoredValueOfEachType() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes before returning, so the helper opening the same file sees every value.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("count", 7).putBoolean("on", true)
                .putLong("time", 8L).putFloat("rate", 1.5f).putString("name", "kk").commit();
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(app, "settings");
        assertEquals(Integer.valueOf(7), prefs.getValue("count", Integer.class));
        assertEquals(Boolean.TRUE, prefs.getValue("on", Boolean.class));
        assertEquals(Long.valueOf(8), prefs.getValue("time", Long.class));
        assertEquals(Float.valueOf(1.5f), prefs.getValue("rate", Float.class));
        assertEquals("kk", prefs.getValue("name", String.class));
    }
}
