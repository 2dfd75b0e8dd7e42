package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for NetworkBench (Tingyun) APM instrumentation: hands straight on to JSONObject, measures nothing.
 */
public class NBSJSONObjectInstrumentation {

    public static String toString(JSONObject object) {
        return object.toString();
    }

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
