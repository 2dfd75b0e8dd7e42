/*
 * Base item overlay whose context is taken from the MapView. Its default marker is null, so each
 * item sets its own. add and remove ignore null items and report whether the overlay actually
 * changed.
 */
package com.valrelia.client.app.maps;

import android.content.Context;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

public class EDJOverlay extends ItemizedOverlay<OverlayItem> {
	protected Context context;
	protected MapView mapView;

	public EDJOverlay(MapView mapView) {
		super(null, mapView);
		this.mapView = mapView;
		this.context = mapView.getContext();
	}

	/**
	 * 清空OverlayItem
	 */
	public void clear() {
		if (getAllItem().size() > 0)
			removeAll();
	}

	/**
	 * 添加OverlayItem
	 */
	protected boolean add(OverlayItem item) {
		boolean hasAdded;
		// A duplicate or null item is not added, and the caller gets false.
		if (item == null || getAllItem().contains(item)) {
			hasAdded = false;
		} else {
			addItem(item);
			hasAdded = true;
		}
		return hasAdded;
	}

	/**
	 * 移除OverlayItem
	 */
	protected boolean remove(OverlayItem item) {
		boolean hasRemoved;
		// Removing a null item or one that is absent is a no-op returning false.
		if (item == null || !getAllItem().contains(item)) {
			hasRemoved = false;
		} else {
			removeItem(item);
			hasRemoved = true;
		}
		return hasRemoved;
	}
}
