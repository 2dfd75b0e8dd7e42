/*
 * Serializable order record with public, mutable fields and no validation or logic. Fields are
 * grouped by name prefix, alongside driver details, countdown values, timestamps, status and
 * boolean flags.
 */
package com.valrelia.client.app.beans;

import java.io.Serializable;

/**
 * 订单
 * 
 *
 */
public class PassengerOrder implements Serializable {

	/**
	 * Leaves every field at its Java default: null strings, zero numbers and coordinates, false
	 * flags.
	 */
	public PassengerOrder() {
	}

	/**
	 * 申请订单ID
	 */
	/**
	 * 申请时间
	 */
	public String id, requestTime;
	public int prouteType;
	public String requestContent;
	public String pscheduledTime;
	public String pbeginAddress, pendAddress;
	/**
	 * Coordinates are doubles here, unlike the strings in Order, so an unset coordinate reads 0.0
	 * rather than null.
	 */
	public double pbeginLongitude, pbeginLatitude;
	public double pendLongitude, pendLatitude;
	public String prouteDistance;
	public String taxiAmount;
	public String carpoolAmount;
	public String confirmLeftTime;
	public String payLeftTime;

	public String driverId;
	public String driverName;
	public String driverAvatar;
	/**
	 * An int here, while Order.driverSex is a String.
	 */
	public int driverSex;
	public String driverPhone;
	public String driverCareer;
	public double dbeginLongitude, dbeginLatitude;
	public double dendLongitude, dendLatitude;
	public String dbeginAddress, dendAddress;
	public String cbrandName;
	public String cmodeName;
	public String cplateNumber;
	public String cfrontPicture;
	public String csidePicture;
	public int dispatchedCount;
	public int grabLeftTime;
	public String createdTime;
	public String grabbedTime;
	public String dispatchedTime;
	public String paidTime;
	public String refundedTime;
	public String finishedTime;
	public boolean acceptCarpool;
	public int status;
	public int drouteType;
	public int cmodeId;
	public int cbrandId;
	public String specialAmount;

	public boolean isReminded;
	public boolean isArrived;// 司机是否到达
	public boolean isDriverCommented;// 司机是否评论乘客
	public boolean isPassengerCommented;// 乘客是否评论过司机
}
