package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK: events are recorded nowhere.
 */
public class MobclickAgent {

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }
}
