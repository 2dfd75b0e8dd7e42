/*
 * Drives the home screen under Robolectric against a stub server. A location fix is set on the
 * location client before MainFragmentActivity starts. The tests then wait for the address line,
 * map markers, nearby-car list and routes drawer to reflect that fix, and follow taps into the
 * driver and route detail screens. The position-reporting service is created first and its binder
 * is registered before any activity starts, so a bindService call made by a screen gets a binder.
 * Every activity goes through start so that tearDown can take it down. Results arrive
 * asynchronously, so the tests poll with AppTestSupport.waitFor.
 */
package com.valrelia.client.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.RouteDetailActivity;
import com.valrelia.client.app.activity.shuttle.ShuttleBusDriverDetail;
import com.valrelia.client.app.beans.route.Route;
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.beans.route.Station;
import com.valrelia.client.app.manager.CouponManager;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.maps.DriverInfoOverlay;
import com.valrelia.client.app.maps.DriverOverlay;
import com.valrelia.client.app.service.ReportPositionService;
import com.valrelia.client.app.view.EDJMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页地图：定位与当前位置、附近车辆（地图和列表）、附近路线抽屉、车主和路线详情
 */
@RunWith(RobolectricTestRunner.class)
public class PassengerOrderFragmentTest {

    /**
     * Controllers of each activity started through start; tearDown walks this list so that no
     * screen outlives its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    /**
     * Created in setUp, before any activity starts, so that its binder can be registered for
     * bindService; destroyed in tearDown.
     */
    private ServiceController<ReportPositionService> reportService;
    /**
     * Home activity of the current test, set by startHome or directly; waitShown reads it.
     */
    private MainFragmentActivity home;

    @Before
    public void setUp() throws Exception {
        // Every test here reads routes, drivers and versions from the stub server, so it is
        // selected before anything is started.
        AppTestSupport.useStubServer();
        // Android hands a bound local service its binder; Robolectric must be told which one
        reportService = Robolectric.buildService(ReportPositionService.class).create();
        // onBind(null) on the created service yields the binder that Robolectric hands to any
        // bindService call for this component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ReportPositionService.class),
                reportService.get().onBind(null));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Each started activity is taken back down through pause, stop and destroy, reversing
            // what setup() did.
            c.pause().stop().destroy();
        }
        reportService.destroy();
        // The fix and the bound coupons are global state; clearing them keeps one test's location
        // or coupon out of the next test.
        LocationClient.clearFix();
        CouponManager.instance().clear();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the controller is kept for tearDown. The intent
        // may be null.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private void startHome(double lat, double lng) {
        // Set before the activity starts, so the home screen's first location request returns this
        // point.
        LocationClient.setFix(new BDLocation(lat, lng, "", "2015-06-01 08:30:00"));
        home = start(MainFragmentActivity.class, null);
    }

    private static String text(Activity a, int id) {
        // Assumes the view with this id is a TextView; an id that is not found throws
        // NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void waitText(final Activity a, final int id, final String expected) throws Exception {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // Exact match, so the address line must read the whole prefixed text, not only the
                // place name.
                return expected.equals(text(a, id));
            }
        });
    }

    private void waitShown(final int id) throws Exception {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // isShown is true only if the view and all its ancestors are visible, so a view
                // inside a hidden panel keeps the wait going.
                return home.findViewById(id).isShown();
            }
        });
    }

    /**
     * Returns the first overlay on the map that is an instance of type, subclasses included, or
     * null while none is attached.
     */
    static <T extends Overlay> T overlay(EDJMapView map, Class<T> type) {
        for (Overlay o : map.getMapView().getOverlays()) {
            if (type.isInstance(o)) {
                return type.cast(o);
            }
        }
        return null;
    }

    /**
     * Waits until the driver overlay holds exactly count markers; with withRoute set, the route
     * overlay must also have at least one item before a test reads its lat span.
     */
    private void waitDrivers(final EDJMapView map, final int count, final boolean withRoute) throws Exception {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // The null check runs first, so size() is only called on an attached overlay.
                return overlay(map, DriverOverlay.class) != null && overlay(map, DriverOverlay.class).size() == count
                        && (!withRoute || map.routeOverlay.size() > 0);
            }
        });
    }

    /** The map renderer's tap on a marker. */
    static void tap(ItemizedOverlay<?> overlay, int index) throws Exception {
        // onTap(int) is protected in ItemizedOverlay, so it is looked up there and opened by
        // reflection; invoke still runs the subclass override, as a tap on the marker at index
        // would.
        Method onTap = ItemizedOverlay.class.getDeclaredMethod("onTap", int.class);
        onTap.setAccessible(true);
        onTap.invoke(overlay, index);
    }

    private static GeoPoint center(EDJMapView map) throws Exception {
        // MapController keeps its centre in a private field named center; reading it shows where
        // the map was moved without a rendered map.
        Field f = MapController.class.getDeclaredField("center");
        f.setAccessible(true);
        return (GeoPoint) f.get(map.getMapView().getController());
    }

    private void loginWithCoupon(String phone, String coupon) throws Exception {
        // Binds the coupon with the token from this login, so the detail screens show its
        // deduction: KK0005 gives -5 and KK0010 gives -10.
        AppTestSupport.login(phone);
        AppTestSupport.call("promotion/bindCoupon?couponCode=" + coupon + "&token="
                + CustomerManager.instance().getToken());
    }

    @Test
    public void fixCentresMapShowsAddressCityAndNewVersion() throws Exception {
        // -1 leaves the city unknown, so the wait below can see the fix set it to 1.
        CustomerManager.instance().cityId = -1;
        // A higher published version makes the home screen show an update dialog; the finally
        // block restores 1.0.0 so that later tests get no dialog.
        AppTestSupport.call("operator/publishVersion?latestVersion=9.9.9");
        try {
            startHome(40.0709, 116.3363);
            waitText(home, R.id.tx_address, "当前位置：回龙观地铁站");
            GeoPoint c = center((EDJMapView) home.findViewById(R.id.mapview));
            // E6 values are degrees times one million: 40.0709 gives 40070900 and 116.3363 gives
            // 116336300.
            assertEquals(40070900, c.getLatitudeE6());
            assertEquals(116336300, c.getLongitudeE6());
            AppTestSupport.waitFor(new AppTestSupport.Condition() {
                public boolean met() {
                    Dialog d = ShadowDialog.getLatestDialog();
                    // Checking the title length as well as the dialog means the assert below reads
                    // a filled title.
                    return CustomerManager.instance().cityId == 1 && d != null && d.findViewById(R.id.tv_title) != null
                            && ((TextView) d.findViewById(R.id.tv_title)).getText().length() > 0;
                }
            });
            assertEquals("发现新版本V9.9.9",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        } finally {
            AppTestSupport.call("operator/publishVersion?latestVersion=1.0.0");
        }
    }

    @Test
    public void markersAndNearbyCarsListOpenDriverDetail() throws Throwable {
        loginWithCoupon("13900011001", "KK0005");
        startHome(40.0709, 116.3363);
        EDJMapView map = (EDJMapView) home.findViewById(R.id.mapview);
        // Four drivers are near this fix on the stub server; the home map draws no route here.
        waitDrivers(map, 4, false);
        // The first tap shows the info overlay for driver 0; tapping that overlay starts the
        // driver detail with type driverIcon.
        tap(overlay(map, DriverOverlay.class), 0);
        tap(overlay(map, DriverInfoOverlay.class), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShuttleBusDriverDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals("driverIcon", intent.getStringExtra("type"));
        assertEquals("张师傅", ((RouteDriver) intent.getSerializableExtra("driver")).getName());
        RouteDriver second = overlay(map, DriverOverlay.class).getDrivers().get(1);
        // Showing the info overlay for the second driver directly checks that the detail opened
        // from it carries that driver, not the one tapped first.
        map.showDriverCallOverlay(second);
        tap(overlay(map, DriverInfoOverlay.class), 0);
        assertEquals(second.getId(), ((RouteDriver) shadowOf(home).getNextStartedActivity().getSerializableExtra("driver")).getId());

        // The right image of the content fragment opens the nearby-cars list.
        home.getContentFragment().getRightImg().performClick();
        final ListView list = (ListView) home.findViewById(R.id.find_cars_listview);
        AppTestSupport.Condition fourRows = new AppTestSupport.Condition() {
            public boolean met() {
                return list.getAdapter().getCount() == 4 + 2; // 下拉头和加载更多
            }
        };
        AppTestSupport.waitFor(fourRows);
        assertTrue(home.findViewById(R.id.find_nearby_cars).isShown());
        // One gesture shares a single down time; the moves go from y=10 to 1000 in 30-pixel steps,
        // a pull long enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 10; y <= 1000; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 1000, 0));
        assertEquals(2, list.getAdapter().getCount()); // 刷新中：列表已清空
        // The refresh loads the same four drivers again.
        AppTestSupport.waitFor(fourRows);

        // Position 1 is the first driver, after the pull-down header at position 0.
        list.performItemClick(null, 1, 1);
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals("driverList", intent.getStringExtra("type"));
        // Started with the intent from the list click, so the detail shows the driver carried in
        // that intent.
        ShuttleBusDriverDetail detail = start(ShuttleBusDriverDetail.class, intent);
        // The detail map must show one driver and a drawn route before the fields are read.
        waitDrivers((EDJMapView) detail.findViewById(R.id.map_view_cardetail), 1, true);
        assertEquals("张师傅", text(detail, R.id.tx_name));
        assertEquals("大众－途安", text(detail, R.id.tx_cartype));
        assertEquals("6", text(detail, R.id.tx_seat));
        assertEquals("4.8分", text(detail, R.id.score));
        assertEquals("26", text(detail, R.id.tx_cost));
        // The coupon bound at login appears as the -5 deduction next to the cost of 26.
        assertEquals("-5", text(detail, R.id.tv_couponCost));
        // 路线 回龙观(40.0709) → 中关村(39.9838)
        assertEquals(87100, ((EDJMapView) detail.findViewById(R.id.map_view_cardetail)).routeOverlay.getLatSpanE6());
    }

    @Test
    public void routePlannedAfterViewTypeSetIsDrawn() throws Exception {
        home = start(MainFragmentActivity.class, null); // the home map sets its view type at start
        final EDJMapView map = (EDJMapView) home.findViewById(R.id.mapview);
        // Gson parses these unquoted keys and single-quoted values because fromJson reads
        // leniently; the route is planned after the activity has started.
        map.planRoute(Arrays.asList(new Gson().fromJson("[{name:'回龙观地铁站',latitude:40.0709,longitude:116.3363},"
                + "{name:'中关村地铁站',latitude:39.9838,longitude:116.3166}]", Station[].class)));
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // Both conditions are needed: the route overlay has items and is in the map's
                // overlay list.
                return map.routeOverlay.size() > 0 && map.getMapView().getOverlays().contains(map.routeOverlay);
            }
        });
    }

    @Test
    public void routesDrawerListsNearbyRoutesAndRowOpensRoute() throws Exception {
        loginWithCoupon("13900011002", "KK0010");
        startHome(40.0709, 116.3363);
        waitText(home, R.id.tx_address, "当前位置：回龙观地铁站");
        // showTipLL opens the routes drawer, whose count line reports the routes near this fix.
        home.findViewById(R.id.showTipLL).performClick();
        waitText(home, R.id.routes_num, "您周围有4条可用路线");
        ((ListView) home.findViewById(R.id.route_listview)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Clicking row position 1 starts the route detail with the route whose id is 1.
        assertEquals(1, ((Route) intent.getSerializableExtra("route")).getId().intValue());

        RouteDetailActivity detail = start(RouteDetailActivity.class, intent);
        EDJMapView map = (EDJMapView) detail.findViewById(R.id.map_view_cardetail);
        // Waits for two drivers and a drawn route before reading the labels.
        waitDrivers(map, 2, true);
        assertEquals("回龙观地铁站", text(detail, R.id.start_name));
        assertEquals("中关村地铁站", text(detail, R.id.end_name));
        // The car count matches the two driver markers waited for above.
        assertEquals("2", text(detail, R.id.car_num));
        assertEquals("26", text(detail, R.id.tx_cost));
        assertEquals("-10", text(detail, R.id.tv_couponCost));
        // 40.0709 − 39.9838 = 0.0871 degrees, which is 87100 in E6 units.
        assertEquals(87100, map.routeOverlay.getLatSpanE6());
    }

    @Test
    public void noCarsOrRoutesNearOffersAllRoutes() throws Exception {
        AppTestSupport.login("13900011003");
        startHome(31.2304, 121.4737); // 上海：未开通
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // Waits for the location manager to hold this latitude and for the address line to
                // leave its locating text, so the empty states below come from this fix.
                return LocationManager.getAddress().getLat() == 31.2304 && !text(home, R.id.tx_address).contains("定位中");
            }
        });
        // The first click shows the car list, and its empty view appears because no cars are near.
        home.getContentFragment().getRightImg().performClick();
        waitShown(R.id.empty_view);
        assertEquals("附近暂无可用车辆", text(home, R.id.tv_empty_title));

        home.getContentFragment().getRightImg().performClick();
        home.findViewById(R.id.showTipLL).performClick();
        waitShown(R.id.no_routes);
        // With no routes near, all_routes replaces the content fragment with the full route list.
        home.findViewById(R.id.all_routes).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return home.getContentFragment() instanceof LookAllRoutesFragment;
            }
        });
    }

    @Test
    public void failedFixShowsFailureAndRelocationTriesAgain() throws Exception {
        // No fix is set, so the first location request fails.
        home = start(MainFragmentActivity.class, null);
        waitText(home, R.id.tx_address, "当前位置：定位失败");
        // A fix set after the failure is picked up only when relocation is pressed.
        LocationClient.setFix(new BDLocation(39.9838, 116.3166, "", "2015-06-01 08:30:00"));
        home.findViewById(R.id.btn_relocation).performClick();
        // Checked without waiting: the click sets the locating text at once, before the new fix
        // arrives.
        assertEquals("当前位置：定位中...", text(home, R.id.tx_address));
        waitText(home, R.id.tx_address, "当前位置：中关村地铁站");
    }

    @Test
    public void menuOpensBecomeDriver() throws Exception {
        home = start(MainFragmentActivity.class, null);
        // The menu entry replaces the content fragment with driver registration.
        home.findViewById(R.id.sign_up_kk_driver).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return home.getContentFragment() instanceof RegisterKKDriverFragment;
            }
        });
    }
}
