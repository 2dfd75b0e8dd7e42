/** Stand-in for the Baidu map SDK v2 MKRoutePlan: one route. */
package com.baidu.mapapi.search;

public class MKRoutePlan {
    private MKRoute route;

    MKRoutePlan(MKRoute route) {
        this.route = route;
    }

    /** Only route 0 exists. */
    public MKRoute getRoute(int index) {
        return route;
    }
}
