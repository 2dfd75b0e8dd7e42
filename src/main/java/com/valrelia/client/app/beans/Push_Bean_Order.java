package com.valrelia.client.app.beans;

/**
 * 乘客订单
 * 
 *
 */
public class Push_Bean_Order extends Push_Bean_Common {

	/**
	 * 推送消息ID
	 */
	public String push_msg_id;

}
