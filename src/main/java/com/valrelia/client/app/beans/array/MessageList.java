/*
 * Holds an Integer count, null when unset, and a Message list that starts empty.
 */
package com.valrelia.client.app.beans.array;

import com.valrelia.client.app.beans.message.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageList {
	// 消息总数
	public Integer total;
	// 公告信息
	public List<Message> messageList = new ArrayList<Message>();
}
