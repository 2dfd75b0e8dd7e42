/** Stand-in for the Baidu map SDK v2 MKRoute: the points the route runs through, in order. */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKRoute {
    private List<GeoPoint> points;

    MKRoute(List<GeoPoint> points) {
        this.points = points;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }
}
