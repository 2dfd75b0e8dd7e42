/*
 * Checks LocationManager's static location service. A fix set on the location client is delivered
 * to every registered listener once the main looper runs, becomes the current address, and ends
 * the locating state. With no fix set, listeners get onFailed instead. The listener records each
 * callback as a string, so a test can assert the exact sequence.
 */
package com.valrelia.client.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrelia.client.app.beans.Address;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 定位：设备的定位结果变成应用的当前位置并通知监听者；定位失败时通知 onFailed
 */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    /**
     * Callbacks in the order they were received; onGetCityName records nothing.
     */
    private final List<String> events = new ArrayList<String>();

    private final LocationManager.LocationListener listener = new LocationManager.LocationListener() {
        @Override
        public void onGetLocation(BDLocation location) {
            events.add("location " + location.getAddrStr());
        }

        @Override
        public void onGetCityName() {
        }

        @Override
        public void onFailed() {
            events.add("failed");
        }
    };

    @After
    public void tearDown() {
        // Listener, service and fix are all static; undoing them keeps one test's state out of the
        // next.
        LocationManager.removeLocationListener(listener);
        LocationManager.stopLocService();
        LocationClient.clearFix();
    }

    @Test
    public void fixBecomesCurrentAddress() {
        LocationClient.setFix(new BDLocation(24.486921, 118.182317, "厦门市思明区软件园二期", "2015-06-01 08:30:00"));
        LocationManager.addLocationListener(listener);

        LocationManager.startLocService();
        // Idling the main looper runs the queued callbacks, so events is filled before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one callback, carrying the fix's address string, and no failure.
        assertEquals(Arrays.asList("location 厦门市思明区软件园二期"), events);
        Address address = LocationManager.getAddress();
        // Coordinates are compared as doubles within 1e-9.
        assertEquals(24.486921, address.getPoint().latitude, 1e-9);
        assertEquals(118.182317, address.getPoint().longitude, 1e-9);
        // The longitude is returned as the plain decimal text of the fix value.
        assertEquals("118.182317", LocationManager.getLng());
        // Locating ends once the fix is delivered.
        assertFalse(LocationManager.isLocating());
    }

    @Test
    public void noFixReachesOnFailed() {
        // No fix was set, so the client has nothing to return.
        LocationManager.addLocationListener(listener);

        LocationManager.startLocService();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("failed"), events);
        // Locating also ends after a failure.
        assertFalse(LocationManager.isLocating());
    }
}
