/*
 * System parameter as a name and value pair, both strings that start null.
 */
package com.valrelia.client.app.beans.system;

/**
 * 系统参数
 */
public class Parameter {
    private String id = null;       // 参数名
    private String value = null;    // 参数值

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
