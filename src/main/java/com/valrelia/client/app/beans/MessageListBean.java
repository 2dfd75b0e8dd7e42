/*
 * Serializable message record; its type and status ints take the constant values declared below.
 */
package com.valrelia.client.app.beans;

import java.io.Serializable;

public class MessageListBean implements Serializable {

	public String action;
	public String content;
	public String title;
	public String createdTime;
	public long id;
	/**
	 * One of the MessageType_ constants, 1 to 4; nothing here rejects other values.
	 */
	public int type;
	/**
	 * One of the MessageStatus_ constants, 1 to 3.
	 */
	public int status;

	public static final int MessageType_Activity = 1;
	public static final int MessageType_Coupon = 2;
	public static final int MessageType_Review = 3;
	public static final int MessageType_Notification = 4;

	public static final int MessageStatus_Unread = 1;
	public static final int MessageStatus_Read = 2;
	public static final int MessageStatus_Delete = 3;
}
