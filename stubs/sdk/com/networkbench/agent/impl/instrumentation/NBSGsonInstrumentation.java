package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

/**
 * Stand-in for NetworkBench (Tingyun) APM instrumentation: hands straight on to Gson, measures nothing.
 */
public class NBSGsonInstrumentation {

    public static <T> T fromJson(Gson gson, String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
