/*
 * Screen width through ScreenAdapter, so it falls back to 480 rather than returning 0.
 */
package com.valrelia.client.app.common.utils;

import com.valrelia.client.app.utils.ScreenAdapter;

public class DisplayUtils {

    public static int getScreenWidth() {
        return ScreenAdapter.getWidth();
    }
}
