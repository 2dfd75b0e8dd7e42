/*
 * Turns the screen on when a push arrives, using one wake lock shared by the process. The lock is
 * created on first use and kept between calls.
 */
package com.valrelia.client.app.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 收到推送时点亮屏幕
 */
public class WakeLookUtil {
    private static PowerManager.WakeLock wakeLock;

    public static void wakeUpScreen(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire rather than only keeping it on.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLookUtil");
        }
        // Wake locks count acquires by default. Acquiring only when not held means a single
        // release frees it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public static void releaseWakeLock(Context context) {
        // Nothing happens if the lock was never created or is not held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
