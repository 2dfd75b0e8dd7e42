/*
 * Converts dp to whole pixels; at density 1.5, 10 dp gives 15.0 plus 0.5, truncated to 15.
 */
package com.valrelia.client.app.utils;

import android.content.Context;

public class SizeUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
