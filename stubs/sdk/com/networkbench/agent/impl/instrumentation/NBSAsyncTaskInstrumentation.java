package com.networkbench.agent.impl.instrumentation;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Stand-in for NetworkBench (Tingyun) APM instrumentation: hands straight on to AsyncTask, measures nothing.
 */
public class NBSAsyncTaskInstrumentation {

    public static <P, Pr, R> AsyncTask<P, Pr, R> execute(AsyncTask<P, Pr, R> task, P... params) {
        return task.execute(params);
    }

    public static <P, Pr, R> AsyncTask<P, Pr, R> executeOnExecutor(AsyncTask<P, Pr, R> task, Executor exec, P... params) {
        return task.executeOnExecutor(exec, params);
    }
}
