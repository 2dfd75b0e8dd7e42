/*
 * Computes the great-circle distance between two points given in degrees, using the haversine
 * formula, rounded to three decimals (metres).
 */
package com.valrelia.client.app.utils;

import java.math.BigDecimal;

public class GISHelper {

	private static double EARTH_RADIUS = 6370.856;

	/**
	 * Arguments come longitude first, then latitude, all in degrees.
	 */
	public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
		double Lat1 = Math.PI * latitude1 / 180.0;
		double Lat2 = Math.PI * latitude2 / 180.0;
		double latDiff = Lat1 - Lat2;
		double lonDiff = (longitude1 - longitude2) * Math.PI / 180.0;
		// arc is the central angle in radians; scaling by EARTH_RADIUS yields kilometres.
		double arc = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2)
				* Math.pow(Math.sin(lonDiff / 2), 2)));
		// 这里返回的是公里
		return new BigDecimal(EARTH_RADIUS * arc).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

}
