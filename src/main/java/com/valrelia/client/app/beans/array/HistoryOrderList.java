/*
 * Pairs a count with a HistoryOrder list.
 */
package com.valrelia.client.app.beans.array;

import com.valrelia.client.app.beans.order.HistoryOrder;

import java.util.List;

public class HistoryOrderList {
    public int total;
    /**
     * Null until assigned.
     */
    public List<HistoryOrder> orderList;
}
