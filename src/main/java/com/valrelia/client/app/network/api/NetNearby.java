/*
 * Holds integer status codes for a nearby-driver lookup, each explained by its own comment; zero
 * means success and -1 is a general error.
 */
package com.valrelia.client.app.network.api;

public class NetNearby {

    public static final int NEARBY_STATUS_SUCCESS = 0; //正常获得司机数据
	public static final int NEARBY_STATUS_NODRIVER = 2;//附近无司机
	public static final int NEARBY_STATUS_NO_OPEN_CITY = 4;//未开通该城市
	public static final int NEARBY_STATUS_LOCATEERROR = 5;//获取该地点经纬度失败
	public static final int NEARBY_STATUS_ERROR = -1;
}
