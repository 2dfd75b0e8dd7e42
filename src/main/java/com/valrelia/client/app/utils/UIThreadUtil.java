/*
 * Runs a Runnable on the main thread by starting an AsyncTask whose background step does nothing
 * and whose onPostExecute, which AsyncTask delivers on the main thread, calls the Runnable; a null
 * Runnable is skipped.
 */
package com.valrelia.client.app.utils;

import android.os.AsyncTask;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

public class UIThreadUtil {
    public static void run(final Runnable runnable) {
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                return "";
            }

            @Override
            protected void onPostExecute(String str) {
                if (runnable != null)
                    runnable.run();
            }
        };
        NBSAsyncTaskInstrumentation.execute(task, "");
    }
}
