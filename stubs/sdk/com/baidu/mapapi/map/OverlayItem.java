/** Stand-in for the Baidu map SDK v2 OverlayItem: a marker at a point (nothing is drawn). */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
    GeoPoint point;
    private String title;
    private String snippet;
    private Drawable marker;
    private float anchorX = 0.5f;
    private float anchorY = 1f;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public void setGeoPoint(GeoPoint point) {
        this.point = point;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }
}
