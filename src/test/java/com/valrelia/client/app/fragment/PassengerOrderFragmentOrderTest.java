/*
 * Drives the home screen's current-order flow from start to finish against the test server. Each
 * test logs in and creates an order on route 1 through the API, optionally has driver 1001 accept
 * it, and only then builds MainFragmentActivity, so the app must pick up the existing order on
 * startup. Server-side changes are announced by sending the PUSH broadcast. Screens the app starts
 * are built by hand from the captured intents, with the home controller paused and stopped in the
 * meantime and restarted afterwards. Results are checked in the views and through serverOrder.
 * tearDown destroys the activity and the position service, and clears the location, the order
 * pulling, the stored order and the prompt rotation, because each of these outlives a single test.
 */
package com.valrelia.client.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.OrderStateActivity;
import com.valrelia.client.app.activity.commute.OrderCancelActivity;
import com.valrelia.client.app.activity.finance.PayRechargeActivity;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.manager.CreateOrderHelper;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.maps.DriverOverlay;
import com.valrelia.client.app.maps.DriverOverlayListener;
import com.valrelia.client.app.service.ReportPositionService;
import com.valrelia.client.app.view.EDJMapView;
import com.valrelia.client.app.view.SelectDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 首页的当前订单：启动时恢复订单状态，车主接单后显示车主并可拨打电话、取消订单，确认上车，到达后去支付
 */
@RunWith(RobolectricTestRunner.class)
public class PassengerOrderFragmentOrderTest {

    /**
     * Action of the broadcast that tells the app an order's status changed. The tests send it
     * after each change made on the server so the open screen reacts to that change.
     */
    private static final String PUSH = "com.valrelia.client.app.BROADCAST_ACTION_PUSH_ORDER_STATUS_CHANGED";
    private ServiceController<ReportPositionService> reportService;
    private ActivityController<MainFragmentActivity> home;
    /**
     * Server id of the order created by startWithOrder, used by serverOrder and by the driver API
     * calls.
     */
    private long id;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
        LocationClient.setFix(new BDLocation(40.0709, 116.3363, "回龙观地铁站", "2015-06-01 08:00:00"));
        // Frame callbacks stay paused for the whole test, and the waits in this class use
        // waitForFrames.
        ShadowChoreographer.setPaused(true); // the waiting screen's radar repeats forever
        // Kept in a field so tearDown can destroy the position-reporting service.
        reportService = AppTestSupport.reportService();
    }

    @After
    public void tearDown() {
        // home is assigned only in startWithOrder, which every test calls, so it is set by the
        // time tearDown runs.
        home.pause().stop().destroy();
        reportService.destroy();
        LocationClient.clearFix();
        // CreateOrderHelper and CustomerManager are reached through getInstance and instance, so
        // their state is shared across tests and has to be reset here.
        CreateOrderHelper.getInstance().stopPullPassengerOrder();
        CustomerManager.instance().setOrder(null);
        AppTestSupport.endPromptRotation();
    }

    /** Logs in and orders on route 1, on the server, before the app starts; then the home screen. */
    private MainFragmentActivity startWithOrder(String phone, boolean accepted) throws Exception {
        // Creates the order, and has driver 1001 accept it when accepted is true, before the
        // activity exists. The controller is kept in home and its activity is returned.
        AppTestSupport.login(phone);
        id = AppTestSupport.call("order/createOrder?routeId=1&longitude=116.3363&latitude=40.0709&token="
                + CustomerManager.instance().getToken()).getLong("orderId");
        if (accepted) {
            AppTestSupport.call("driver/acceptOrder?orderId=" + id + "&driverId=1001");
        }
        home = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        return home.get();
    }

    private JSONObject serverOrder() throws Exception {
        // Reads the order back from the server by the saved id and token, so assertions see what
        // the app actually sent.
        return AppTestSupport.call("order/getOrder?orderId=" + id + "&token=" + CustomerManager.instance().getToken())
                .getJSONObject("order");
    }

    private static Intent waitStarted(final Activity from) throws Exception {
        // Consumes one started activity of from. The assignment inside the condition passes the
        // intent out through the one-element array.
        final Intent[] next = new Intent[1];
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    private static View view(MainFragmentActivity a, int id) {
        // Looks the id up under the current content fragment's view, so it throws a null pointer
        // exception if that fragment has no view yet.
        return a.getContentFragment().getView().findViewById(id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void waitTitle(final MainFragmentActivity a, final String title) throws Exception {
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                // The title alone is not enough; the driver card must also be shown before the
                // accepted-order state counts as drawn.
                return title.equals(text(a.getContentFragment().getView(), R.id.title)) && view(a, R.id.driver_basic_info).isShown();
            }
        });
    }

    @Test
    public void openOrderReturnsToWaitingScreenUntilDriverAccepts() throws Exception {
        MainFragmentActivity main = startWithOrder("13900012101", false);
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return CustomerManager.instance().getOrder() != null;
            }
        });
        home.pause().resume(); // 当前订单已查到，订单状态还没拉到
        // The order has to survive the resume: its stored status here is expected to be 1, and the
        // app still has to start OrderStateActivity.
        assertEquals(1, CustomerManager.instance().getOrder().getStatus().intValue());
        Intent intent = waitStarted(main);
        assertEquals(OrderStateActivity.class.getName(), intent.getComponent().getClassName());
        // Home is paused and stopped while the waiting screen runs, as when another activity
        // covers it.
        home.pause().stop();
        final ActivityController<OrderStateActivity> waiting = Robolectric.buildActivity(OrderStateActivity.class,
                intent).setup();

        AppTestSupport.call("driver/acceptOrder?orderId=" + id + "&driverId=1001");
        // The broadcast goes out from the waiting screen after the server has accepted the order,
        // and the screen has to finish in response.
        waiting.get().sendBroadcast(new Intent(PUSH));
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return waiting.get().isFinishing();
            }
        });
        waiting.pause().stop().destroy();
        // restart then resume brings home back to the foreground, where it has to show the
        // accepted state.
        home.restart().resume();
        waitTitle(main, "等待搭乘");

        View card = view(main, R.id.driver_basic_info);
        assertEquals("张师傅", text(card, R.id.driver_name));
        assertEquals("大众-途安", text(card, R.id.brand_model));
        assertEquals("京A10001", text(card, R.id.car_no));
        assertEquals("4.8分", text(card, R.id.driver_score));
        // A 4.8 score shows the fifth star as the half-star drawable, which is checked by the
        // resource it was created from.
        assertEquals(R.drawable.icon_others_smallhalfstar,
                shadowOf(((ImageView) card.findViewById(R.id.star5)).getDrawable()).getCreatedFromResId());
        assertTrue(view(main, R.id.right_button).isShown());

        card.findViewById(R.id.btn_contact_driver).performClick();
        ((SelectDialog) ShadowDialog.getLatestDialog()).confirm.performClick();
        Intent call = waitStarted(main);
        // The app places the call directly with ACTION_CALL to the accepting driver's number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        // The app also reports the call, and the server then records dialedTime on the order.
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() throws Exception {
                return serverOrder().has("dialedTime");
            }
        });
    }

    @Test
    public void cancelAcceptedOrderWithTypedReason() throws Exception {
        final MainFragmentActivity main = startWithOrder("13900012103", true);
        waitTitle(main, "等待搭乘");
        view(main, R.id.right_button).performClick(); // 取消订单
        home.pause().stop();
        // The cancel screen is built from the intent started by the click, so it receives whatever
        // the home screen passed.
        final ActivityController<OrderCancelActivity> screen = Robolectric.buildActivity(OrderCancelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        OrderCancelActivity cancel = screen.get();
        cancel.getBtnRight().performClick(); // 提交: "其他原因" is preset, nothing typed
        // Submitting with the preset reason and no text is refused with a toast, and the order
        // stays open.
        assertEquals("请输入取消的原因", ShadowToast.getTextOfLatestToast());
        String typed = "车主说临时有事，让我另外约车，我就先取消这个订单了，谢谢车主师傅辛苦了";
        ((EditText) cancel.findViewById(R.id.et_cancel_content_after_complete)).setText(typed);
        // The typed reason is longer than 30 characters. The counter reads 30/30 because the field
        // keeps only the first 30, and the server later stores exactly that prefix.
        assertEquals("30/30", ((TextView) cancel.findViewById(R.id.tv_stastic)).getText().toString());
        cancel.getBtnRight().performClick();
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return screen.get().isFinishing();
            }
        });
        screen.pause().stop().destroy();
        assertEquals("订单取消", ShadowToast.getTextOfLatestToast());
        // After the cancel, the server reports status 13, and the stored reason is the typed text
        // cut to 30 characters.
        assertEquals(13, serverOrder().getInt("status"));
        assertEquals(typed.substring(0, 30), serverOrder().getString("cancelledReason"));

        home.restart().resume();
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                // Back on home, the cancel button and the driver card both have to disappear.
                return !view(main, R.id.right_button).isShown() && !view(main, R.id.driver_basic_info).isShown();
            }
        });
    }

    @Test
    public void confirmAboardThenArrivalOpensPayment() throws Exception {
        MainFragmentActivity main = startWithOrder("13900012102", true);
        waitTitle(main, "等待搭乘");

        // The main button asks for boarding confirmation in a dialog before anything is sent.
        view(main, R.id.button).performClick();
        SelectDialog confirm = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认上车", confirm.hintMessageText.getText().toString());
        confirm.confirm.performClick();
        waitTitle(main, "搭乘中");
        JSONObject aboard = serverOrder();
        assertEquals(4, aboard.getInt("status"));
        // Boarding is recorded at the location set in setUp, compared to within 1e-9.
        assertEquals(116.3363, aboard.getDouble("aboardLongitude"), 1e-9);
        assertEquals(40.0709, aboard.getDouble("aboardLatitude"), 1e-9);
        // 车主标记（先于附近车辆加上）：点它报出本单的车主
        final RouteDriver[] tapped = new RouteDriver[1];
        // A listener is set on the found DriverOverlay to capture which driver a tap reports.
        DriverOverlay marker = PassengerOrderFragmentTest.overlay((EDJMapView) view(main, R.id.mapview), DriverOverlay.class);
        marker.setListener(new DriverOverlayListener() {
            public void onDriverTaped(RouteDriver driver) {
                tapped[0] = driver;
            }
        });
        PassengerOrderFragmentTest.tap(marker, 0);
        assertEquals("张师傅", tapped[0].getName());

        // Marking the order arrived on the server and then broadcasting PUSH has to take the app
        // straight to the payment screen.
        AppTestSupport.call("driver/arriveOrder?orderId=" + id);
        main.sendBroadcast(new Intent(PUSH));
        Intent pay = waitStarted(main);
        assertEquals(PayRechargeActivity.class.getName(), pay.getComponent().getClassName());
        // The order passed to payment already carries status 5, taken after the server recorded
        // the arrival.
        assertEquals(5, ((Order) pay.getSerializableExtra("order")).getStatus().intValue());
    }
}
