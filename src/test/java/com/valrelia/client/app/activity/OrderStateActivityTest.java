package com.valrelia.client.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.beans.route.Route;
import com.valrelia.client.app.manager.CreateOrderHelper;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.service.ReportPositionService;
import com.valrelia.client.app.view.SelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 线路下单与等待接单；等待中取消；无车接单时重新呼叫或放弃
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStateActivityTest {

    /**
     * Kept so tearDown can destroy the service started for each test.
     */
    private ServiceController<ReportPositionService> reportService;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
        LocationClient.setFix(new BDLocation(40.0709, 116.3363, "回龙观地铁站", "2015-06-01 08:00:00"));
        // With frames paused, they run only when a wait advances the main looper, so the repeating
        // radar cannot keep the looper from idling.
        ShadowChoreographer.setPaused(true); // the radar repeats forever
        reportService = AppTestSupport.reportService();
    }

    @After
    public void tearDown() {
        // The steps below reset shared singletons; otherwise a test's fix, order pulling and
        // current order would carry into the next test.
        reportService.destroy();
        LocationClient.clearFix();
        CreateOrderHelper.getInstance().stopPullPassengerOrder();
        CustomerManager.instance().setOrder(null);
        AppTestSupport.endPromptRotation();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void waitFinishing(final Activity a) throws Exception {
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return a.isFinishing();
            }
        });
    }

    private static Intent waitStarted(final Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so the one found inside the
        // condition is kept here.
        final Intent[] next = new Intent[1];
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    /** "立即预约" on route 1 listed with that many drivers: the waiting screen, once it shows the order. */
    private static OrderStateActivity orderOnRoute(int listedDrivers) throws Exception {
        // Gson reads this lenient JSON with unquoted keys and single quotes; only driverCount
        // varies between tests.
        Route route = new Gson().fromJson("{id:1,bstationName:'回龙观地铁站',estationName:'中关村地铁站',driverCount:"
                + listedDrivers + "}", Route.class);
        RouteDetailActivity detail = start(RouteDetailActivity.class, new Intent().putExtra("route", route));
        detail.findViewById(R.id.btn_submit).performClick();
        final OrderStateActivity state = start(OrderStateActivity.class, waitStarted(detail));
        // A filled start station shows the screen has loaded the order before callers look at it.
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return text(state, R.id.tv_route_start).length() > 0;
            }
        });
        return state;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The id comes from the screen's intent, so it can still be read after the screen finishes.
     */
    private static long id(Activity state) {
        return ((Order) state.getIntent().getSerializableExtra("order")).getId();
    }

    /**
     * Reads the status from the stub server, so the asserts check what the app sent, not what the
     * screen shows.
     */
    private static int status(long id) throws Exception {
        return AppTestSupport.call("order/getOrder?orderId=" + id + "&token=" + CustomerManager.instance().getToken())
                .getJSONObject("order").getInt("status");
    }

    /** The server finds no driver; its push makes the screen look at once. */
    private static void noDriver(Activity state) throws Exception {
        AppTestSupport.call("driver/noDriver?orderId=" + id(state));
        state.sendBroadcast(new Intent("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ORDER_STATUS_CHANGED"));
    }

    /** Runs what is due on the main looper, frames included (the radar's frames hold back other messages). */
    private static void runFrames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static SelectDialog waitDialog() throws Exception {
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof SelectDialog;
            }
        });
        return (SelectDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void orderOnRouteOpensWaitingScreen() throws Exception {
        AppTestSupport.login("13900012001");
        final OrderStateActivity state = orderOnRoute(2);
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                // The time reads "0" before its first tick; waiting for it to change shows the
                // timer runs.
                return text(state, R.id.tv_description).length() > 0 && !"0".equals(text(state, R.id.time));
            }
        });
        // The 2 in the text is the listedDrivers passed to orderOnRoute.
        assertEquals("已派单给2位车主，请耐心等待车主接单", text(state, R.id.tv_dispacherDriver));
        assertEquals("回龙观地铁站", text(state, R.id.tv_route_start));
        assertEquals("中关村地铁站", text(state, R.id.tv_route_end));
        assertNotNull(state.findViewById(R.id.wave1).getAnimation());
    }

    @Test
    public void otherAppsCannotEndTheWaitingScreen() throws Exception {
        AppTestSupport.login("13900012009");
        OrderStateActivity state = orderOnRoute(2);
        Order ended = new Order();
        ended.setStatus((short) 12);
        // A broadcast from another app with an ending status must leave the waiting screen open.
        AppTestSupport.otherApp().sendBroadcast(new Intent("passenger_order_status_change").putExtra("passengerorder", ended));
        runFrames();
        assertFalse(state.isFinishing());
    }

    @Test
    public void waitingTimeStopsWhenTheScreenCloses() throws Exception {
        AppTestSupport.login("13900012007");
        OrderStateActivity state = orderOnRoute(2);
        // One more runFrames after the destroy lets any tick already due run before the shown time
        // is read.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(state);
        runFrames();
        String shown = text(state, R.id.time);
        // Real time: a timer still running would change the text within 1.5 s.
        Thread.sleep(1500);
        runFrames();
        assertEquals(shown, text(state, R.id.time));
    }

    @Test
    public void cancelWhileWaiting() throws Exception {
        AppTestSupport.login("13900012002");
        OrderStateActivity state = orderOnRoute(2);
        state.findViewById(R.id.btn_cancel).performClick();
        waitDialog().confirm.performClick(); // 等不了
        waitFinishing(state);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(11, status(id(state)));
    }

    @Test
    public void noDriverOffersToOrderAgain() throws Exception {
        AppTestSupport.login("13900012003");
        OrderStateActivity state = orderOnRoute(3); // listed with 3 drivers, 2 had seats when ordering
        noDriver(state);
        waitDialog().confirm.performClick(); // 确定: order/recreateOrder
        Intent again = waitStarted(state);
        waitFinishing(state);
        OrderStateActivity next = start(OrderStateActivity.class, again);
        // Ordering again makes a new order: its id differs, the old one ends at status 10 and the
        // new one is at 1.
        assertNotEquals(id(state), id(next));
        assertEquals(10, status(id(state)));
        assertEquals(1, status(id(next)));
    }

    @Test
    public void orderingAgainOfflineRetries() throws Exception {
        AppTestSupport.login("13900012006");
        OrderStateActivity state = orderOnRoute(3);
        noDriver(state);
        SelectDialog again = waitDialog();
        ConnectivityManager cm = (ConnectivityManager) state.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to bring the network back before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        again.confirm.performClick(); // 确定，但已断网
        // Offline, the confirm shows a second SelectDialog instead of calling the server; it is
        // now the latest dialog.
        SelectDialog offline = (SelectDialog) ShadowDialog.getLatestDialog();
        shadowOf(cm).setActiveNetworkInfo(online);
        offline.confirm.performClick(); // 重试
        assertEquals(1, status(id(start(OrderStateActivity.class, waitStarted(state)))));
    }

    @Test
    public void noDriverAskedOnceWhenTheSameStatusComesAgain() throws Exception {
        AppTestSupport.login("13900012008");
        OrderStateActivity state = orderOnRoute(3);
        noDriver(state);
        SelectDialog asked = waitDialog();
        Parcel parcel = Parcel.obtain(); // a broadcast's order arrives as a copy, as on a device
        // The copy brings the same status in a different Order object; the screen must still not
        // ask a second time.
        parcel.writeSerializable(CustomerManager.instance().getOrder());
        parcel.setDataPosition(0);
        state.sendBroadcast(new Intent("passenger_order_status_change").putExtra("passengerorder", parcel.readSerializable()));
        runFrames();
        // A second question would have replaced the latest dialog.
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noDriverGivesUpWhenAllDriversWereAsked() throws Exception {
        AppTestSupport.login("13900012004");
        // Listed with 2 drivers, so every listed driver was already asked and there is no offer to
        // order again.
        OrderStateActivity state = orderOnRoute(2);
        noDriver(state);
        waitFinishing(state);
        // Passes whether no dialog or a dialog of another kind was shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectDialog);
    }

    @Test
    public void refusingToOrderAgainGivesUp() throws Exception {
        AppTestSupport.login("13900012005");
        OrderStateActivity state = orderOnRoute(3);
        noDriver(state);
        waitDialog().cancel.performClick(); // 取消
        waitFinishing(state);
        assertEquals(9, status(id(state)));
    }
}
