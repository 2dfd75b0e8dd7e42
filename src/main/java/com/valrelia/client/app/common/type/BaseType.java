/*
 * Shared response fields: a numeric status code and its message text.
 */
package com.valrelia.client.app.common.type;

public class BaseType {

    /**
     * 状态码
     */
    public int code;

    /**
     * 请求消息
     */
    public String message;

}
