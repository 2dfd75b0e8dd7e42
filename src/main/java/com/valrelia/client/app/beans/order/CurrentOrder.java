package com.valrelia.client.app.beans.order;

/**
 * 当前订单
 */
public class CurrentOrder extends Order {
}
