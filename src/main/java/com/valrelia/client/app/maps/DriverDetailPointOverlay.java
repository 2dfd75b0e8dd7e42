/*
 * Shows a labelled point on a Baidu map. The place text is inflated into a layout and rendered to
 * a bitmap. That bitmap becomes the marker of an overlay item at the given position. updateInfo
 * adds the item through EDJOverlay.add and falls back to updateItem when add reports false.
 */
package com.valrelia.client.app.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.utils.Util;

public class DriverDetailPointOverlay extends EDJOverlay {

	private LayoutInflater inflater;

	public DriverDetailPointOverlay(MapView mapView) {
		super(mapView);
		inflater = LayoutInflater.from(context);
	}

	public void updateInfo(LatLng point, String place) {
		GeoPoint locationHere = point.toGeoPoint();
		OverlayItem item = new OverlayItem(locationHere, "", "");
		BitmapDrawable marker = new BitmapDrawable(context.getResources(), createDriverBitmap(context,place));
		// Anchor fractions are 0 horizontally and 0.5 vertically of the marker image.
		item.setAnchor(0, 0.5f);
		if (item != null) {
			item.setGeoPoint(locationHere);
		}
		item.setMarker(marker);
		// add returns false when the overlay already contains this item. The existing entry is
		// then updated instead.
		if (!add(item)) {
			updateItem(item);
		}
	}

	/**
	 * Static, so any Context can render the label. The view is inflated without a parent and
	 * converted to a bitmap.
	 */
	public static Bitmap createDriverBitmap(Context context, String place) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout_overlay = inflater.inflate(R.layout.overlay_driver_point, null);
		TextView tv_location_name = (TextView) layout_overlay.findViewById(R.id.tv_location_name);
		tv_location_name.setText(place);
		Bitmap bitmap = Util.convertViewToBitmap(layout_overlay);
		return bitmap;
	}

}
