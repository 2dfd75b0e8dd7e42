/*
 * Wraps a List of CurrentOrder, which stays null until assigned.
 */
package com.valrelia.client.app.beans.array;

import com.valrelia.client.app.beans.order.CurrentOrder;

import java.util.List;

public class CurrentOrderList {
	// 订单列表
    public List<CurrentOrder> orderList;
}
