/*
 * Holds app-wide state in static fields, the point the user selected and the current address, each
 * read and replaced through plain getters and setters.
 */
package com.valrelia.client.app.manager;

import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.utils.Logger;

public class ApplicationStatusManager {
    private static LatLng selectedPoint = null;
    private static Address currentAddress = null;

    public static LatLng getSelectedPoint() {
        return selectedPoint;
    }

    public static void setSelectedPoint(LatLng selectedPoint) {
        ApplicationStatusManager.selectedPoint = selectedPoint;
    }


    public static Address getCurrentAddress() {
        return currentAddress;
    }

    /**
     * The argument and its point must be non-null, because the log line reads their coordinates
     * before the field is set.
     */
    public static void setCurrentAddress(Address currentAddress) {
        Logger.d("relocation", "setCurrentAddress" + currentAddress.getPoint().latitude + "  " + currentAddress.getPoint().longitude);
        ApplicationStatusManager.currentAddress = currentAddress;
    }
}
