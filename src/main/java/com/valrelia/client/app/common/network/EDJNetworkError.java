/*
 * Wraps a Volley HTTP failure as an EDJError, so callers can still reach the original VolleyError.
 */
package com.valrelia.client.app.common.network;

import com.android.volley.VolleyError;

/**
 * 表示Http网络错误
 *
 */
public class EDJNetworkError extends EDJError {
    private VolleyError mVolleyError;

    public EDJNetworkError(VolleyError error) {
        mVolleyError = error;
    }

    public VolleyError getVolleyError() {
        return mVolleyError;
    }
}
