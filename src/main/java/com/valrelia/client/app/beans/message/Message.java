/*
 * Serializable message record, so it can be passed whole in Intent extras. Fields are boxed and
 * start null, which keeps absent values distinct from zero. status 1 marks unread, and popup says
 * whether the message shows as a pop-up using picture and action.
 */
package com.valrelia.client.app.beans.message;

import java.io.Serializable;

/**
 * 消息
 */
public class Message implements Serializable {
    private Long id = null;                 // 消息id
    private String title = null;            // 标题
    private String content = null;          // 内容
    private String createdTime = null;      // 创建时间
    private String picture = null;          // 弹窗图片
    private String action = null;           // 跳转地址
    private Short type = null;              // 类型
    private Short status = null;            // 状态：1 未读
    private Short popup = null;             // 是否弹窗

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getPicture() {
        return picture;
    }

    public String getAction() {
        return action;
    }

    public Short getType() {
        return type;
    }

    public Short getStatus() {
        return status;
    }

    public Short getPopup() {
        return popup;
    }
}
