/*
 * Each test logs a passenger in against the stub server, gives the stub location client a fixed
 * position, opens the main screen, and polls the server's list of that passenger's reported
 * positions until the expected type codes appear. The first test moves an order from created to
 * accepted (title 等待搭乘) to boarded (搭乘中). After each change it forces a relocation and expects
 * type "3", then "4". The second test shows that a fix known before the screen opens still yields
 * type "2" after the fix is cleared.
 */
package com.valrelia.client.app.service;

import static com.valrelia.client.app.AppTestSupport.call;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.manager.ReportPositionManager;
import com.valrelia.client.app.manager.ShuttleOrderManager;
import com.valrelia.client.app.view.SelectDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 位置上报：登录后首次定位上报启动位置，之后每次定位按订单状态上报（无订单、待上车、已上车）；启动时补报一次
 */
@RunWith(RobolectricTestRunner.class)
public class ReportPositionServiceTest {

    /**
     * Set only by the first test, so tearDown checks for null before destroying it.
     */
    private ServiceController<ReportPositionService> service;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
    }

    private void setFix() {
        // The same coordinates are sent to order/createOrder in the first test, so the order
        // starts where the device reports it is.
        LocationClient.setFix(new BDLocation(40.0709, 116.3363, "回龙观地铁站", "2015-06-01 08:30:00"));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        // The fix is a static of LocationClient and the managers are reached through static
        // accessors. Without these resets a later test would start with this test's position,
        // order and polling.
        LocationClient.clearFix();
        ShuttleOrderManager.instance().stopPullPassengerOrder();
        CustomerManager.instance().setOrder(null);
    }

    /** 服务器收到的该乘客上报的类型 */
    private List<String> types(String phone) throws Exception {
        // Types come back in the server's order, duplicates included.
        JSONArray positions = call("operator/queryPassenger?phone=" + phone).getJSONArray("positions");
        List<String> types = new ArrayList<String>();
        for (int i = 0; i < positions.length(); i++) {
            types.add(positions.getJSONObject(i).getString("type"));
        }
        return types;
    }

    private void waitForTypes(final String phone, final String... expected) throws Exception {
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() throws Exception {
                // containsAll ignores order and extra entries, so earlier types such as "1" and
                // "2" do not stop the wait for "3".
                return types(phone).containsAll(Arrays.asList(expected));
            }
        });
    }

    private void waitForTitle(final ActivityController<MainFragmentActivity> main, final String title)
            throws Exception {
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                // The title is read again on every poll, so the wait ends as soon as the screen
                // shows the new state.
                return title.equals(((TextView) main.get().findViewById(R.id.title)).getText().toString());
            }
        });
    }

    @Test
    public void reportsCarryTheTypeOfTheOrderState() throws Exception {
        AppTestSupport.login("13900015080");
        String token = CustomerManager.instance().getToken();
        service = AppTestSupport.reportService();
        setFix();
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // Both types are awaited after the first fix, before any order exists.
        waitForTypes("13900015080", "1", "2");
        // The manager must hand out the very service instance the test started, not a second one.
        assertSame(service.get(), ReportPositionManager.getInstance(main.get()).getReportPositionService());

        String orderId = call("order/createOrder?routeId=1&longitude=116.3363&latitude=40.0709&token=" + token)
                .getString("orderId");
        call("driver/acceptOrder?orderId=" + orderId);
        main.pause().resume();
        waitForTitle(main, "等待搭乘");
        // The relocation click asks for a new location, so the report with the accepted order's
        // type is sent after the title has changed.
        main.get().findViewById(R.id.btn_relocation).performClick();
        waitForTypes("13900015080", "3");

        main.get().findViewById(R.id.button).performClick(); // 确认已上车
        ((SelectDialog) ShadowDialog.getLatestDialog()).confirm.performClick();
        waitForTitle(main, "搭乘中");
        main.get().findViewById(R.id.btn_relocation).performClick();
        waitForTypes("13900015080", "4");
    }

    @Test
    public void startReportsOnceWhenAFixIsKnown() throws Exception {
        AppTestSupport.login("13900015081");
        setFix();
        // Idling the main looper runs the report that the stub client posts on start. Clearing the
        // fix afterwards makes every later location fail, so the awaited "2" can only come from
        // the fix that was known before the screen opened.
        LocationManager.startLocService();
        shadowOf(Looper.getMainLooper()).idle();
        LocationClient.clearFix();

        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        waitForTypes("13900015081", "2");
    }
}
