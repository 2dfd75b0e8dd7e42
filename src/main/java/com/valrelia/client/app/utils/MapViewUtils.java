/*
 * Positions a Baidu MapView so that a set of coordinates fits on screen, and saves and restores
 * the last map center and zoom in a private preferences file. For several points it computes a
 * bounding box, optionally mirrored around a given center, and moves the map to that box's center.
 * It then calls zoomToSpan with the spans widened by a margin tied to a fixed screen inset. A
 * single point only recenters the map and keeps the zoom. The preferences handle is created when
 * the class loads, and the saved center is stored in integer microdegrees.
 */
package com.valrelia.client.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.beans.LatLng;

import java.util.List;

public class MapViewUtils {

    private static double xdistance;

    private static double ydistance;

    /**
     * Preference keys: latitude and longitude are stored as ints in microdegrees (E6), and the
     * zoom level as a float.
     */
    public final static String LAST_MAP_CENTER_LAT = "LAST_MAP_CENTER_LAT";

    public final static String LAST_MAP_CENTER_LON = "LAST_MAP_CENTER_LON";

    public final static String LAST_MAP_SCALE_LEVEL = "LAST_MAP_SCALE_LEVEL";

    /**
     * Set in the static initializer, so EDJApp.getInstance() must already return the application
     * when this class is first used.
     */
    private static SharedPreferences sMapViewState = EDJApp.getInstance().getSharedPreferences("MapViewState",
            Context.MODE_PRIVATE);

    /**
     * 按点扩展放大、缩小比例
     * 
     * @param points
     */
    public static void scaleByPoints(MapView mapView, List<LatLng> points, LatLng center, float margin) {
        // A null or empty list leaves the map unchanged.
        if (points == null || points.size() == 0) {
            return;
        }
        if (points.size() == 1) {
            // One point has no span, so only the center moves and the current zoom is kept.
            moveToPoint(mapView, points.get(0));
        } else {
            ScaleDetail scaleDetail = getSize(points, center);
            Size size = scaleDetail.size;

            // Turns a fixed inset (144dp wide, 68dp tall) into degrees by its share of the screen.
            // If dp2px gives 432 px on a 1080 px wide screen and lngSpan is 0.02, then lonOffset
            // is 0.008.
            double lonOffset = (SizeUtils.dp2px(mapView.getContext(), 144) * size.lngSpan) / ScreenAdapter.getWidth();
            double latOffset = (SizeUtils.dp2px(mapView.getContext(), 68) * size.latSpan) / ScreenAdapter.getHeight();
            moveToPoint(mapView, scaleDetail.center);
            // Each span grows by margin times its offset and is scaled by 1E6 to integer
            // microdegrees. For example, latSpan 0.01, margin 1.5 and latOffset 0.004 give (0.01 +
            // 0.006) * 1E6 = 16000.
            mapView.getController().zoomToSpan((int) ((size.latSpan + (margin) * latOffset) * 1E6),
                    (int) ((size.lngSpan + (margin) * lonOffset) * 1E6));
            mapView.getController().setRotation(0);

            mapView.refresh();
        }
        return;
    }

    /**
     * Remote mode ignores points and shows the center at zoom 14; a null center leaves the map as
     * is. Otherwise the points are fitted with margin 1.5.
     */
    public static void scaleByPoints(MapView mapView, List<LatLng> points, LatLng center, boolean isRemote) {
        if (isRemote) {
            movePointToCenterAndZoomForRemote(mapView, center);
        } else {
            scaleByPoints(mapView, points, center, (float) 1.5);
        }
    }

    public static void moveToPoint(MapView mapView, LatLng point) {
        if (point != null) {
            mapView.getController().setCenter(point.toGeoPoint());
            mapView.getController().setRotation(0);
        }
    }

    public static void movePointToCenterAndZoomToDefault(MapView mapView, LatLng point) {
        if (point != null) {
            mapView.getController().setCenter(point.toGeoPoint());
            mapView.getController().setRotation(0);
            // Fixed zoom 16, closer in than the remote view's 14.
            mapView.getController().setZoom(16);
        }
    }

    public static void movePointToCenterAndZoomForRemote(MapView mapView, LatLng point) {
        if (point != null) {
            mapView.getController().setCenter(point.toGeoPoint());
            mapView.getController().setRotation(0);
            mapView.getController().setZoom(14);
        }
    }

    /**
     * 计算包含所有点的经纬度跨度及中心点
     * 
     * @param points
     * @param imCenter
     * @return
     */
    private static ScaleDetail getSize(List<LatLng> points, LatLng imCenter) {
        // Returns null for a null or empty list; scaleByPoints calls this only with two or more
        // points.
        ScaleDetail scaleDetail = null;
        if (points == null || points.size() == 0) {
            return scaleDetail;
        }
        LatLng first = points.get(0);
        double minLon = first.longitude;
        double maxLon = first.longitude;
        double minLat = first.latitude;
        double maxLat = first.latitude;
        for (LatLng point : points) {
            double lon = point.longitude;
            double lat = point.latitude;

            if (minLon > lon) {
                minLon = lon;
            }
            if (maxLon < lon) {
                maxLon = lon;
            }

            if (minLat > lat) {
                minLat = lat;
            }
            if (maxLat < lat) {
                maxLat = lat;
            }
        }
        LatLng center;
        // With a given center, the box is mirrored around it using the larger offset on each axis,
        // so that center is kept and every point still fits. Latitudes 10 and 14 around center 11
        // give offset 3, hence the range 8 to 14 and a span of 6.
        if (imCenter != null) {
            center = imCenter;
            double maxLatOff = Math.max(Math.abs(maxLat - imCenter.latitude), Math.abs(minLat - imCenter.latitude));
            double maxLonOff = Math.max(Math.abs(maxLon - imCenter.longitude), Math.abs(minLon - imCenter.longitude));
            maxLat = imCenter.latitude + maxLatOff;
            minLat = imCenter.latitude - maxLatOff;
            maxLon = imCenter.longitude + maxLonOff;
            minLon = imCenter.longitude - maxLonOff;
        } else {
            // Without a center the box midpoint is used; for example, latitudes 10 and 14 give 12.
            center = new LatLng(minLat + ((maxLat - minLat) / 2), minLon + ((maxLon - minLon) / 2));
        }
        scaleDetail = new ScaleDetail(new Size(maxLat - minLat, maxLon - minLon), center);
        return scaleDetail;
    }

    /**
     * Latitude and longitude extents of the box, in degrees.
     */
    static class Size {
        double latSpan;

        double lngSpan;

        Size(double latSpan, double lngSpan) {
            this.latSpan = latSpan;
            this.lngSpan = lngSpan;
        }
    }

    /**
     * Pairs the spans with the point the map is centered on.
     */
    static class ScaleDetail {
        Size size;

        LatLng center;

        ScaleDetail(Size size, LatLng center) {
            this.size = size;
            this.center = center;
        }
    }

    /**
     * 保存地图视图状态
     * 
     * @param centerPoint
     * @param zoomLevel
     */
    public static void saveMapViewState(GeoPoint centerPoint, float zoomLevel) {
        // centerPoint must be non-null. commit writes synchronously, and its boolean result is
        // ignored.
        SharedPreferences.Editor edit = sMapViewState.edit();
        edit.putInt(LAST_MAP_CENTER_LAT, centerPoint.getLatitudeE6());
        edit.putInt(LAST_MAP_CENTER_LON, centerPoint.getLongitudeE6());
        edit.putFloat(LAST_MAP_SCALE_LEVEL, zoomLevel);
        edit.commit();
    }

    /**
     * 是否有存储的地图状态
     * 
     * @return
     */
    public static boolean hasSavedMapViewState() {
        // Zoom 0 is the default for an absent key, so it serves as the marker that nothing was
        // saved.
        float scaleLevel = sMapViewState.getFloat(LAST_MAP_SCALE_LEVEL, 0);
        return (scaleLevel != 0);
    }

    /**
     * 获取地图的中心点
     * 
     * @return
     */
    public static GeoPoint getLastMapViewCenter() {
        // Gives (0, 0) when nothing is saved, so check hasSavedMapViewState first.
        return new GeoPoint(sMapViewState.getInt(LAST_MAP_CENTER_LAT, 0),
                sMapViewState.getInt(LAST_MAP_CENTER_LON, 0));
    }

    /**
     * 获取地图的缩放级别
     * 
     * @return
     */
    public static float getLastMapViewZoomLevel() {
        // Returns 0 when no state has been saved.
        return sMapViewState.getFloat(LAST_MAP_SCALE_LEVEL, 0);
    }
}
