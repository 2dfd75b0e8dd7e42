/*
 * Base exception type for app errors; it carries no message or cause.
 */
package com.valrelia.client.app.common.network;

/**
 * App内用来描述错误的类
 *
 */
public class EDJError extends Exception {

    public EDJError() {

    }

}
