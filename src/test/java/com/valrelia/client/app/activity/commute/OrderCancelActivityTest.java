/*
 * Checks that OrderCancelActivity sends the text of the preset reason chosen. An order is created
 * on route 1 and accepted by a driver through server calls, and Gson turns the returned order JSON
 * into an Order bean for the screen's intent. After submitting, the order's cancelledReason read
 * back from the server must equal that preset text.
 */
package com.valrelia.client.app.activity.commute;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.Gson;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.manager.CustomerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 取消原因：选了预设原因就提交那条原因（自填原因见首页的取消订单）
 */
@RunWith(RobolectricTestRunner.class)
public class OrderCancelActivityTest {

    @Test
    public void presetReasonIsSent() throws Exception {
        AppTestSupport.useStubServer();
        AppTestSupport.login("13900012201");
        // The token is kept as a ready query fragment and appended to each call that needs the
        // login.
        String token = "&token=" + CustomerManager.instance().getToken();
        long id = AppTestSupport.call("order/createOrder?routeId=1&longitude=116.3363&latitude=40.0709" + token)
                .getLong("orderId");
        String order = AppTestSupport.call("driver/acceptOrder?orderId=" + id).getString("order");
        final OrderCancelActivity cancel = Robolectric.buildActivity(OrderCancelActivity.class,
                new Intent().putExtra("order", new Gson().fromJson(order, Order.class))).setup().get();

        cancel.findViewById(R.id.rb_cancel_reason2).performClick();
        // The screen finishes once the cancel request has gone through, which the wait below
        // watches for.
        cancel.getBtnRight().performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return cancel.isFinishing();
            }
        });
        assertEquals("行程有变，暂时不需要用车", AppTestSupport.call("order/getOrder?orderId=" + id + token)
                .getJSONObject("order").getString("cancelledReason"));
    }
}
