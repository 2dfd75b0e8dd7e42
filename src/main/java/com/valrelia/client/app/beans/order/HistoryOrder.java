package com.valrelia.client.app.beans.order;

/**
 * 历史订单
 */
public class HistoryOrder extends Order {
}
