/*
 * Plain driver record: two picture fields, push begin and end times as strings, and an int status.
 */
package com.valrelia.client.app.beans.account;

/**
 * 司机基本信息
 * 
 *
 */
public class Driver {

	public String id;
	public String dlicensePicture;// 车主领证照
	public String vlicensePicture;// 行驶本证照
	public String beginPushTime;
	public String endPushTime;
	public int status;
}
