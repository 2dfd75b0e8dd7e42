/*
 * Serializable customer record that implements IAccount without adding methods, holding home and
 * work locations, company, career and city fields.
 */
package com.valrelia.client.app.beans.account;

import com.valrelia.client.app.common.account.IAccount;

import java.io.Serializable;

/**
 * 乘客基本信息
 * 
 *
 */
public class Customer implements IAccount, Serializable {

	public String id;
	public String name;
	public String avatar;
	public int sex;
	public double homeLongitude;
	public double homeLatitude;
	public String homeAddress;
	public String company;
	public double workLongitude;
	public String career;
	public double workLatitude;
	public String workAddress;
	/**
	 * A String here, whereas Order.cityId is an int.
	 */
	public String cityId;
	public String cityName;
	public int status;
}
