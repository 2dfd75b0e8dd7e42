/*
 * Tests ordering one chosen driver from the driver detail screen. The first driver on route 1 is
 * fetched from the server and put into the intent, then the submit button is clicked, which must
 * first raise a "远程下单" SelectDialog. Cancelling it starts nothing and creates no order on the
 * server. Confirming starts OrderStateActivity, whose dispatch line then names the driver. With no
 * location at all, confirming ends in a toast instead. The position report service, location fix,
 * order pulling, current order and prompt rotation are shared static state, and tearDown resets
 * all of them.
 */
package com.valrelia.client.app.activity.shuttle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.OrderStateActivity;
import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.manager.CreateOrderHelper;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.service.ReportPositionService;
import com.valrelia.client.app.view.SelectDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 向一位车主下单，5公里及以上先确认远程下单
 */
@RunWith(RobolectricTestRunner.class)
public class ShuttleBusDriverDetailTest {

    /**
     * Assigned by each test and destroyed in tearDown.
     */
    private ServiceController<ReportPositionService> reportService;

    @After
    public void tearDown() {
        reportService.destroy();
        LocationClient.clearFix();
        CreateOrderHelper.getInstance().stopPullPassengerOrder();
        CustomerManager.instance().setOrder(null);
        AppTestSupport.endPromptRotation();
    }

    private static SelectDialog waitDialog() throws Exception {
        // Polls frame by frame until the newest dialog is a SelectDialog that is showing, then
        // returns that dialog.
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof SelectDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (SelectDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void orderThisDriverAsksFirstWhenFiveKmAway() throws Exception {
        AppTestSupport.useStubServer();
        ShadowChoreographer.setPaused(true); // the waiting screen's radar repeats forever
        // The report service is started before login so it exists for the screen under test.
        reportService = AppTestSupport.reportService();
        AppTestSupport.login("13900012011");
        LocationClient.setFix(new BDLocation(39.9838, 116.3166, "中关村地铁站", "2015-06-01 08:00:00")); // 10 km off
        // Takes the first entry of driverList as raw JSON text for Gson to map onto RouteDriver.
        String drivers = AppTestSupport.call("route/queryRouteDriver?routeId=1&startIndex=0&pageSize=20&token="
                + CustomerManager.instance().getToken()).getJSONArray("driverList").getString(0);
        Intent intent = new Intent().putExtra("driver", new Gson().fromJson(drivers, RouteDriver.class))
                .putExtra("type", "driverList");
        final ShuttleBusDriverDetail detail = Robolectric.buildActivity(ShuttleBusDriverDetail.class, intent).setup().get();

        detail.findViewById(R.id.btn_submit).performClick();
        SelectDialog ask = waitDialog();
        assertEquals("远程下单", ask.titleText.getText().toString());
        ask.cancel.performClick();
        // Cancelling the dialog must start no screen, and the server must report zero current
        // orders, proving that no order was sent.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(0, AppTestSupport.call("order/queryCurrentOrder?token=" + CustomerManager.instance().getToken())
                .getInt("total"));

        detail.findViewById(R.id.btn_submit).performClick();
        waitDialog().confirm.performClick();
        // A one-element array lets the anonymous Condition store the Intent it finds, since
        // captured locals must be final.
        final Intent[] next = new Intent[1];
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return (next[0] = shadowOf(detail).getNextStartedActivity()) != null;
            }
        });
        // Builds the order state screen from the captured intent, as the system would launch it.
        ActivityController<OrderStateActivity> state = Robolectric.buildActivity(OrderStateActivity.class, next[0]).setup();
        final TextView line = (TextView) state.get().findViewById(R.id.tv_dispacherDriver);
        AppTestSupport.waitForFrames(new AppTestSupport.Condition() {
            public boolean met() {
                return line.getText().length() > 0;
            }
        });
        assertEquals("订单已发送给车主张师傅，请耐心等待车主接单", line.getText().toString());
        // Takes the state screen through pause, stop and destroy before the test ends.
        state.pause().stop().destroy();
    }

    @Test
    public void orderBeforeAnyLocationSaysSo() throws Exception {
        AppTestSupport.useStubServer();
        reportService = AppTestSupport.reportService();
        AppTestSupport.login("13900012012");
        // Clears the library fix, the cached address point and the LocationManager address, so no
        // location is available from any source.
        LocationClient.clearFix();
        Address.getInstance().setPoint(null); // 尚未定位成功过
        LocationManager.setAddress(null);
        String drivers = AppTestSupport.call("route/queryRouteDriver?routeId=1&startIndex=0&pageSize=20&token="
                + CustomerManager.instance().getToken()).getJSONArray("driverList").getString(0);
        Intent intent = new Intent().putExtra("driver", new Gson().fromJson(drivers, RouteDriver.class));
        ShuttleBusDriverDetail detail = Robolectric.buildActivity(ShuttleBusDriverDetail.class, intent).setup().get();

        detail.findViewById(R.id.btn_submit).performClick(); // 定位失败也照样下单
        waitDialog().confirm.performClick(); // 远程下单
        // Even after confirming the remote order, the missing location is reported in a toast.
        assertEquals("尚未获取到地理位置", ShadowToast.getTextOfLatestToast());
    }
}
