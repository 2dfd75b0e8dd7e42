/*
 * Single-method callback that receives the RouteDriver when a driver is tapped.
 */
package com.valrelia.client.app.maps;

import com.valrelia.client.app.beans.route.RouteDriver;

public interface DriverOverlayListener {

	void onDriverTaped(RouteDriver driver);

}
