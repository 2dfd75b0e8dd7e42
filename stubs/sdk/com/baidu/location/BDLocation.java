/** Stand-in for the Baidu location SDK BDLocation: a fix (loc type 61) or a failed one (62). */
package com.baidu.location;

public class BDLocation {
    private int locType;
    private double latitude;
    private double longitude;
    private String addrStr;
    private String time;

    /** A GPS fix; time as "yyyy-MM-dd HH:mm:ss". */
    public BDLocation(double latitude, double longitude, String addrStr, String time) {
        this.locType = 61;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.time = time;
    }

    /** A failed location: no position could be had. */
    BDLocation() {
        this.locType = 62;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getTime() {
        return time;
    }
}
