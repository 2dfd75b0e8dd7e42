/*
 * Callback contract for a map view: reports location fixes or failure, address changes, taps on a
 * driver or its info panel, and nearby drivers with a minute value.
 */
package com.valrelia.client.app.view;

import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.beans.shuttlebus.Driver;

import java.util.List;

public interface EDJMapViewListener {
    void onLocationSuccess(LatLng geoPoint);
    void onAddressChanged(Address address);
    void onLocationFail();

    void onDriverTaped(RouteDriver driver);
    void onDriverInfoTaped(RouteDriver driver);
    void onNearby(int minute, List<Driver> list);
}
