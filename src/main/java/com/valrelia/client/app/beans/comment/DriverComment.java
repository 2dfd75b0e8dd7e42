/*
 * Read-only rating for a driver: a star level, text, and a comma-separated label string, each null
 * when absent.
 */
package com.valrelia.client.app.beans.comment;

/**
 * 对司机的评价
 */
public class DriverComment {
    private Short star = null;          // 星级
    private String content = null;      // 评价内容
    private String label = null;        // 标签名，逗号分隔

    public Short getStar() {
        return star;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }
}
