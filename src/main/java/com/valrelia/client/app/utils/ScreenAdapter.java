/*
 * Screen size from the system display metrics, with 480 by 800 used when a dimension reads 0 or
 * less.
 */
package com.valrelia.client.app.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高（取不到时用默认值，不返回0）
 */
public class ScreenAdapter {
    private static final int DEFAULT_WIDTH = 480;
    private static final int DEFAULT_HEIGHT = 800;

    public static int getWidth() {
        // Resources.getSystem needs no app context, so this works from static code.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels > 0 ? dm.widthPixels : DEFAULT_WIDTH;
    }

    public static int getHeight() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.heightPixels > 0 ? dm.heightPixels : DEFAULT_HEIGHT;
    }
}
