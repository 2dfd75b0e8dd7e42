/** Stand-in for the Baidu map SDK v2 RouteOverlay: holds one item per point of the route shown. */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {

    public RouteOverlay(Activity activity, MapView mapView) {
        super(null, mapView);
    }

    public void setData(MKRoute route) {
        removeAll();
        for (GeoPoint point : route.getPoints()) {
            addItem(new OverlayItem(point, "", ""));
        }
    }
}
