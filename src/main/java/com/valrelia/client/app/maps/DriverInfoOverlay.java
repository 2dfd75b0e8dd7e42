/*
 * Draws one driver's marker on a Baidu map overlay and reports taps on it. showDriverInfoPop and
 * showDriverInfoPopCall each remember the driver, place an OverlayItem at the driver's latitude
 * and longitude, and set its marker to a bitmap rendered from an inflated layout. The two differ
 * only in which layout and text they render. The remembered driver is state shared with onTap, so
 * a tap always reports the driver from the most recent show call.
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
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.utils.Util;

/**
 * 绘制司机信息
 * 
 */
public class DriverInfoOverlay extends EDJOverlay {

	private LayoutInflater inflater;
	private DriverInfoOverlayListener listener;
	/**
	 * Set by both show methods and passed to the listener on any tap; it stays null until one of
	 * them runs.
	 */
	private RouteDriver driverInfo;
	public DriverInfoOverlay(MapView mapView) {
		super(mapView);
		inflater = LayoutInflater.from(context);
	}

	public void setListener(DriverInfoOverlayListener listener) {
		this.listener = listener;
	}
	@Override
	protected boolean onTap(int i) {
		try {
			if(listener!=null)
				listener.onInfoTaped(driverInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTap(i);
	}
	public void showDriverInfoPop(RouteDriver driverInfo) {
		this.driverInfo = driverInfo;
		LatLng driverCurrentLoc = new LatLng(driverInfo.getLatitude(),
				driverInfo.getLongitude());
		GeoPoint locationHere = driverCurrentLoc.toGeoPoint();
		OverlayItem item = new OverlayItem(locationHere, "", "");
		BitmapDrawable marker = new BitmapDrawable(context.getResources(),
				createDriverBitmap(context, driverInfo));
		item.setMarker(marker);
		// When add returns false for this item, updateItem is called with it instead.
		if (!add(item)) {
			updateItem(item);
		}
	}
	public void showDriverInfoPopCall(RouteDriver driverInfo){
		this.driverInfo = driverInfo;
		LatLng driverCurrentLoc = new LatLng(driverInfo.getLatitude(),
				driverInfo.getLongitude());
		GeoPoint locationHere = driverCurrentLoc.toGeoPoint();
		OverlayItem item = new OverlayItem(locationHere, "", "");
		BitmapDrawable marker = new BitmapDrawable(context.getResources(),
				createDriverBitmapCall(context, driverInfo));
		item.setMarker(marker);
		if (!add(item)) {
			updateItem(item);
		}
	}
	/**
	 * Moves oldItem to the driver's position when one is given, and otherwise creates a new item.
	 * The marker bitmap is re-rendered on every call, so a changed destination is shown. The item
	 * is returned so the caller can pass it back as oldItem on the next call.
	 */
	public static OverlayItem createOrUpdateDriverItem(MapView mapView,
			EDJOverlay driverOverlay, Context context, OverlayItem oldItem,
			RouteDriver driver) {
		LatLng driverCurrentLoc = new LatLng(driver.getLatitude(),
				driver.getLongitude());
		GeoPoint locationHere = driverCurrentLoc.toGeoPoint();
		if (oldItem != null) {
			oldItem.setGeoPoint(locationHere);
		}
		OverlayItem item = oldItem == null ? new OverlayItem(locationHere, "",
				"") : oldItem;
		BitmapDrawable marker = new BitmapDrawable(context.getResources(),
				createDriverBitmap(context, driver));
		item.setMarker(marker);
		if (!driverOverlay.add(item)) {
			driverOverlay.updateItem(item);
		}
		return item;
	
	}

	/**
	 * Inflates the call layout with no parent, fills in the driver's name and the seat count after
	 * a fixed prefix, and renders the view to the bitmap used as the marker.
	 */
	public static Bitmap createDriverBitmapCall(Context context, RouteDriver driverInfo) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout_overlay = inflater.inflate(R.layout.overlay_drivercall,
				null);
		TextView tx_name = (TextView) layout_overlay.findViewById(R.id.tx_name);
		TextView tx_seat = (TextView) layout_overlay.findViewById(R.id.tx_seat);
		tx_name.setText(driverInfo.getName());
		tx_seat.setText("剩余座位：" + driverInfo.getSeatNumber());
		Bitmap bitmap = Util.convertViewToBitmap(layout_overlay);
		return bitmap;
	}
	
	/**
	 * Renders the destination layout with the station name after a fixed label. Unlike the call
	 * variant, it shows neither the name nor the seats.
	 */
	public static Bitmap createDriverBitmap(Context context,
			RouteDriver driverInfo) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout_overlay = inflater.inflate(R.layout.overlay_driver_bus_info,
				null);
		TextView tv_driver_destination = (TextView) layout_overlay
				.findViewById(R.id.tv_driver_destination);
		tv_driver_destination.setText("去往" + driverInfo.getEstationName());
		Bitmap bitmap = Util.convertViewToBitmap(layout_overlay);
		return bitmap;
	}

}
