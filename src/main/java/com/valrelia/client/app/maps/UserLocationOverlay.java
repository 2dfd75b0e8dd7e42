/*
 * Keeps a single marker on the map for the user's position. The marker bitmap is rendered once
 * from a layout and reused for every item.
 */
package com.valrelia.client.app.maps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.utils.Util;

/**
 * 绘制用户位置点
 * 
 */
public class UserLocationOverlay extends EDJOverlay {
	private BitmapDrawable marker;

	public UserLocationOverlay(MapView mapView) {
		super(mapView);
		// Must follow super, which sets context from the MapView.
		init();
	}

	public void setData(LatLng point) {
		// Clearing first ensures only the newest position is shown.
		clear();
		GeoPoint locationHere = point.toGeoPoint();
		OverlayItem item = new OverlayItem(locationHere, "", "");
		item.setMarker(marker);
		// addItem is called directly because the overlay was just emptied.
		addItem(item);
		// Without refresh the map would not redraw the new item.
		mapView.refresh();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout_overlay = inflater.inflate(R.layout.overlay_status_point,
				null);
		Bitmap bmp = Util.convertViewToBitmap(layout_overlay);
		marker = new BitmapDrawable(context.getResources(), bmp);
	}

}
