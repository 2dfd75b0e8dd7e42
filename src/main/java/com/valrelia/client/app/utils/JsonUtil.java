/*
 * Null-tolerant readers for org.json values, plus a Gson-based parser. The numeric getters return
 * INVALID_NUMBER when the object or key is null. Otherwise the opt lookup supplies its own
 * default, 0 for a missing key. If that lookup throws, they retry by parsing the string form with
 * commas removed. parseJson returns null for empty input or malformed JSON instead of throwing.
 */
package com.valrelia.client.app.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * Returned by the numeric getters when the object or key is null, or when the fallback parse
     * fails.
     */
    public static final int INVALID_NUMBER = -99999;

    /**
     * 获取json中对应key的字符串
     */
    public static String getString(JSONObject jsonObject, String key) {
        // Gives an empty string for a null object or key; optString also returns an empty string
        // for a missing key.
        String value = "";
        try {
            value = jsonObject != null && key != null ? jsonObject.optString(key) : "";
        } catch (Exception e) {

        }
        return value;
    }

    public static double getDouble(JSONObject jsonObject, String key) {
        double value = INVALID_NUMBER;
        if (jsonObject != null && key != null) {
            try {
                value = jsonObject.optDouble(key, 0d);
            } catch (Exception e) {
                try {
                    String valueString = jsonObject.optString(key);
                    // A value spelled null (any case) is skipped, so the result stays
                    // INVALID_NUMBER.
                    if (!TextUtils.isEmpty(valueString) && !"null".equalsIgnoreCase(valueString)) {
                        // Commas are stripped so grouped numbers parse: "1,234.5" becomes 1234.5.
                        value = Double.parseDouble(valueString.replaceAll(",", ""));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return value;
    }

    public static int getInt(JSONObject jsonObject, String key) {
        int value = INVALID_NUMBER;
        if (jsonObject != null && key != null) {
            try {
                value = jsonObject.optInt(key);
            } catch (Exception e) {
                try {
                    String valueString = jsonObject.optString(key);
                    if (!TextUtils.isEmpty(valueString)) {
                        // For example "12,000" becomes 12000; a failed parse leaves
                        // INVALID_NUMBER.
                        value = Integer.parseInt(valueString.replaceAll(",", ""));
                    }
                } catch (Exception e1) {
                }
            }
        }
        return value;
    }

    public static long getLong(JSONObject jsonObject, String key) {
        long value = INVALID_NUMBER;
        if (jsonObject != null && key != null) {
            try {
                value = jsonObject.optLong(key);
            } catch (Exception e) {
                try {
                    String valueString = jsonObject.optString(key);
                    if (!TextUtils.isEmpty(valueString)) {
                        // Same comma stripping as getInt, but into a long, so values beyond the
                        // int range still parse.
                        value = Long.parseLong(valueString.replaceAll(",", ""));
                    }
                } catch (Exception e1) {
                }
            }
        }
        return value;
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        T value = null;
        if (TextUtils.isEmpty(json)) {
            return value;
        }
        try {
            Gson gson = new Gson();
            if (gson instanceof Gson) {
                // Deserialization goes through the instrumentation wrapper, passing the same Gson
                // instance.
                value = NBSGsonInstrumentation.fromJson(gson, json, clazz);
            } else {
                value = gson.fromJson(json, clazz);
            }
        } catch (JsonSyntaxException e) {
        }
        return value;
    }

}
