/*
 * Checks the fare breakdown screen reached from the pay screen. After the city is resolved from a
 * position, the pay screen for a 13.4 km arrived order asks 31. Tapping the detail link starts
 * RechargeDetailActivity, whose start fee and mileage fee lines add up to that same 31. The city
 * id lives on the shared CustomerManager, so it is reset after the test.
 */
package com.valrelia.client.app.activity;

import static com.valrelia.client.app.AppTestSupport.arrivedOrder;
import static com.valrelia.client.app.AppTestSupport.login;
import static com.valrelia.client.app.AppTestSupport.useStubServer;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.finance.PayRechargeActivity;
import com.valrelia.client.app.activity.finance.PayRechargeActivityTest;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.manager.CustomerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 收费明细：从支付页打开，起步价、里程费按城市价格计算，两者相加即支付页的金额
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeDetailActivityTest {

    @After
    public void tearDown() {
        // cityId is held by the CustomerManager singleton; putting -1 back keeps the resolved city
        // from carrying into later tests.
        CustomerManager.instance().cityId = -1;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openedFromPayScreenAddsUpToTheAmountAsked() throws Exception {
        useStubServer();
        login("13900013021");
        // The city is looked up from this position through the server. The wait holds until the
        // answer sets cityId to 1, the city the fees below are priced for.
        CustomerManager.instance().reqGetCityId(new LatLng(40.0709, 116.3363));
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return CustomerManager.instance().cityId == 1;
            }
        });

        // 13.4 km with 10 covering the first 3 km and 2 per further km: 10.4 km × 2 = 20.8,
        // expected on screen as 21, and 10 + 21 = 31.
        PayRechargeActivity pay = PayRechargeActivityTest.open(arrivedOrder(13.4));
        assertEquals("31", text(pay, R.id.order_cost_num));
        pay.findViewById(R.id.tv_pay_recharge_detail).performClick();
        Intent intent = shadowOf(pay).getNextStartedActivity();
        assertEquals(RechargeDetailActivity.class.getName(), intent.getComponent().getClassName());
        final RechargeDetailActivity activity = Robolectric.buildActivity(RechargeDetailActivity.class, intent)
                .setup().get();
        // The fee texts are filled in after an asynchronous load; a non-empty total marks the load
        // as done.
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return text(activity, R.id.tv_recharge_detail_sum_fee).length() > 0;
            }
        });

        assertEquals("起步价（10元/3km）", text(activity, R.id.tv_recharge_detail_start_desc));
        assertEquals("10元", text(activity, R.id.tv_recharge_detail_start_fee));
        assertEquals("里程费（2元/1km）", text(activity, R.id.tv_recharge_detail_permile_desc));
        assertEquals("21元", text(activity, R.id.tv_recharge_detail_permile_fee));
        assertEquals("合计", text(activity, R.id.tv_recharge_detail_sum_desc));
        assertEquals("31元", text(activity, R.id.tv_recharge_detail_sum_fee));
    }
}
