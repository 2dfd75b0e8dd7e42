/*
 * Holds a latitude and longitude in degrees and converts them to and from GeoPoint, which stores
 * each value as an integer count of millionths of a degree.
 */
package com.valrelia.client.app.beans;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;

public class LatLng implements Serializable {
	private static final long serialVersionUID = -5333035915525231490L;
	public double latitude;
	public double longitude;

	public LatLng() {

	}

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public GeoPoint toGeoPoint() {
		return getGeoPoint(this.latitude, this.longitude);
	}

	public static LatLng fromGeoPoint(GeoPoint point) {
		return new LatLng(point.getLatitudeE6() / 1E6,
				point.getLongitudeE6() / 1E6);
	}

	public static GeoPoint getGeoPoint(double lat, double lon) {
		// The int cast truncates toward zero, so 39.9151239 becomes 39915123 and digits past the
		// sixth decimal are lost.
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}

}
