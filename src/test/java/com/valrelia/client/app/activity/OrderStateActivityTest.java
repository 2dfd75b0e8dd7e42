package com.valrelia.client.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.valrelia.client.app.view.SelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路下单与等待接单：派单数、线路两端、计时和提示语；等待中取消；无车接单时重新呼叫或放弃
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStateActivityTest {

    private static final String PUSH = "com.valrelia.client.app.BROADCAST_ACTION_PUSH_ORDER_STATUS_CHANGED";

    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
        LocationClient.setFix(new BDLocation(40.0709, 116.3363, "回龙观地铁站", "2015-06-01 08:00:00"));
        ShadowChoreographer.setPaused(true); // the radar repeats forever
    }

    @After
    public void tearDown() {
        LocationClient.clearFix();
        CreateOrderHelper.getInstance().stopPullPassengerOrder();
        CustomerManager.instance().setOrder(null);
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        started.clear();
        AppTestSupport.endPromptRotation();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Waits until the screen finishes, then lets it go as Android does. */
    private static void waitFinishing(final Activity a) throws Exception {
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return a.isFinishing();
            }
        });
        for (ActivityController<?> c : started) {
            if (c.get() == a) {
                started.remove(c);
                c.pause().stop().destroy();
                return;
            }
        }
    }

    /** "立即预约" on route 1 as listed with the given driver count; answers the waiting screen's intent. */
    private static Intent orderOnRoute(int listedDrivers) throws Exception {
        Route route = new Route();
        route.setId(1);
        route.setBstationName("回龙观地铁站");
        route.setEstationName("中关村地铁站");
        route.setDriverCount(listedDrivers);
        final RouteDetailActivity detail = start(RouteDetailActivity.class, new Intent().putExtra("route", route));
        detail.findViewById(R.id.btn_submit).performClick();
        final Intent[] next = new Intent[1];
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                next[0] = shadowOf(detail).getNextStartedActivity();
                return next[0] != null;
            }
        });
        waitFinishing(detail);
        return next[0];
    }

    private static OrderStateActivity waiting(Intent intent) throws Exception {
        final OrderStateActivity state = start(OrderStateActivity.class, intent);
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return text(state, R.id.tv_route_start).length() > 0;
            }
        });
        return state;
    }

    private static String text(OrderStateActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static long id(Intent waiting) {
        return ((Order) waiting.getSerializableExtra("order")).getId();
    }

    private static Order serverOrder(long id) throws Exception {
        return new Gson().fromJson(AppTestSupport.call("order/getOrder?orderId=" + id + "&token="
                + CustomerManager.instance().getToken()).getString("order"), Order.class);
    }

    /** The driver side finds no driver; the push makes the screen ask at once. */
    private static void noDriver(OrderStateActivity state, long id) throws Exception {
        AppTestSupport.call("driver/noDriver?orderId=" + id);
        state.sendBroadcast(new Intent(PUSH));
    }

    private static SelectDialog shownSelectDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SelectDialog && d.isShowing()) {
                return (SelectDialog) d;
            }
        }
        return null;
    }

    private static SelectDialog waitDialog() throws Exception {
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return shownSelectDialog() != null;
            }
        });
        return shownSelectDialog();
    }

    @Test
    public void orderOnRouteOpensWaitingScreen() throws Exception {
        AppTestSupport.login("13900012001");
        final OrderStateActivity state = waiting(orderOnRoute(2));
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return text(state, R.id.tv_description).length() > 0 && !"0".equals(text(state, R.id.time));
            }
        });
        assertEquals("已派单给2位车主，请耐心等待车主接单", text(state, R.id.tv_dispacherDriver));
        assertEquals("回龙观地铁站", text(state, R.id.tv_route_start));
        assertEquals("中关村地铁站", text(state, R.id.tv_route_end));
        assertNotNull(state.findViewById(R.id.wave1).getAnimation());
        assertEquals(1, AppTestSupport.call("order/queryCurrentOrder?token=" + CustomerManager.instance().getToken())
                .getInt("total"));
    }

    @Test
    public void cancelWhileWaiting() throws Exception {
        AppTestSupport.login("13900012002");
        Intent intent = orderOnRoute(2);
        OrderStateActivity state = waiting(intent);

        state.findViewById(R.id.btn_cancel).performClick();
        waitDialog().findViewById(R.id.btn_confirm).performClick(); // 等不了
        waitFinishing(state);

        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(11, serverOrder(id(intent)).getStatus().intValue());
    }

    @Test
    public void noDriverOffersToOrderAgain() throws Exception {
        AppTestSupport.login("13900012003");
        Intent intent = orderOnRoute(3); // listed with 3 drivers, 2 of them had seats when ordering
        final OrderStateActivity state = waiting(intent);

        noDriver(state, id(intent));
        waitDialog().findViewById(R.id.btn_confirm).performClick(); // 确定: order/recreateOrder
        final Intent[] next = new Intent[1];
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                next[0] = shadowOf(state).getNextStartedActivity();
                return next[0] != null;
            }
        });

        waitFinishing(state);
        assertEquals(OrderStateActivity.class.getName(), next[0].getComponent().getClassName());
        assertNotEquals(id(intent), id(next[0]));
        assertEquals(10, serverOrder(id(intent)).getStatus().intValue());
        assertEquals(1, serverOrder(id(next[0])).getStatus().intValue());
    }

    @Test
    public void noDriverGivesUpWhenAllWereAskedOrOnRefusal() throws Exception {
        AppTestSupport.login("13900012004");
        Intent intent = orderOnRoute(2);
        OrderStateActivity state = waiting(intent);
        noDriver(state, id(intent));
        waitFinishing(state);
        assertNull(shownSelectDialog());

        intent = orderOnRoute(3);
        state = waiting(intent);
        noDriver(state, id(intent));
        waitDialog().findViewById(R.id.btn_cancel).performClick(); // 取消
        waitFinishing(state);
        assertEquals(9, serverOrder(id(intent)).getStatus().intValue());
    }
}
