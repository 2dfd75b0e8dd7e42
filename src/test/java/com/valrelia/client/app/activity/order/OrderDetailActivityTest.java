/*
 * Tests that the order detail screen, given a HistoryOrder extra, shows the ride, payment state
 * and cancel reason, and sends the user either to rating or to their existing rating. Each test
 * logs in with its own phone number and moves the order forward through server calls in
 * historyOrder. It then builds the activity with open and checks labels and visibility. Clicks are
 * checked through the Intent the activity starts, read from its Robolectric shadow rather than by
 * launching the next screen.
 */
package com.valrelia.client.app.activity.order;

import static com.valrelia.client.app.AppTestSupport.arrivedOrder;
import static com.valrelia.client.app.AppTestSupport.call;
import static com.valrelia.client.app.AppTestSupport.login;
import static com.valrelia.client.app.AppTestSupport.useStubServer;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.EvaluateDetailActivity;
import com.valrelia.client.app.activity.comment.CommentDriverActivity;
import com.valrelia.client.app.beans.order.HistoryOrder;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.manager.CustomerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/**
 * 订单详情：站点、时间、车、线路、支付状态；已取消的显示原因；去评价或看评价
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /** 乘客自己的订单，经过给出的操作（如 "order/payOrderOffline"）之后，如历史列表所给 */
    public static HistoryOrder historyOrder(long id, String... calls) throws Exception {
        // The query tail carries both the login token and the order id, so every call in the loop
        // and the final getOrder address the same order.
        String token = "token=" + CustomerManager.instance().getToken() + "&orderId=" + id;
        for (String path : calls) {
            // Joins with "&" when the path already has a query and "?" otherwise, so
            // "order/payOrderOffline?longitude=116.3&latitude=39.9" becomes
            // "...&latitude=39.9&token=...&orderId=<id>". Calls run in the given order, which is
            // why paying comes before commenting.
            call(path + (path.contains("?") ? "&" : "?") + token);
        }
        // The "order" field of the reply is JSON text; Gson maps it onto HistoryOrder, the shape
        // the screen expects in its "historyOrder" extra.
        return new Gson().fromJson(call("order/getOrder?" + token).getString("order"), HistoryOrder.class);
    }

    /**
     * Casts the view, so the id must name a TextView.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static OrderDetailActivity open(HistoryOrder order) throws Exception {
        Intent intent = new Intent().putExtra("historyOrder", order);
        // setup() runs the activity through create, start, resume and visible before any
        // assertion.
        final OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Fields are filled asynchronously; a non-empty type label is taken as the sign that the
        // screen has been bound.
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return text(activity, R.id.type).length() > 0;
            }
        });
        return activity;
    }

    @Test
    public void paidOrderShowsRideAndOpensRating() throws Exception {
        useStubServer();
        login("13900013041");
        HistoryOrder order = historyOrder(arrivedOrder(8).getId(), "order/payOrderOffline?longitude=116.3&latitude=39.9");
        OrderDetailActivity activity = open(order);

        assertEquals("回龙观地铁站", text(activity, R.id.start_station));
        assertEquals("中关村地铁站", text(activity, R.id.end_station));
        assertEquals("已现金", text(activity, R.id.type));
        assertEquals("大众-途安", text(activity, R.id.tv_carName));
        assertEquals("京A10001", text(activity, R.id.tv_carNo));
        assertEquals("回龙观地铁站 - 中关村地铁站", text(activity, R.id.tv_takeRoute));
        // The expected time keeps the first 16 characters and turns dashes into dots; for example
        // "2015-06-01 08:00:00" gives "2015.06.01 08:00".
        assertEquals(order.getAboardTime().substring(0, 16).replace('-', '.'), text(activity, R.id.tv_getup));
        assertEquals("8公里", text(activity, R.id.ride_miles_num));
        assertEquals("20", text(activity, R.id.order_cost_num));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.order_success).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_comment_detail).getVisibility());

        activity.findViewById(R.id.give_evaluate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentDriverActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(order.getId(), ((Order) rate.getSerializableExtra("currentOrder")).getId());
        // The rating screen also receives five cached rating labels.
        assertEquals(5, rate.getParcelableArrayListExtra("labelsCache").size());
    }

    @Test
    public void cancelledOrderShowsReason() throws Exception {
        useStubServer();
        login("13900013042");
        // A new order on route 1, with no ride taken, so it can still be cancelled.
        long id = call("order/createOrder?token=" + CustomerManager.instance().getToken()
                + "&routeId=1&longitude=116.3363&latitude=40.0709").getLong("orderId");
        // The reason is Chinese text in a query string, so it is URL-encoded as UTF-8 before the
        // call.
        OrderDetailActivity activity = open(historyOrder(id, "order/cancelOrder?reason=" + URLEncoder.encode("行程有变", "UTF-8")));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.order_fail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.order_success).getVisibility());
        assertEquals("订单已取消", text(activity, R.id.order_cancelled));
        assertEquals("取消原因：行程有变", text(activity, R.id.cancel_reason));
        assertEquals(View.GONE, activity.findViewById(R.id.give_evaluate).getVisibility());
    }

    @Test
    public void ratedOrderLinksToMyRating() throws Exception {
        useStubServer();
        login("13900013043");
        // The order is paid and then rated five stars; once a rating exists, the detail screen
        // hides the rate button and offers the rating link instead.
        HistoryOrder order = historyOrder(arrivedOrder(8).getId(), "order/payOrderOffline?longitude=116.3&latitude=39.9",
                "comment/commitDriverComment?star=5");
        OrderDetailActivity activity = open(order);

        assertEquals(View.GONE, activity.findViewById(R.id.give_evaluate).getVisibility());
        activity.findViewById(R.id.tv_comment_detail).performClick();
        Intent mine = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvaluateDetailActivity.class.getName(), mine.getComponent().getClassName());
        // The rating view reads the order from "order", not "currentOrder" as the rating screen
        // does.
        assertEquals(order.getId(), ((Order) mine.getSerializableExtra("order")).getId());
    }
}
