/** Stand-in for the Baidu map SDK v2 MapView (a renderer: overlays hold their items, nothing is drawn). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private List<Overlay> overlays = new ArrayList<Overlay>();
    private MapController controller = new MapController();
    private MKMapTouchListener touchListener;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    /** Redraws the overlays (here: only invalidates the view). */
    public void refresh() {
        invalidate();
    }

    public void regMapTouchListner(MKMapTouchListener listener) {
        // Only stored, never called; the SDK reports map taps to it.
        touchListener = listener;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        overlays.clear();
        touchListener = null;
    }
}
