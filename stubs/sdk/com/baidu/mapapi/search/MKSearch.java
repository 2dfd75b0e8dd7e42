/**
 * Stand-in for the Baidu map SDK v2 MKSearch: a driving search answers on the main thread with a route
 * that runs straight from the start through the waypoints to the end (no road network), error 0.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {
    private MKSearchListener listener;
    private int drivingPolicy;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int setDrivingPolicy(int policy) {
        drivingPolicy = policy;
        return 0;
    }

    public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        return drivingSearch(startCity, start, endCity, end, null);
    }

    public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end,
                             List<MKWpNode> wayPoints) {
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        points.add(start.pt);
        if (wayPoints != null) {
            for (MKWpNode node : wayPoints) {
                points.add(node.pt);
            }
        }
        points.add(end.pt);
        final MKDrivingRouteResult result = new MKDrivingRouteResult(start, end,
                new MKRoutePlan(new MKRoute(points)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result, 0);
                }
            }
        });
        return 0;
    }
}
