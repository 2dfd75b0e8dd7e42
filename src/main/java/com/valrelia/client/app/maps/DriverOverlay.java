/*
 * Shows driver markers on a Baidu map overlay and maps taps back to drivers. updateDriverList and
 * showOrderDriver each clear the overlay, rebuild the drivers list and then add one item per
 * entry. This keeps the list in the same order as the items, which onTap relies on to turn a
 * tapped index into a driver. showOrderDriver builds a one-entry list from an order's driver
 * fields. All markers use the same plain layout bitmap.
 */
package com.valrelia.client.app.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.utils.Logger;
import com.valrelia.client.app.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class DriverOverlay extends EDJOverlay {
	/**
	 * Null until the first show or update call. getDrivers returns this same list, not a copy.
	 */
	private List<RouteDriver> drivers = null;
	private LayoutInflater inflater;
	private static DisplayImageOptions options;
	private DriverOverlayListener listener;

	public DriverOverlay(MapView mapView) {
		super(mapView);
		inflater = LayoutInflater.from(context);
	}

	public void setListener(DriverOverlayListener listener) {
		this.listener = listener;
	}

	@Override
	protected boolean onTap(int i) {
		try {
			RouteDriver selectedDriver = drivers.get(i);
			if (listener != null)
				listener.onDriverTaped(selectedDriver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTap(i);
	}

	public List<RouteDriver> getDrivers() {
		return drivers;
	}

	public void showOrderDriver(Order passengerOrder) {
		// Clearing is guarded so that a failure here is only printed and the order's driver is
		// still shown.
		try {
			if (size() > 0)
				clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the id, name and position are copied from the order, so a tap on this marker
		// reports a driver with just those fields filled in by this method.
		RouteDriver orderDriver = new RouteDriver();
		orderDriver.setId(passengerOrder.getDriverId());
		orderDriver.setName(passengerOrder.getDriverName());
		orderDriver.setLatitude(passengerOrder.driverLatitude);
		orderDriver.setLongitude(passengerOrder.driverLongitude);
		drivers = new ArrayList<RouteDriver>();
		drivers.add(orderDriver);
		// The position comes from the order's own fields. The item is added first, so it sits at
		// index 0, matching the single list entry.
		DriverOverlay
				.createOrUpdateOrderDriverItem(mapView, this, context, null,
						passengerOrder);
		Logger.d("passengerOrder = ", String.valueOf(passengerOrder.driverLatitude)+","+String.valueOf(passengerOrder.driverLongitude));
	}

	/**
	 * 更新司机信息
	 * 
	 * @param drivers
	 *            司机列表
	 */
	public void updateDriverList(List<RouteDriver> drivers) {
		// Example: passing three drivers removes the old markers, copies the three into the
		// internal list and adds items at indexes 0 to 2, so tapping index 1 reports the second
		// driver. Null or empty input leaves both the list and the overlay empty.
		try {
			if (size() > 0)
				clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.drivers == null) {
			this.drivers = new ArrayList<RouteDriver>();
		} else {
			this.drivers.clear();
		}
		if (drivers != null && drivers.size() != 0) {
			this.drivers.addAll(drivers);
			for (RouteDriver driver : this.drivers) {
				DriverOverlay.createOrUpdateDriverItem(mapView, this, context,
						null, driver);
			}
		}
	}

	/**
	 * Reuses oldItem at the new position or creates a new item. The marker is the plain bus
	 * layout, so it does not depend on the driver's fields.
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

	public static OverlayItem createOrUpdateOrderDriverItem(MapView mapView,
			EDJOverlay driverOverlay, Context context, OverlayItem oldItem,
			Order passengerOrder) {
		LatLng driverCurrentLoc = new LatLng(passengerOrder.driverLatitude,
				passengerOrder.driverLongitude);
		GeoPoint locationHere = driverCurrentLoc.toGeoPoint();
		if (oldItem != null) {
			oldItem.setGeoPoint(locationHere);
		}
		OverlayItem item = oldItem == null ? new OverlayItem(locationHere, "",
				"") : oldItem;
		// createDriverBitmap never reads its driver argument, so passing null is accepted here.
		BitmapDrawable marker = new BitmapDrawable(context.getResources(),
				createDriverBitmap(context, null));
		item.setMarker(marker);
		if (!driverOverlay.add(item)) {
			driverOverlay.updateItem(item);
		}
		return item;
	
	}

	/**
	 * Inflates the layout with no parent and renders it unchanged, so every driver gets an
	 * identical marker.
	 */
	public static Bitmap createDriverBitmap(Context context,
			RouteDriver driverInfo) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout_overlay = inflater.inflate(R.layout.overlay_driver_bus,
				null);
		return Util.convertViewToBitmap(layout_overlay);
	}

}
