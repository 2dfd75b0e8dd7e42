/**
 * Stand-in for the Baidu location SDK LocationClient (a device). A test or a run sets the device's fix
 * with {@link #setFix(BDLocation)}; on start() and requestLocation() the client reports that fix to its
 * listeners on the main thread, or a failed location (loc type 62) when no fix is set.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static volatile BDLocation fix;

    private Context context;
    private LocationClientOption option;
    private List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private boolean started;

    /** Sets the position the device reports from now on. */
    public static void setFix(BDLocation location) {
        fix = location;
    }

    /** The device has no position any more: it reports failed locations. */
    public static void clearFix() {
        fix = null;
    }

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 when a location is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        report();
        return 0;
    }

    private void report() {
        final BDLocation location = fix != null ? fix : new BDLocation();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }
}
