/*
 * Runs work off the calling thread on two thread pools: one shared by command/callback pairs and
 * AsyncTasks, and one for plain Runnables. A command runs didCommand on a pool thread, then posts
 * its callback through a single static Handler, so the callback runs on the Looper thread that
 * first loaded this class. Throwables from submitted commands and Runnables are logged and
 * swallowed instead of propagating.
 */
package com.valrelia.client.app.utils;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {
    private static final String TAG = "ptlp";

    private static final int CORE_POOL_SIZE = 2;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static final int KEEP_ALIVE = 1;

    public static interface IThreadCommand {

        /**
         * 做一些处理操作
         */
        void didCommand();
    }

    public static interface IThreadCallback {

        /**
         * 做结束callback 操作
         */
        void didCommandFinishInvokeMainThread();
    }

    public static interface IThreadTask extends IThreadCommand, IThreadCallback {

    }

    /**
     * Built with the no-argument constructor during class initialization, so it binds to the
     * Looper of whichever thread first uses ThreadUtil; that thread must already have a Looper or
     * class initialization fails.
     */
    protected static Handler handler = new Handler();

    private static final BlockingQueue<Runnable> uiWorkQueue = new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);

    private static final ThreadFactory uiThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Names threads ptlp1, ptlp2 and so on; sThreadFactory keeps its own counter, so both
            // pools hand out the same names.
            return new Thread(r, TAG + mCount.getAndIncrement());
        }
    };

    /**
     * Threads beyond the two core ones start only once the 8-slot queue is full: with two busy
     * workers, submissions 3 to 10 queue and the 11th starts a third thread. With 8 threads busy
     * and 8 tasks queued, the next submission evicts the oldest queued task without running it.
     */
    private static final ThreadPoolExecutor uiExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, uiWorkQueue, uiThreadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    private static final int S_CORE_POOL_SIZE = 3;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, TAG + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(128);
    /**
     * Same sizing and eviction as uiExecutor but with a 128-slot queue, so it grows past two
     * threads only after 128 tasks are waiting.
     */
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue, sThreadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static void initialize() {

    }

    public static void execUi(final IThreadTask task) {
        execUi(task, task);
    }

    /**
     * The callback is posted only after didCommand returns normally; a null command, or one that
     * throws, skips it, and the throwable is only logged. A throw from the callback happens later
     * on the Handler thread, outside this try.
     */
    public static void execUi(final IThreadCommand command, final IThreadCallback mainCallback) {
        uiExecutor.execute(new Runnable() {
            public void run() {
                try {
                    if (command != null) {
                        command.didCommand();
                        handler.post(new Runnable() {
                            public void run() {
                                if (mainCallback != null) {
                                    mainCallback.didCommandFinishInvokeMainThread();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "command", e);
                }
            }
        });
    }

    /**
     * A null task is ignored. From Honeycomb on, the task runs on uiExecutor, sharing its threads,
     * queue and oldest-task eviction with execUi commands.
     */
    public static <A, B, C> void execUi(AsyncTask<A, B, C> task, A... params) {
        if (task != null)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                NBSAsyncTaskInstrumentation.execute(task, params);
            } else {
                NBSAsyncTaskInstrumentation.executeOnExecutor(task, uiExecutor, params);
            }
    }

    /**
     * Wraps the command so any throwable, including the exception from a null command, is logged
     * instead of escaping the pool thread.
     */
    public static void exec(final Runnable command) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    command.run();
                } catch (Throwable e) {
                    Log.e(TAG, "command", e);
                }
            }
        };
        sExecutor.execute(runnable);
    }
}
