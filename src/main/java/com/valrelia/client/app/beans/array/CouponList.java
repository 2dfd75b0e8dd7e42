/*
 * Holds a count and an ArrayList of Coupon, null until assigned.
 */
package com.valrelia.client.app.beans.array;

import com.valrelia.client.app.beans.Coupon;

import java.util.ArrayList;

public class CouponList {
	// 红包总数
    public int total;
    // 红包列表
    public ArrayList<Coupon> couponList;
}
