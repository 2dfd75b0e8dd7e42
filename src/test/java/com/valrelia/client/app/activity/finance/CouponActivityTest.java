/*
 * Tests the coupon picker opened from the pay screen, reusing the open, bind and text helpers from
 * PayRechargeActivityTest. Coupons are bound to the test login first, so the first bound coupon is
 * already applied when the pay screen opens. The picker is built from the intent the pay screen
 * started, and its outcome is handed back with receiveResult. The pay screen reads the chosen
 * coupon from CouponManager rather than from result data, which is null here, so CouponManager is
 * cleared after each test.
 */
package com.valrelia.client.app.activity.finance;

import static com.valrelia.client.app.AppTestSupport.arrivedOrder;
import static com.valrelia.client.app.AppTestSupport.login;
import static com.valrelia.client.app.AppTestSupport.useStubServer;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static com.valrelia.client.app.activity.finance.PayRechargeActivityTest.bind;
import static com.valrelia.client.app.activity.finance.PayRechargeActivityTest.open;
import static com.valrelia.client.app.activity.finance.PayRechargeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.Coupon;
import com.valrelia.client.app.manager.CouponManager;
import com.valrelia.client.app.view.PincheListView;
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
 * 支付时选择优惠券：点选、不使用、输入券码绑定后选用
 */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    /**
     * Both fields are set per test. select is the intent that opened the picker, and it is needed
     * to route the result back to pay.
     */
    private PayRechargeActivity pay;
    private Intent select;

    private CouponActivity openCoupons() throws Exception {
        pay.findViewById(R.id.btn_select_coupon).performClick();
        select = shadowOf(pay).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), select.getComponent().getClassName());
        return Robolectric.buildActivity(CouponActivity.class, select).setup().get();
    }

    /** 把选择结果交回支付页 */
    private void back(CouponActivity coupons) {
        assertTrue(coupons.isFinishing());
        // Only the result code is passed back; the choice itself travels through CouponManager's
        // shared state.
        shadowOf(pay).receiveResult(select, shadowOf(coupons).getResultCode(), null);
    }

    private static int position(CouponActivity coupons, String code) {
        // Returns the adapter position of the coupon with this code, or -1 when it is not listed.
        // Items that are not Coupon objects are skipped.
        ListAdapter adapter = ((PincheListView) coupons.findViewById(R.id.list_coupon)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Coupon && ((Coupon) item).getCode().equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private static void waitListed(final CouponActivity coupons, final String code) throws Exception {
        // Coupons load asynchronously, so tests wait for a code to appear before tapping it.
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return position(coupons, code) >= 0;
            }
        });
    }

    private static void tap(CouponActivity coupons, String code) {
        PincheListView list = (PincheListView) coupons.findViewById(R.id.list_coupon);
        int i = position(coupons, code);
        // performItemClick needs a row view, so the adapter makes one for that position rather
        // than taking it from the laid-out list.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    @Before
    public void setUp() throws Exception {
        useStubServer();
    }

    @After
    public void tearDown() {
        // CouponManager keeps the chosen coupon across tests; clearing it stops one test's choice
        // from reaching the next.
        CouponManager.instance().clear();
    }

    @Test
    public void pickOtherCouponThenNone() throws Exception {
        login("13900013011");
        bind("KK0005");
        bind("KK0010");
        pay = open(arrivedOrder(8));
        // The 8 km order costs 20, and the first bound coupon, KK0005, is applied by default: 20 -
        // 5 = 15.
        assertEquals("15", text(pay, R.id.tx_need_pay));

        CouponActivity coupons = openCoupons();
        waitListed(coupons, "KK0010");
        // The coupon already applied is expected to be absent from the picker's list.
        assertEquals(-1, position(coupons, "KK0005"));
        tap(coupons, "KK0010");
        back(coupons);
        // Switching to KK0010 gives 20 - 10 = 10.
        assertEquals("10", text(pay, R.id.tx_need_pay));
        assertEquals(" 10元代金券 ", text(pay, R.id.tx_coupon));

        coupons = openCoupons();
        // The right button chooses no coupon, so the full 20 is due.
        coupons.getBtnRight().performClick();
        back(coupons);
        assertEquals("20", text(pay, R.id.tx_need_pay));
        assertEquals(" 无优惠券 ", text(pay, R.id.tx_coupon));
    }

    @Test
    public void boundCodeIsListedAndApplied() throws Exception {
        login("13900013012");
        bind("KK0005");
        pay = open(arrivedOrder(8));
        CouponActivity coupons = openCoupons();

        ((EditText) coupons.findViewById(R.id.et_bind_coupon_code)).setText("KK0010");
        // A code entered in the picker is bound, and it shows up in the list once the server
        // accepts it.
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        waitListed(coupons, "KK0010");
        tap(coupons, "KK0010");
        back(coupons);

        assertEquals("10", text(pay, R.id.tx_need_pay));
    }

    @Test
    public void emptyOrUnknownCodeRefused() throws Exception {
        login("13900013013");
        bind("KK0005");
        pay = open(arrivedOrder(8));
        CouponActivity coupons = openCoupons();

        // An empty code is refused locally with a hint dialog.
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        SelectDialog hint = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("请输入优惠券号码", hint.hintMessageText.getText().toString());

        ((EditText) coupons.findViewById(R.id.et_bind_coupon_code)).setText("KK9999");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        // An unknown code gets the server's error as a toast; the picker stays open and the code
        // is not listed.
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return "优惠码不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(coupons.isFinishing());
        assertEquals(-1, position(coupons, "KK9999"));
    }
}
