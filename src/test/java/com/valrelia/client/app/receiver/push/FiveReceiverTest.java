/*
 * Sends push broadcasts to the application with the action the receiver listens for, and checks
 * the effects through the stub server and shadowed activities and notifications. An intent with a
 * clientid extra ends up as the passenger's push token after login, and again when a new id
 * arrives. An intent with a payload extra carries a JSON order message. That message gives a toast
 * and a notification tagged with the order id, and on an open home screen a refresh to the new
 * order state.
 */
package com.valrelia.client.app.receiver.push;

import static com.valrelia.client.app.AppTestSupport.call;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.LoginActivity;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.finance.PayRechargeActivity;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.ShuttleOrderManager;
import com.valrelia.client.app.receiver.push.activity.OrderNotificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 推送：个推的 clientid 上传到服务器（登录后再传）；订单状态的透传消息提示用户并刷新首页的订单
 */
@RunWith(RobolectricTestRunner.class)
public class FiveReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.useStubServer();
    }

    @After
    public void tearDown() {
        // Order polling and the current order live in singletons; stopping and clearing them keeps
        // one test's order out of the next.
        ShuttleOrderManager.instance().stopPullPassengerOrder();
        CustomerManager.instance().setOrder(null);
    }

    /** 个推服务发给应用的广播 */
    private void push(Intent extras) {
        // setAction returns the same intent, so callers build only the extras and this sets the
        // action.
        app.sendBroadcast(extras.setAction("com.igexin.sdk.action.valrelia"));
    }

    private void waitForPushToken(final String phone, final String clientId) throws Exception {
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() throws Exception {
                // optString does not throw when pushToken is missing, so the wait just keeps
                // polling.
                return clientId.equals(call("operator/queryPassenger?phone=" + phone).optString("pushToken"));
            }
        });
    }

    @Test
    public void clientIdIsUploadedOnLoginAndWhenItChanges() throws Exception {
        // The client id arrives before any login; it is uploaded once the login below succeeds.
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-15060"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edt_phone)).setText("13900015060");
        ((TextView) login.findViewById(R.id.edt_verifycode)).setText(
                call("system/getVerifyCode?phone=13900015060").getString("verifyCode"));
        login.findViewById(R.id.btn_login).performClick();
        waitForPushToken("13900015060", "cid-15060");

        // A changed id while logged in is uploaded again and replaces the old token.
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-15060-new"));
        waitForPushToken("13900015060", "cid-15060-new");
    }

    @Test
    public void orderStatusPushRefreshesTheHomeOrder() throws Exception {
        AppTestSupport.login("13900015070");
        // An order created and accepted on the server makes the home screen show it as waiting.
        String orderId = call("order/createOrder?routeId=1&longitude=116.3363&latitude=40.0709&token="
                + CustomerManager.instance().getToken()).getString("orderId");
        call("driver/acceptOrder?orderId=" + orderId);
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return "等待搭乘".equals(((TextView) main.findViewById(R.id.title)).getText().toString());
            }
        });

        ShuttleOrderManager.instance().stopPullPassengerOrder(); // 不再轮询：只有推送能让首页刷新
        // The server's state moves first, so the refresh caused by the push finds the arrived
        // order.
        call("driver/arriveOrder?orderId=" + orderId);
        // The payload is JSON sent as UTF-8 bytes; its content becomes the toast and its type
        // reappears as the notification's status extra.
        push(new Intent().putExtra("action", 10001).putExtra("payload", ("{\"type\":\"136\",\"content\":\"司机已到达\","
                + "\"orderId\":\"" + orderId + "\",\"timestamp\":1433124000}").getBytes("UTF-8")));
        // A one-element array lets the anonymous condition keep the started intent for the asserts
        // after the wait.
        final Intent[] pay = new Intent[1];
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                pay[0] = shadowOf(main).getNextStartedActivity();
                return pay[0] != null;
            }
        });
        // The refreshed home screen moves on to the payment screen.
        assertEquals(PayRechargeActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals("司机已到达", ShadowToast.getTextOfLatestToast());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is tagged with the order id; in each test its id equals the last six
        // digits of the payload timestamp, here 1433124000 giving 124000.
        Notification notification = shadowOf(nm).getNotification(orderId, 124000);
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OrderNotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(136, tap.getIntExtra("status", 0));
        Activity opened = Robolectric.buildActivity(OrderNotificationActivity.class, tap).setup().get();
        // Opened while the home screen is running, the notification activity is finishing right
        // after setup.
        assertTrue(opened.isFinishing());
    }

    @Test
    public void notificationTapStartsTheAppOnTheOrder() throws Exception {
        AppTestSupport.login("13900015071");
        final String orderId = call("order/createOrder?routeId=1&longitude=116.3363&latitude=40.0709&token="
                + CustomerManager.instance().getToken()).getString("orderId");
        // Driver 1001 is the driver whose name the home screen shows at the end.
        call("driver/acceptOrder?orderId=" + orderId + "&driverId=1001");
        push(new Intent().putExtra("action", 10001).putExtra("payload", ("{\"type\":\"132\",\"content\":\"司机已接单\","
                + "\"orderId\":\"" + orderId + "\",\"timestamp\":1433125000}").getBytes("UTF-8")));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return shadowOf(nm).getNotification(orderId, 125000) != null;
            }
        });

        // 没有页面在运行：点击通知启动的 OrderNotificationActivity 是任务里唯一的页面（isNewApp）
        shadowOf(nm).getNotification(orderId, 125000).contentIntent.send();
        // send() starts the activity through the application, so the started intent is read from
        // the application's shadow.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderNotificationActivity.class.getName(), tap.getComponent().getClassName());
        // As the only screen in its task, the notification activity starts the home screen instead
        // of finishing on its own.
        Intent home = shadowOf(Robolectric.buildActivity(OrderNotificationActivity.class, tap).setup().get())
                .getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), home.getComponent().getClassName());
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                // Waits for both the waiting status and the driver panel before the driver's name
                // is read.
                return "等待搭乘".equals(((TextView) main.findViewById(R.id.title)).getText().toString())
                        && main.findViewById(R.id.driver_basic_info).isShown();
            }
        });
        assertEquals("张师傅", ((TextView) main.findViewById(R.id.driver_name)).getText().toString());
    }

    @Test
    public void driverOfflinePushIsNotified() throws Exception {
        AppTestSupport.login("13900015072");
        // No order was created for this phone; the notification is still posted under the
        // payload's order id.
        push(new Intent().putExtra("action", 10001).putExtra("payload", ("{\"type\":\"138\",\"content\":\"司机已下线\","
                + "\"orderId\":\"15072\",\"timestamp\":1433126000}").getBytes("UTF-8")));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return shadowOf(nm).getNotification("15072", 126000) != null;
            }
        });
    }
}
