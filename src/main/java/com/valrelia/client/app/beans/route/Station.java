/*
 * Route stop with id, name and coordinates. Latitude and longitude are boxed Doubles, so callers
 * must check for null before unboxing.
 */
package com.valrelia.client.app.beans.route;

/**
 * 线路站点
 */
public class Station {
    private Long id = null;             // 站点id
    private String name = null;         // 站名
    private Double latitude = null;     // 纬度
    private Double longitude = null;    // 经度

    public String getName() {
        return name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
