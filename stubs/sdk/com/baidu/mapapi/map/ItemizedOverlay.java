/** Stand-in for the Baidu map SDK v2 ItemizedOverlay: keeps its items in order (a renderer: nothing is drawn). */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    private Drawable defaultMarker;
    private MapView mapView;

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public ArrayList<OverlayItem> getAllItem() {
        return items;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    public boolean removeItem(OverlayItem item) {
        return items.remove(item);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    /** The item keeps its place; its new point and marker are what is shown. */
    public boolean updateItem(OverlayItem item) {
        return items.contains(item);
    }

    public int size() {
        return items.size();
    }

    /** Called when the item at index is tapped; true if the tap was handled. */
    protected boolean onTap(int index) {
        // Nothing in this stub calls onTap, unlike the SDK, which calls it when an item is tapped.
        return false;
    }

    public int getLatSpanE6() {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (OverlayItem item : items) {
            min = Math.min(min, item.point.getLatitudeE6());
            max = Math.max(max, item.point.getLatitudeE6());
        }
        return items.isEmpty() ? 0 : max - min;
    }

    public int getLonSpanE6() {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (OverlayItem item : items) {
            min = Math.min(min, item.point.getLongitudeE6());
            max = Math.max(max, item.point.getLongitudeE6());
        }
        return items.isEmpty() ? 0 : max - min;
    }
}
