package com.valrelia.client.app.manager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationManager {
    private static LocationClient locationClient = null;
    private static Address mAddress;
    private static List<LocationListener> listeners = new CopyOnWriteArrayList<LocationManager.LocationListener>();
    private static int retryTimes = 0;
    private static final int retryTimeMax = 2;
    private static LocationClientOption option;
    private static boolean locating = false;
    public static BDLocation mLastFixLocation;
    public static boolean isRelocation = false;

    public static boolean isLocating() {
        return locating;
    }

    private static void init() {
        option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setProdName("SampleRide");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        int span = 60 * 1000;
        option.setScanSpan(span);
        locationClient = new LocationClient(EDJApp.getInstance());
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                locating = false;
                if (location != null) {
                    int type = location.getLocType();
                    if (type == 61 || type == 161) {
                        onGetLocation(location);
                    } else {
                        onFailed();
                    }
                } else {
                    onFailed();
                }
            }
        });
    }

    static {
        init();
    }

    public interface LocationListener {
        void onGetLocation(BDLocation location);

        void onGetCityName();

        void onFailed();
    }

    public static synchronized void stopLocService() {
        if (locationClient != null) {
            locationClient.stop();
        }
        locating = false;
    }

    public static synchronized void startLocServiceWithSpan(int span) {
        stopLocService();
        if (option != null) {
            option.setScanSpan(span);
        }
        if (locationClient != null && !locating) {
            locationClient.setLocOption(option);
            locationClient.start();
            locating = true;
        }
    }

    public static synchronized void startLocService() {
        stopLocService();
        if (locationClient != null && !locating) {
            locationClient.start();
            locating = true;
        }
    }

    public static void requestLoc() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.requestLocation();
            locating = true;
        }
    }

    public static void addLocationListener(LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeLocationListener(LocationListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private static void onGetLocation(BDLocation location) {
        if (location == null) {
            onFailed();
        } else {
            retryTimes = 0;
            Logger.d("LOCATION",
                    "onGetLocation  lat=" + location.getLatitude() + "long="
                            + location.getLongitude());
            Address currentAddress = Address.getInstance();
            currentAddress.setName(location.getAddrStr());
            currentAddress.setPoint(new LatLng(location.getLatitude(), location
                    .getLongitude()));
            setAddress(currentAddress);
            if (listeners != null) {
                for (LocationListener listener : listeners) {
                    listener.onGetLocation(location);
                }
            }
        }

    }

    private static void onFailed() {
        if (retryTimes < retryTimeMax) {
            retryTimes++;
            requestLoc();
        } else {
            retryTimes = 0;
            for (LocationListener listener : listeners) {
                listener.onFailed();
            }
            isRelocation = false;
        }

    }

    public static void setAddress(Address address) {
        mAddress = address;
    }

    public static Address getAddress() {
        return mAddress;
    }

    public static String getLat() {
        return mAddress != null ? String.valueOf(mAddress.getLat()) : "0.0";
    }

    public static String getLng() {
        return mAddress != null ? String.valueOf(mAddress.getLng()) : "0.0";
    }

}
