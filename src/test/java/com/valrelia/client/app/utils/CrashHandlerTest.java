package com.valrelia.client.app.utils;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.valrelia.client.app.activity.system.AgreementActivity;
import com.valrelia.client.app.activity.system.ServerSettingActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * 崩溃日志：主线程未捕获的异常写入 crash.txt（含异常信息），并关闭打开的界面
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final File LOG = new File("mnt/sdcard/Android/data/com.valrelia.client.app/crash/crash.txt");

    private static Thread.UncaughtExceptionHandler sBefore;

    /**
     * Plays the runtime's part before EDJApp is created: its default handler in place, as on a device (here one
     * that does nothing; the runtime's would end the process). Robolectric keeps one class loader for all tests,
     * so CrashHandler's statics from earlier tests' apps are cleared as a new process has them.
     */
    @BeforeClass
    public static void runtimeHandler() throws Exception {
        sBefore = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
            }
        });
        CrashHandler.mDefaultHandler = null;
        Field app = CrashHandler.class.getDeclaredField("sApp");
        app.setAccessible(true);
        app.set(null, null);
    }

    @AfterClass
    public static void restoreHandler() {
        // Restores the handler the runner had, so that later test classes do not inherit the no-op
        // one.
        Thread.setDefaultUncaughtExceptionHandler(sBefore);
    }

    @After
    public void deleteLog() {
        // the log, then its folders while empty
        for (File f = LOG; f != null && f.delete(); f = f.getParentFile()) {
        }
    }

    @Test
    public void uncaughtExceptionIsLoggedAndClosesTheScreens() throws Exception {
        Activity setting = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        Activity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // The handler is taken from the main thread itself, where EDJApp's CrashHandler is
        // installed. Calling it directly crashes nothing.
        Thread main = Looper.getMainLooper().getThread();
        // The message is later checked word for word in the log.
        main.getUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException("crash of issue 22"));
        String log = new String(Files.readAllBytes(LOG.toPath()), "UTF-8");
        assertTrue(log, log.contains("java.lang.IllegalStateException: crash of issue 22"));
        // Every open screen must be finished, not only the latest.
        assertTrue(setting.isFinishing());
        assertTrue(agreement.isFinishing());
    }
}
