/*
 * Process-wide key-value map. A put replaces any earlier value for the same key, and the contents
 * vanish with the process.
 */
package com.valrelia.client.app.utils;

import java.util.HashMap;

/**
 * 进程内的临时数据
 */
public class TempData {
    private static HashMap<String, Object> data = new HashMap<String, Object>();

    public static void put(String key, Object value) {
        data.put(key, value);
    }
}
