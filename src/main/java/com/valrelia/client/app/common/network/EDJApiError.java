/*
 * Carries a business error code and message from the server; getMessage answers the message given
 * to the constructor.
 */
package com.valrelia.client.app.common.network;

/**
 * 服务器返回的业务错误
 *
 */
public class EDJApiError extends EDJError {

    private int mCode;

    private String mMessage;

    public EDJApiError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }
}
