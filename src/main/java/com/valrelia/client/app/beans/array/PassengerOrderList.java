/*
 * Pairs a count with a PassengerOrder list.
 */
package com.valrelia.client.app.beans.array;

import com.valrelia.client.app.beans.PassengerOrder;

import java.util.List;

public class PassengerOrderList {
    public int total;
    /**
     * Null until assigned.
     */
    public List<PassengerOrder> orderList;
}
