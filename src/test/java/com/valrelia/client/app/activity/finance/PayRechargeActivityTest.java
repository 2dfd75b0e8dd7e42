/*
 * Tests the arrival payment screen against the stub server, with the Alipay PayTask outcome and
 * the Baidu LocationClient fix set by the tests. Each test logs in, sometimes binds coupons, makes
 * an arrived order of a given distance, and opens PayRechargeActivity with open, which waits for
 * the loading dialog to go. The test then picks a way to pay, submits, and checks which screen
 * starts next and the order status read back through status. The location fix, coupon choice and
 * Alipay outcome are static, so tearDown puts them back.
 */
package com.valrelia.client.app.activity.finance;

import static com.valrelia.client.app.AppTestSupport.arrivedOrder;
import static com.valrelia.client.app.AppTestSupport.call;
import static com.valrelia.client.app.AppTestSupport.login;
import static com.valrelia.client.app.AppTestSupport.useStubServer;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.comment.CommentDriverActivity;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.manager.CouponManager;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.view.SelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 到达支付：金额与优惠券、账户支付、支付宝支付、现金支付
 */
@RunWith(RobolectricTestRunner.class)
public class PayRechargeActivityTest {

    public static PayRechargeActivity open(Order order) throws Exception {
        Intent intent = new Intent().putExtra("order", order);
        // open relies on the screen showing a dialog while it loads; the wait ends when that
        // latest dialog is no longer showing.
        final PayRechargeActivity activity = Robolectric.buildActivity(PayRechargeActivity.class, intent).setup().get();
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void bind(String code) throws Exception {
        // Binds a coupon code to the logged-in account on the server, before the pay screen reads
        // the list.
        call("promotion/bindCoupon?token=" + CustomerManager.instance().getToken() + "&couponCode=" + code);
    }

    static String status(Order order) throws Exception {
        // The order's status as the server now reports it, returned as a string.
        return call("order/getOrder?token=" + CustomerManager.instance().getToken() + "&orderId=" + order.getId())
                .getJSONObject("order").getString("status");
    }

    static Intent waitStarted(final Activity activity) throws Exception {
        // Polls until the activity has started something and returns that intent; the array
        // carries it out of the anonymous Condition.
        final Intent[] next = new Intent[1];
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Before
    public void setUp() throws Exception {
        useStubServer();
        // The location fix is fixed before the service starts, and idling the main looper delivers
        // it.
        LocationClient.setFix(new BDLocation(40.0709, 116.3363, "回龙观地铁站", "2015-06-01 08:30:00"));
        LocationManager.startLocService();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The location, the coupon choice and PayTask's paid flag would otherwise carry into the
        // next test. setPaid(false) is also what alipayUnpaidShowsFailure depends on.
        LocationManager.stopLocService();
        LocationClient.clearFix();
        CouponManager.instance().clear();
        PayTask.setPaid(false);
    }

    @Test
    public void showsRideAndAmountAfterFirstCoupon() throws Exception {
        login("13900013001");
        bind("KK0005");
        bind("KK0010");
        PayRechargeActivity activity = open(arrivedOrder(8));

        // With two codes bound, the one bound first is the one applied.
        assertEquals("KK0005", CouponManager.instance().targetCouponCode);
        assertEquals(" 5元代金券 ", text(activity, R.id.tx_coupon));
        // The 8 km order costs 20, and with 5 off, 15 is due.
        assertEquals("15", text(activity, R.id.tx_need_pay));
        assertEquals("20", text(activity, R.id.order_cost_num));
        assertEquals(activity.getString(R.string.ride_miles_price, "8"), text(activity, R.id.ride_miles_num));
        assertEquals("回龙观地铁站", text(activity, R.id.start_station));
        assertEquals("中关村地铁站", text(activity, R.id.end_station));
    }

    @Test
    public void payByAccountThenRate() throws Exception {
        login("13900013002");
        Order order = arrivedOrder(8);
        PayRechargeActivity activity = open(order);
        assertEquals("20", text(activity, R.id.tx_need_pay));

        // No coupon was bound for this login, so the account pays the whole 20 after the confirm
        // dialog.
        activity.findViewById(R.id.message_money_pay).performClick();
        activity.findViewById(R.id.btn_submit).performClick();
        ((SelectDialog) ShadowDialog.getLatestDialog()).confirm.performClick();

        // After account payment the rating screen opens and the server reports status 6.
        assertEquals(CommentDriverActivity.class.getName(), waitStarted(activity).getComponent().getClassName());
        assertEquals("6", status(order));
    }

    @Test
    public void alipayUnpaidShowsFailure() throws Exception {
        login("13900013003");
        Order order = arrivedOrder(8);
        PayRechargeActivity activity = open(order);

        activity.findViewById(R.id.layout_needalipay).performClick();
        // PayTask reports unpaid, so the screen shows a failure toast and starts nothing. The
        // status read back is 5, not the 6 seen after an account payment.
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return "支付失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("5", status(order));
    }

    @Test
    public void cashAfterConfirmThenRate() throws Exception {
        login("13900013004");
        Order order = arrivedOrder(8);
        PayRechargeActivity activity = open(order);

        // The right button offers cash; its confirm dialog names the amount due, 20, through the
        // crash_pay_title string.
        activity.getBtnRight().performClick();
        SelectDialog dialog = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.crash_pay_title, "20"), dialog.messageText.getText().toString());
        dialog.confirm.performClick();

        // Cash payment also leads to the rating screen, and the server then reports status 7.
        assertEquals(CommentDriverActivity.class.getName(), waitStarted(activity).getComponent().getClassName());
        assertEquals("7", status(order));
    }

    /** 代金券减金额不低于0，通乘券按券额封顶；应付0元时不再确认直接支付 */
    @Test
    public void couponArithmeticAndZeroAmountPaysWithoutConfirm() throws Exception {
        login("13900013005");
        bind("KK0010");
        bind("KKFREE");
        // KK0010 is bound first, so it is applied by default, and it leaves 0 due on this 2 km
        // order.
        Order order = arrivedOrder(2);
        PayRechargeActivity activity = open(order);
        assertEquals("0", text(activity, R.id.tx_need_pay));

        activity.findViewById(R.id.btn_select_coupon).performClick();
        // The picker itself is never built. The choice is written to CouponManager and handed back
        // through receiveResult, which is how the screen picks it up.
        Intent select = shadowOf(activity).getNextStartedActivity();
        CouponManager.instance().targetCouponCode = "KKFREE";
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, null);
        assertEquals("10", text(activity, R.id.tx_need_pay));
        assertEquals(" 通乘券 ", text(activity, R.id.tx_coupon));

        // Switching back to KK0010 makes 0 due again. Submitting then pays at once with no confirm
        // dialog, unlike payByAccountThenRate, and the status becomes 6.
        CouponManager.instance().targetCouponCode = "KK0010";
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, null);
        activity.findViewById(R.id.btn_submit).performClick();

        assertEquals(CommentDriverActivity.class.getName(), waitStarted(activity).getComponent().getClassName());
        assertEquals("6", status(order));
    }

    @Test
    public void alipayPaidOpensRating() throws Exception {
        login("13900013006");
        // setPaid(true) makes PayTask report success; it has to be set before the screen pays.
        PayTask.setPaid(true);
        PayRechargeActivity activity = open(arrivedOrder(8));

        activity.findViewById(R.id.layout_needalipay).performClick();
        activity.findViewById(R.id.btn_submit).performClick();

        assertEquals(CommentDriverActivity.class.getName(), waitStarted(activity).getComponent().getClassName());
        // After a successful Alipay payment the pay screen also finishes.
        assertTrue(activity.isFinishing());
    }
}
