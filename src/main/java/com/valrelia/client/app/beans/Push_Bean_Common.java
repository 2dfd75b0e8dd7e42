package com.valrelia.client.app.beans;

public class Push_Bean_Common {

	public String type;// "order": 订单推送,1封顶未支付关闭通知；
						// 2√乘客申请待抢订单；
						// 3√乘客改派订单进入待支付；
						// 4√待支付订单推送提醒；(消息中心 --> 乘客订单列表 -->乘客待支 付订单列表)
						// 5√待执行订单推送提醒；(消息中心 --> 乘客订单列表 -->乘客未完成
						// 订单列表)
						// 6√乘客取消订单，对司机的提醒
	/**
	 * client:
	 * 头部APP推送以及APP点击之后提示的文字内容（如果客户端没有该type，本地提示通知顶部和列表showInfo）
	 */
	public String content;
	public String timestamp;
	public String push_msg_id;
}
