/*
 * Serializable order record with only public fields; coordinates and most amounts are strings
 * while cost is an int, so callers must parse the strings before doing any arithmetic.
 */
package com.valrelia.client.app.beans;

import java.io.Serializable;

public class Order implements Serializable {
	public int cityId;
	public String cityName;
	public String beginAddress;
	public String endAddress;
	public String id;
	/**
	 * statusId and statusName are set separately, so nothing here keeps them consistent.
	 */
	public int statusId;
	public String statusName;
	public int cost;
	public String scheduledTime;
	public String beginLatitude;
	public String beginLongitude;
	public String endLatitude;
	public String endLongitude;
	public String createdTime;
	public String passengerId;
	public String driverId;
	public String passengerName;
	public String driverName;
	public int prouteType;// 线路编号
	public String routeDistance;// 路程距离
	public String taxiAmount;// 出租车费用
	public String carpoolAmount;// 拼车费用
	public String source;// 订单来源
	public boolean isAcceptPinche;// 乘客是否同意拼车
	public String driverAvatar;
	public String driverSex;
	public String content;// 说明
}
