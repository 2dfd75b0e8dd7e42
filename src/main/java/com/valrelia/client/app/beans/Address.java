/*
 * Process-wide holder for the current location: a single eager instance whose name, coordinate,
 * city and city id are set by callers. Latitude and longitude are read through getters that
 * tolerate an unset point.
 */
package com.valrelia.client.app.beans;

/**
 * 当前位置（单例）
 */
public class Address {

    private static final Address instance = new Address();

    private String name;        // 地址
    private LatLng point;       // 坐标
    private String city;        // 城市名
    private String cityId;      // 城市id

    public static Address getInstance() {
        return instance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getPoint() {
        return point;
    }

    public void setPoint(LatLng point) {
        this.point = point;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * Returns 0 while no point is set, so 0 also means "not yet located".
     */
    public double getLat() {
        return point != null ? point.latitude : 0;
    }

    public double getLng() {
        return point != null ? point.longitude : 0;
    }
}
