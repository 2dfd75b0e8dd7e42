/*
 * Wraps a Baidu MapView and manages its overlays for the user's location, nearby drivers, an
 * order's driver, a driver popup, station markers and a planned driving route. setViewType picks
 * which overlays a mode shows, after first clearing all of them. Location results from the static
 * LocationManager, map taps and route-search results come back through callbacks and are passed on
 * to an EDJMapViewListener. The host must forward onResume, onPause and onDestroy. onDestroy
 * undoes the LocationManager registration made in initView and cancels any delayed route plan.
 */
package com.valrelia.client.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.search.MKWpNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.beans.route.Station;
import com.valrelia.client.app.beans.shuttlebus.Driver;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.maps.DriverDetailPointOverlay;
import com.valrelia.client.app.maps.DriverInfoOverlay;
import com.valrelia.client.app.maps.DriverInfoOverlayListener;
import com.valrelia.client.app.maps.DriverOverlay;
import com.valrelia.client.app.maps.DriverOverlayListener;
import com.valrelia.client.app.maps.UserLocationOverlay;
import com.valrelia.client.app.utils.Logger;
import com.valrelia.client.app.utils.MapViewUtils;
import com.valrelia.client.app.utils.ProgressDialogUtil;
import com.valrelia.client.app.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EDJMapView extends BaseView implements View.OnClickListener,
        DriverOverlayListener, LocationManager.LocationListener, MKMapTouchListener,
        DriverInfoOverlayListener {

    /**
     * Only VIEW_TYPE_NEARYBY allows relocation, forwards driver taps, shows the waiting dialog and
     * moves the user marker on a new fix.
     */
    public static final int VIEW_TYPE_NEARYBY = 0;

    public static final int VIEW_TYPE_FIND_DRIVER = 1;

    public static final int VIEW_TYPE_CONNECT_DRIVER = 2;

    public static final int VIEW_TYPE_ORDER_PATH = 3;

    public static final int DEFAULT_ZOOM_LEVEL = 16;

    /**
     * Held around setViewType, moveToPoint, relocation and refreshDrivers so these public entry
     * points do not interleave.
     */
    private Lock updateLock = new ReentrantLock();

    private OptimizeMapView mapView;

    private View btnRelocation;

    private View imgRelocation;

    private View pbRelocation;

    private UserLocationOverlay locationOverlay;

    /**
     * Reused across calls. driverOverlay, by contrast, is thrown away and rebuilt by
     * updateDriverOverlay and clearOverlay.
     */
    private DriverOverlay orderDriverOverlay;

    private DriverOverlay driverOverlay;

    /**
     * One popup overlay serves both the info variant and the call variant, so showing one replaces
     * the other.
     */
    private DriverInfoOverlay driverInfoOverlay;

    private ProgressDialogUtil waitingDialog;

    /**
     * Starts as nearby, but its overlays are not attached until setViewType runs.
     */
    private int currentViewType = VIEW_TYPE_NEARYBY;

    EDJMapViewListener listener;

    /**
     * The relocation button resets this to false. scaleMapByDriversData passes its negation to
     * MapViewUtils.scaleByPoints.
     */
    public boolean mapScrolled;

    GeoPoint mStart = null;

    GeoPoint mEnd = null;

    public EDJMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Uses the context inherited from BaseView. The LocationManager registration here must be
     * balanced by onDestroy. isRelocation is reset so a stale flag does not carry over.
     * initMKSearch runs last because it needs mapView.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_edj_mapview, this);
        mapView = (OptimizeMapView) findViewById(R.id.map_view_base);
        mapView.regMapTouchListner(this);
        //定位按钮
        btnRelocation = findViewById(R.id.btn_relocation);

        imgRelocation = findViewById(R.id.img_relocation);
        pbRelocation = findViewById(R.id.pb_relocation);

        btnRelocation.setOnClickListener(this);
        LocationManager.addLocationListener(this);
        updateLocationButtonState();
        LocationManager.isRelocation = false;

        initMKSearch();
    }

    public void setLocationCallBack(LocationCallBack locationCallBack) {
        this.mLocationCallBack = locationCallBack;
    }

    /**
     * Turns map refreshing back on before resuming the SDK view.
     */
    public void onResume() {
        mapView.setIsAllowRefresh(true);
        mapView.onResume();
    }

    public void onPause() {
        mapView.setIsAllowRefresh(false);
        mapView.onPause();
    }

    /**
     * Removing callbacks with a null token drops a pending planBusRouteDelay runnable, so the
     * route search does not run after the map is destroyed.
     */
    public void onDestroy() {
        LocationManager.removeLocationListener(this);
        delayHandler.removeCallbacksAndMessages(null);
        if (mapView != null) {
            mapView.destroy();
        }
        LocationManager.isRelocation = false;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setViewType(int viewType) {
        try {
            updateLock.lock();
            setCurrentViewType(viewType);
        } finally {
            updateLock.unlock();
        }
    }

    public void moveToPoint(LatLng point) {
        try {
            updateLock.lock();
            MapViewUtils.movePointToCenterAndZoomToDefault(mapView, point);
        } finally {
            updateLock.unlock();
        }
    }

    /**
     * Does nothing outside nearby mode. When offline, the listener gets status -1 with a null list
     * and no location request is made. Otherwise the flag is set before the service starts, and
     * the button switches to its progress state.
     */
    public void relocation() {
        try {
            updateLock.lock();
            if (currentViewType != VIEW_TYPE_NEARYBY) {
				return;
			}
            if (!Util.isNetworkConnected(EDJApp.getInstance())) {
                onNearby(-1, null);
                return;
            }

            LocationManager.isRelocation = true;
            LocationManager.startLocService();
            updateLocationButtonState();
        } finally {
            updateLock.unlock();
        }

    }

    /**
     * Results arrive later through onGetLocation or onFailed. When offline, the waiting dialog is
     * closed and status -1 is reported straight away.
     */
    public void refreshDrivers() {
        try {
            updateLock.lock();
            if (!Util.isNetworkConnected(EDJApp.getInstance())) {
                hideWaiting();
                onNearby(-1, null);
                return;
            }
            LocationManager.requestLoc();
            updateLocationButtonState();
        } finally {
            updateLock.unlock();
        }

    }

    /**
     * Checks whether the popup is attached to the map. Before any popup has been shown the overlay
     * is null, and this returns false.
     */
    public boolean isDriverInfoShow() {
        return mapView.getOverlays().contains(driverInfoOverlay);
    }

    public View getBtnRelocation() {
        return btnRelocation;
    }

    /**
     * The Boolean is unboxed, so passing null throws a NullPointerException.
     */
    public void setEnableMapScroll(Boolean enable) {
        MapController mapController = mapView.getController();
        mapController.setScrollGesturesEnabled(enable);
    }

    /**
     * Reuses and empties the existing overlay. addOverlay attaches it at most once. refresh
     * redraws with the new driver.
     */
    public void showOrderDriverOverlay(Order passengerOrder) throws Throwable {
        if (orderDriverOverlay == null) {
            orderDriverOverlay = new DriverOverlay(mapView);
        } else {
            orderDriverOverlay.removeAll();
        }
        addOverlay(orderDriverOverlay);
        orderDriverOverlay.showOrderDriver(passengerOrder);
        mapView.refresh();
    }

    public void hideOrderDriverOverlay() {
        if (orderDriverOverlay != null) {
            try {
                removeOverlay(orderDriverOverlay);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    public void showDriverInfoOverlay(RouteDriver driverInfo) throws Throwable {
        if (driverInfoOverlay == null) {
            driverInfoOverlay = new DriverInfoOverlay(mapView);
            driverInfoOverlay.setListener(this);
        } else {
            driverInfoOverlay.removeAll();
        }
        addOverlay(driverInfoOverlay);
        driverInfoOverlay.showDriverInfoPop(driverInfo);
        mapView.refresh();
    }

    public void showDriverCallOverlay(RouteDriver driver) throws Throwable {
        if (driverInfoOverlay == null) {
            driverInfoOverlay = new DriverInfoOverlay(mapView);
            driverInfoOverlay.setListener(this);
        } else {
            driverInfoOverlay.removeAll();
        }
        addOverlay(driverInfoOverlay);
        driverInfoOverlay.showDriverInfoPopCall(driver);
        mapView.refresh();
    }

    /**
     * Only detaches the popup from the map. The object is kept for the next show call.
     */
    public void hideDriverInfoOverlay() throws Throwable {
        if (driverInfoOverlay != null) {
            removeOverlay(driverInfoOverlay);
        }

    }

    public void setListener(EDJMapViewListener listener) {
        this.listener = listener;
    }

    /**
     * Any tap on the map closes the driver popup.
     */
    @Override
    public void onMapClick(GeoPoint pt) {
        try {
            hideDriverInfoOverlay();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMapDoubleClick(GeoPoint pt) {

    }

    @Override
    public void onMapLongClick(GeoPoint pt) {

    }

    /**
     * Ignored outside nearby mode or when no listener is set.
     */
    @Override
    public void onDriverTaped(RouteDriver driver) {
        Log.e("Ta", "onDriverTaped driver: " + driver.getEstationName());
        if (currentViewType == VIEW_TYPE_NEARYBY && listener != null) {
            listener.onDriverTaped(driver);
        }
    }

    public interface LocationForCreateOrder{
        void onLocationForCreateOrder(LatLng point);
    }

    public interface LocationForConfirmAboard{
        void onLocationForConfirmAboard(LatLng point);
    }

    /**
     * Invoked by the relocation button just before relocation().
     */
    public LocationCallBack mLocationCallBack = null;

    /**
     * Called when the relocation button is clicked.
     */
    public interface LocationCallBack{
        void onLocationCallBack();
    }

    /**
     * Clears the relocation flag in every mode. Only nearby mode reports status 5, hides the
     * dialog and resets the button. The listener's onLocationFail is called whatever the mode.
     */
    @Override
    public void onFailed() {
        LocationManager.isRelocation = false;
        if (currentViewType == VIEW_TYPE_NEARYBY) {
            onNearby(5, null);
            Logger.d("relocation", "onGetLocation failed");
            hideWaiting();
            updateLocationButtonState();

        }
        if (listener != null) {
            listener.onLocationFail();
        }
    }

    /**
     * The user marker moves only in nearby mode. The listener is told of success only once
     * LocationManager has an address. The button state is refreshed in every mode.
     */
    @Override
    public void onGetLocation(BDLocation location) {
        LocationManager.isRelocation = false;
        Logger.d("relocation", "onGetLocation not mapScrolled");
        LatLng latLng = new LatLng(location.getLatitude(),
                location.getLongitude());
        if (currentViewType == VIEW_TYPE_NEARYBY) {

            updateLocation(latLng);
        }
        if (LocationManager.getAddress() != null && listener != null) {
            listener.onLocationSuccess(latLng);
        }
        updateLocationButtonState();
        Logger.d("relocation", "onGetLocation success");
    }

    @Override
    public void onGetCityName() {
        onAddressChanged(LocationManager.getAddress());
    }

    /**
     * Created once and reused. Its position is set later by updateLocation.
     */
    public void showLocationOverlay() {
        if (locationOverlay == null) {
            locationOverlay = new UserLocationOverlay(mapView);
        }
        addOverlay(locationOverlay);

    }

    public void hideLocationOverlay() {
        if (locationOverlay != null) {
            try {
                removeOverlay(locationOverlay);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null point falls back to the last known address. Nothing happens if the location overlay
     * has not been created yet.
     */
    private void updateLocation(LatLng point) {
        if (point == null && LocationManager.getAddress() != null) {
            point = LocationManager.getAddress().getPoint();
        }
        if (point != null && locationOverlay != null) {
            locationOverlay.setData(point);
        }
    }

    /**
     * Only acts when no driver overlay exists. That holds after updateDriverOverlay or
     * clearOverlay has set the field to null.
     */
    private void showDriverOverlay() {
        if (driverOverlay == null) {
            driverOverlay = new DriverOverlay(mapView);
            driverOverlay.setListener(this);
            addOverlay(driverOverlay);
        }
    }

    /**
     * The old overlay is always detached and dropped first. A null or empty list therefore leaves
     * no driver overlay at all. Otherwise a fresh overlay is filled, and the map is rescaled and
     * refreshed. Failures are logged so that a bad list does not abort the update.
     */
    public void updateDriverOverlay(List<RouteDriver> drivers) {
        if (driverOverlay != null) {
            driverOverlay.clear();
            try {
                removeOverlay(driverOverlay);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            driverOverlay = null;
        }

        if (drivers == null || drivers.isEmpty()) {
            return;
        }
        showDriverOverlay();
        if (driverOverlay != null) {
            try {
                driverOverlay.updateDriverList(drivers);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                scaleMapByDriversData(); // 调整地图缩放级别
                mapView.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects every driver's position plus the user's own. When LocationManager has no address
     * yet, null is appended and also passed as the reference point.
     */
    private void scaleMapByDriversData() {
        List<LatLng> points = new ArrayList<LatLng>();
        if (driverOverlay != null) {
            for (RouteDriver driver : driverOverlay.getDrivers()) {
                points.add(new LatLng(driver.getLatitude(), driver.getLongitude()));
            }
        }
        LatLng myPoint = null;
        if (LocationManager.getAddress() != null) {
            myPoint = LocationManager.getAddress().getPoint();
        }

        points.add(myPoint);
        MapViewUtils.scaleByPoints(mapView, points, myPoint, !mapScrolled);

    }

    /**
     * Everything is cleared first, then the overlays for the new mode are attached. FIND_DRIVER
     * disables map interaction. CONNECT_DRIVER leaves the enabled state as it was. ORDER_PATH
     * attaches nothing, leaving room for routes and markers. Unknown values only clear.
     */
    private void setCurrentViewType(int currentViewType) {
        clearOverlay();
        this.currentViewType = currentViewType;
        switch (currentViewType) {
            case VIEW_TYPE_NEARYBY:
                mapView.setEnabled(true);
                showDriverOverlay();
                showLocationOverlay();
                break;
            case VIEW_TYPE_FIND_DRIVER:
                mapView.setEnabled(false);
                showDriverOverlay();
                break;
            case VIEW_TYPE_CONNECT_DRIVER:
                showDriverOverlay();
                break;
            case VIEW_TYPE_ORDER_PATH:
                mapView.setEnabled(true);

                break;
            default:
                break;
        }

    }

    /**
     * Empties the whole overlay list, including the location, order, popup and route overlays.
     * Only driverOverlay is set to null. The others stay referenced and are attached again by
     * their show methods or the route callback.
     */
    public void clearOverlay() {
        if (mapView.getOverlays().size() > 0) {
            mapView.getOverlays().clear();
        }
        if (driverOverlay != null) {
            if (driverOverlay.size() > 0) {
                driverOverlay.clear();
            }
            try {
                removeOverlay(driverOverlay);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            driverOverlay = null;
        }
    }

    /**
     * Forwards a nearby status and driver list only when a listener is set.
     */
    private void onNearby(int nearbyStatus, List<Driver> drivers) {
        if (listener != null) {
            listener.onNearby(nearbyStatus, drivers);
        }
    }

    private void onAddressChanged(Address address) {
        if (listener != null) {
            listener.onAddressChanged(address);
        }
    }

    /**
     * Shows nothing outside nearby mode. The dialog is created on first use and reused afterwards.
     */
    @Override
    public void showWaiting() {

        if (currentViewType == VIEW_TYPE_NEARYBY) {
            if (waitingDialog == null) {
                waitingDialog = new ProgressDialogUtil(getContext());
            }
            waitingDialog.show();
        }

    }

    @Override
    public void hideWaiting() {
        if (waitingDialog != null) {
			waitingDialog.hide();
		}
    }

    /**
     * The contains check means calling this twice never stacks the same overlay.
     */
    private void addOverlay(Overlay overlay) {
        if (!mapView.getOverlays().contains(overlay)) {
            mapView.getOverlays().add(overlay);
        }
    }

    /**
     * Declares Throwable, so every caller has to wrap it in a try/catch.
     */
    private void removeOverlay(Overlay overlay) throws Throwable {
        if (mapView.getOverlays().contains(overlay)) {
            mapView.getOverlays().remove(overlay);
        }
    }

    /**
     * Order of steps: clear mapScrolled, close the popup, notify the location callback, then call
     * relocation. relocation returns at once when not in nearby mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_relocation:
                mapScrolled = false;
                try {
                    hideDriverInfoOverlay();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                Logger.d("EDJMapView.onClick", "R.id.btn_relocation");
                if (mLocationCallBack != null){
                    mLocationCallBack.onLocationCallBack();
                }
                relocation();
                break;

            default:
                break;
        }

    }

    /**
     * Calls the listener without a null check, so setListener must have been called before any
     * popup tap.
     */
    @Override
    public void onInfoTaped(RouteDriver driver) {
        listener.onDriverInfoTaped(driver);
        try {
            hideDriverInfoOverlay();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * routeOverlay and mkSearch are created only when the context is an Activity. planRoute and
     * planBusRoute rely on mkSearch being non-null.
     */
    public RouteOverlay routeOverlay = null;
    private MKSearch mkSearch;
    /**
     * Built during field initialisation, so it posts to the looper of the thread that constructs
     * the view.
     */
    private Handler delayHandler = new Handler();

    /**
     * The overlay is attached to the map once here. After clearOverlay it is attached again only
     * when a driving route result arrives.
     */
    private void initMKSearch() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            routeOverlay = new RouteOverlay(activity, mapView);
            mapView.getOverlays().add(routeOverlay);
            mkSearch = new MKSearch();
            mkSearch.setDrivingPolicy(1);
            mkSearch.init(EDJApp.getInstance().getmBMapMan(), new MKSearchListener() {
                @Override
                public void onGetDrivingRouteResult(MKDrivingRouteResult res,
                                                    int error) {
                    // Error code 4 returns silently. Any other non-zero code, or a null result,
                    // shows a failure toast.
                    if (error == 4) {
                        return;
                    }
                    if (error != 0 || res == null) {
                        AppInfo.showToast(getContext(), "抱歉，路线规划失败");
                        return;
                    }
                    // Only the first route of the first plan is drawn.
                    routeOverlay.setData(res.getPlan(0).getRoute(0));
                    addOverlay(routeOverlay);

                    TextView textView = (TextView) LayoutInflater.from(getContext())
							.inflate(R.layout.maker_route, null)
							.findViewById(R.id.tv_map_marker);
                    mapView.refresh();
                    mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
                    // Centres on the midpoint of the start and end in E6 units. For example,
                    // latitudes 39900000 and 39920000 give 39910000.
                    mapView.getController().setCenter(new GeoPoint(
							(res.getStart().pt.getLatitudeE6() + res.getEnd().pt.getLatitudeE6()) / 2,
							(res.getStart().pt.getLongitudeE6() + res.getEnd().pt.getLongitudeE6()) / 2));
                }

                @Override
                public void onGetTransitRouteResult(MKTransitRouteResult res,
                                                    int error) {
                }

                @Override
                public void onGetWalkingRouteResult(MKWalkingRouteResult res,
                                                    int error) {
                }

                @Override
                public void onGetAddrResult(MKAddrInfo res, int error) {

                }

                @Override
                public void onGetPoiResult(MKPoiResult res, int type, int error) {
                }

                @Override
                public void onGetBusDetailResult(MKBusLineResult result, int iError) {

                }

                @Override
                public void onGetSuggestionResult(MKSuggestionResult res, int error) {
                }

                @Override
                public void onGetPoiDetailSearchResult(int type, int iError) {

                }

                @Override
                public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {

                }
            });

        }
    }

    /**
     * The search runs after 500 ms on delayHandler. onDestroy cancels it if it is still pending.
     */
    public void planBusRouteDelay(final LatLng driverStart, final LatLng driverEnd, final String startAddress, final String endAddress) {


        // 延迟500毫秒
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                planBusRoute(driverStart, driverEnd, startAddress, endAddress);
            }
        }, 500);

    }

    /**
     * The stations are converted from degrees to truncated E6 integers, so 39.9151 becomes
     * 39915100. The first station is the start and the last is the stop. Every station except the
     * last is also passed as a waypoint. With stations A, B, C, D the start is A, the stop is D
     * and the waypoints are A, B, C. An empty list throws at get(0).
     */
    public void planRoute(List<Station> stationList) {

        MKPlanNode start = null;
        MKPlanNode stop = null;
        List<MKWpNode> planNodes = new ArrayList<MKWpNode>();

        for (int i=0;i<stationList.size();i++) {

            MKWpNode mkwp = new MKWpNode();
            double lat = stationList.get(i).getLatitude();
            double lng = stationList.get(i).getLongitude();

            mkwp.pt = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

            if (i == 0) {
                MKPlanNode temp = new MKPlanNode();
                temp.pt = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
                start = temp;
            }

            if (i == stationList.size() -1 ) {
                MKPlanNode temp = new MKPlanNode();
                temp.pt = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
                stop = temp;
            } else {
                planNodes.add(mkwp);
            }
        }

        // Each call adds two new marker overlays. They stay on the map until clearOverlay or
        // setViewType.
        DriverDetailPointOverlay startOverlay = new DriverDetailPointOverlay(
				mapView);
        DriverDetailPointOverlay endOverlay = new DriverDetailPointOverlay(
				mapView);

        addOverlay(startOverlay);
        addOverlay(endOverlay);

        Station firstStation = stationList.get(0);
        Station lastStation = stationList.get(stationList.size() - 1);

        final LatLng driverStart = new LatLng(firstStation.getLatitude(), firstStation.getLongitude());
        final String startAddress = firstStation.getName();

        final LatLng driverEnd = new LatLng(lastStation.getLatitude(), lastStation.getLongitude());
        final String endAddress = lastStation.getName();

        startOverlay.updateInfo(driverStart, startAddress);
        endOverlay.updateInfo(driverEnd, endAddress);

        mkSearch.drivingSearch("", start, "", stop, planNodes);

    }


    /**
     * The markers are added even when a point is null. The driving search runs only when both ends
     * are present.
     */
    private void planBusRoute(LatLng driverStart, LatLng driverEnd, String startAddress, String endAddress) {

        DriverDetailPointOverlay startOverlay = new DriverDetailPointOverlay(
				mapView);
        DriverDetailPointOverlay endOverlay = new DriverDetailPointOverlay(
				mapView);

        addOverlay(startOverlay);
        addOverlay(endOverlay);

        startOverlay.updateInfo(driverStart, startAddress);
        endOverlay.updateInfo(driverEnd, endAddress);

        if (driverStart != null && driverEnd != null) {
            MKPlanNode driverStartNode = new MKPlanNode();
            driverStartNode.pt = driverStart.toGeoPoint();
            MKPlanNode driverEndNode = new MKPlanNode();
            driverEndNode.pt = driverEnd.toGeoPoint();

            mkSearch.drivingSearch(null, driverStartNode, null, driverEndNode);
        }

    }

    /**
     * The map is disabled only in FIND_DRIVER mode. While LocationManager is locating, the button
     * is disabled and the spinner replaces the icon.
     */
    private void updateLocationButtonState() {

        mapView.setEnabled(currentViewType != VIEW_TYPE_FIND_DRIVER);

        if (LocationManager.isLocating()) {
            btnRelocation.setEnabled(false);
            imgRelocation.setVisibility(View.GONE);
            pbRelocation.setVisibility(View.VISIBLE);
        } else {
            btnRelocation.setEnabled(true);
            imgRelocation.setVisibility(View.VISIBLE);
            pbRelocation.setVisibility(View.GONE);
        }

    }
}
