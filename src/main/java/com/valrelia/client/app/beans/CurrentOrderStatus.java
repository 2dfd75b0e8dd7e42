/*
 * Turns an integer order status code into an enum constant carrying a display name and a
 * description line. Callers pass the raw code to valueOf(int), then read getStatus() and
 * getDesc(); any code without a case falls back to STATUS_ORDER_DEFAULT. Several constants share
 * the same display text, so the text alone does not identify the code.
 */
package com.valrelia.client.app.beans;

/**
 * 1匹配中，2抢单中，3等待支付，4已支付，5取消中，6匹配失败，7无车主响应，8已取消，9支付超时,10.未支付取消,11.支付后取消
 * 12、13、14.已完成 30.客服处理中 31.客服确认无效 32.客服确认有效 33.异常订单 未知.其他
 * 
 * 
 *
 */
public enum CurrentOrderStatus {
	/**
	 * Constants are declared in code order 1–14, then 30–33, but valueOf(int) maps each code by an
	 * explicit case, so adding a constant also needs a new case there.
	 */
	STATUS_MATCHING("匹配中", ""), STATUS_GRABING("抢单中", ""), STATUS_PAYWAITING(
			"等待支付", ""), STATUS_PAYSUCCESS("已支付", "车主会在预约时间内接您"), STATUS_CANCEL_WAITING(
			"取消中", "取消原因：乘客因个人原因取消了订单"), STATUS_MATCHINGFAULT("未找到与您顺路的车主", ""), STATUS_NOBODYBRAB(
			"无车主响应", ""), STATUS_SENDINGCANCEL("已取消", ""), STATUS_PAYOVERTIME(
			"支付超时", ""), STATUS_NOPAYCANCEL("已取消", "取消原因：乘客因个人原因取消了订单"), STATUS_PAYEDCANCEL(
			"已取消", "取消原因：乘客因个人原因取消了订单"), STATUS_CONFIRMTAKEOVERTIME("已完成",
			"感谢使用kk拼车,绿色出行，从我做起"), STATUS_CANCELCONFIRMOVERTIME("已完成",
			"感谢使用kk拼车,绿色出行，从我做起"), STATUS_CONFIRMTAKEFINISH("已完成",
			"感谢使用kk拼车,绿色出行，从我做起"), STATUS_MANAGER_PROCESSING("客服正在处理",
			"感谢使用kk拼车,绿色出行，从我做起"), STATUS_MANAGER_CONFIRM_INVALID(
			"客服确认无效", "感谢使用kk拼车,绿色出行，从我做起"), STATUS_MANAGER_CONFIRM_VALID(
			"客服确认有效", "感谢使用kk拼车,绿色出行，从我做起"), STATUS_ORDER_ABNOMAL("异常订单", ""), STATUS_ORDER_DEFAULT(
			"未知", "");

	private final String name;
	private final String desc;

	/**
	 * Returns the display name given to the constructor, not Enum.name(); for example valueOf(8),
	 * valueOf(10) and valueOf(11) all give 已取消.
	 */
	public String getStatus() {
		return name;
	}

	/**
	 * Constants built with "" return an empty string, never null.
	 */
	public String getDesc() {
		return desc;
	}

	private CurrentOrderStatus(String name, String desc) {
		this.name = name;
		this.desc = desc;
	}

	/**
	 * Overloads the generated valueOf(String) so it takes the numeric code instead.
	 */
	public static CurrentOrderStatus valueOf(int status) {
		// Starting from the default means 0, negatives, 15–29 and 34 upward all return
		// STATUS_ORDER_DEFAULT, whose display name is 未知.
		CurrentOrderStatus orderStatus = STATUS_ORDER_DEFAULT;
		switch (status) {
		case 1:
			orderStatus = STATUS_MATCHING;
			break;
		case 2:
			orderStatus = STATUS_GRABING;
			break;
		case 3:
			orderStatus = STATUS_PAYWAITING;
			break;
		case 4:
			orderStatus = STATUS_PAYSUCCESS;
			break;
		case 5:
			orderStatus = STATUS_CANCEL_WAITING;
			break;
		case 6:
			orderStatus = STATUS_MATCHINGFAULT;
			break;
		case 7:
			orderStatus = STATUS_NOBODYBRAB;
			break;
		case 8:
			orderStatus = STATUS_SENDINGCANCEL;
			break;
		case 9:
			orderStatus = STATUS_PAYOVERTIME;
			break;
		case 10:
			orderStatus = STATUS_NOPAYCANCEL;
			break;
		case 11:
			orderStatus = STATUS_PAYEDCANCEL;
			break;
		case 12:
			orderStatus = STATUS_CONFIRMTAKEOVERTIME;
			break;
		case 13:
			orderStatus = STATUS_CANCELCONFIRMOVERTIME;
			break;
		case 14:
			orderStatus = STATUS_CONFIRMTAKEFINISH;
			break;
		case 30:
			orderStatus = STATUS_MANAGER_PROCESSING;
			break;
		case 31:
			orderStatus = STATUS_MANAGER_CONFIRM_INVALID;
			break;
		case 32:
			orderStatus = STATUS_MANAGER_CONFIRM_VALID;
			break;
		case 33:
			orderStatus = STATUS_ORDER_ABNOMAL;
			break;
		}
		return orderStatus;
	}
}
