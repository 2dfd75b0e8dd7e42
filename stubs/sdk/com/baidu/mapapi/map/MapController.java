/** Stand-in for the Baidu map SDK v2 MapController: keeps the map's centre, zoom, span and rotation. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private GeoPoint center;
    private float zoom = 12;
    private int latSpanE6;
    private int lonSpanE6;
    private int rotation;
    private boolean scrollEnabled = true;

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    public float setZoom(float zoom) {
        this.zoom = zoom;
        return this.zoom;
    }

    /**
     * Only records the spans; unlike the Baidu SDK, the map's zoom is not changed to fit them.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        this.latSpanE6 = latSpanE6;
        this.lonSpanE6 = lonSpanE6;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }
}
