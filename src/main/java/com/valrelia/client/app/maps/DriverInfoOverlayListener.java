/*
 * Single-method callback that receives the RouteDriver whose info was tapped.
 */
package com.valrelia.client.app.maps;

import com.valrelia.client.app.beans.route.RouteDriver;

public interface DriverInfoOverlayListener {

	void onInfoTaped(RouteDriver driver);
}
