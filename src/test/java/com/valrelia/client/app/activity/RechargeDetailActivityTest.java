package com.valrelia.client.app.activity;

import static com.valrelia.client.app.AppTestSupport.arrivedOrder;
import static com.valrelia.client.app.AppTestSupport.login;
import static com.valrelia.client.app.AppTestSupport.useStubServer;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.manager.CustomerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 收费明细：起步价、里程费、合计按城市价格计算
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeDetailActivityTest {

    @After
    public void tearDown() {
        CustomerManager.instance().cityId = -1;
    }

    private static String text(RechargeDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBaseStepAndTotalFromCityPrice() throws Exception {
        useStubServer();
        login("13900013021");
        CustomerManager.instance().reqGetCityId(new LatLng(40.0709, 116.3363));
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return CustomerManager.instance().cityId == 1;
            }
        });

        Intent intent = new Intent().putExtra("currentOrder", arrivedOrder(8));
        final RechargeDetailActivity activity = Robolectric.buildActivity(RechargeDetailActivity.class, intent)
                .setup().get();
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return text(activity, R.id.tv_recharge_detail_sum_fee).length() > 0;
            }
        });

        assertEquals("起步价（10元/3km）", text(activity, R.id.tv_recharge_detail_start_desc));
        assertEquals("10元", text(activity, R.id.tv_recharge_detail_start_fee));
        assertEquals("里程费（2元/1km）", text(activity, R.id.tv_recharge_detail_permile_desc));
        assertEquals("10元", text(activity, R.id.tv_recharge_detail_permile_fee));
        assertEquals("合计", text(activity, R.id.tv_recharge_detail_sum_desc));
        assertEquals("20元", text(activity, R.id.tv_recharge_detail_sum_fee));
    }
}
