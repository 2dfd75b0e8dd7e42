/*
 * Wraps one private shared-preferences file, chosen by name, for reading and writing strings.
 */
package com.valrelia.client.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    private SharedPreferences sp;

    public SharePreferenceUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void writeStringValue(String key, String value) {
        // commit writes synchronously on the calling thread and returns once stored, unlike apply.
        sp.edit().putString(key, value).commit();
    }
}
