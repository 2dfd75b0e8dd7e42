/*
 * Checks the My Orders screen. Ended orders load into a PincheListView a page at a time, the
 * footer row loads the next page, and pulling down reloads the first page. Tapping a row opens
 * OrderDetailActivity, and an account with no orders gets the empty view instead. Orders are
 * created and ended through server API calls before the activity starts, and openMyOrders waits
 * until either rows or the empty view appear. Rows are counted and read straight from the adapter,
 * skipping header and footer views, so rows that are off screen count too.
 */
package com.valrelia.client.app.fragment;

import static com.valrelia.client.app.AppTestSupport.arrivedOrder;
import static com.valrelia.client.app.AppTestSupport.call;
import static com.valrelia.client.app.AppTestSupport.login;
import static com.valrelia.client.app.AppTestSupport.useStubServer;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.order.OrderDetailActivity;
import com.valrelia.client.app.beans.order.HistoryOrder;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.view.PincheListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 我的订单：已结束的订单分页显示，下拉刷新、加载更多，无订单时显示空页面，点行看详情
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderFragmentTest {

    /** 一个取消了的订单 */
    private static void cancelledOrder() throws Exception {
        // Creates an order on route 1 at fixed coordinates and cancels it at once, so it shows
        // among the ended orders with cancelled status.
        String token = "token=" + CustomerManager.instance().getToken();
        long id = call("order/createOrder?" + token + "&routeId=1&longitude=116.3363&latitude=40.0709").getLong("orderId");
        call("order/cancelOrder?" + token + "&orderId=" + id);
    }

    /** 从主界面侧边菜单打开“我的订单”，等第一页回来 */
    private static MainFragmentActivity openMyOrders() throws Exception {
        final MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        home.findViewById(R.id.my_order).performClick();
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // Either outcome ends the wait: some rows for an account with orders, or the empty
                // background for one without.
                return rows(home) > 0 || home.findViewById(R.id.ll_history_bg).getVisibility() == View.VISIBLE;
            }
        });
        return home;
    }

    private static PincheListView list(MainFragmentActivity home) {
        return (PincheListView) home.findViewById(R.id.history_order_listview);
    }

    private static int rows(MainFragmentActivity home) {
        PincheListView list = list(home);
        // A missing list counts as zero, so the wait can poll before the fragment's view exists.
        // For example, an adapter count of 12 with one header and one footer gives 10 data rows.
        return list == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String cell(MainFragmentActivity home, int row, int id) {
        PincheListView list = list(home);
        // Header views come first in the adapter, so the data row index is shifted by their count.
        int position = row + list.getHeaderViewsCount();
        // A fresh row view is built with getView instead of reading an on-screen child, so rows
        // that are not laid out can be read too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void waitRows(final MainFragmentActivity home, final int count) throws Exception {
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return rows(home) == count;
            }
        });
    }

    private static void pullDown(PincheListView list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The move goes 3000 pixels down from the top before release, a gesture the list is
        // expected to treat as pull-to-refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 3000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 3000, 0));
    }

    @Test
    public void endedOrdersPagedRefreshedAndOpened() throws Exception {
        useStubServer();
        login("13900013031");
        // Ten cancelled orders plus one paid order make eleven ended orders, one more than the
        // first page shows.
        for (int i = 0; i < 10; i++) {
            cancelledOrder();
        }
        // The paid order is created last, and the test expects it in the first row.
        long paid = arrivedOrder(8).getId();
        call("order/payOrderOffline?token=" + CustomerManager.instance().getToken() + "&orderId=" + paid
                + "&longitude=116.3166&latitude=39.9838");
        MainFragmentActivity home = openMyOrders();

        // Only ten of the eleven ended orders show on the first page.
        assertEquals(10, rows(home));
        assertEquals("途安", cell(home, 0, R.id.brand_model));
        assertEquals("京A10001", cell(home, 0, R.id.car_no));
        // Only the date's length is checked: 19 characters, as in a yyyy-MM-dd HH:mm:ss stamp,
        // since the value depends on when the test runs.
        assertEquals(19, cell(home, 0, R.id.date).length());
        assertEquals("20", cell(home, 0, R.id.cost_num));
        assertEquals("已支付", cell(home, 0, R.id.status));
        assertEquals("已取消", cell(home, 1, R.id.status));

        PincheListView list = list(home);
        // The last adapter position is the load-more footer. Clicking it fetches the second page,
        // which brings the total to eleven rows.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitRows(home, 11);
        // Once no orders are left to load, the footer is removed.
        assertEquals(0, list(home).getFooterViewsCount());

        // One more cancelled order makes twelve in all. The refresh reloads only the first page,
        // so the count drops back to ten, with the new cancellation on top and the paid order
        // second.
        cancelledOrder();
        pullDown(list(home));
        waitRows(home, 10);
        assertEquals("已取消", cell(home, 0, R.id.status));
        assertEquals("20", cell(home, 1, R.id.cost_num));

        // The paid order now sits in data row 1, which is shifted past the headers to get its
        // adapter position.
        int position = 1 + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the whole HistoryOrder as a serializable extra, and its id
        // must match the paid order.
        assertEquals(paid, ((HistoryOrder) detail.getSerializableExtra("historyOrder")).getId().longValue());
    }

    @Test
    public void noOrdersShowsEmptyView() throws Exception {
        useStubServer();
        login("13900013032");
        MainFragmentActivity home = openMyOrders();

        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_history_bg).getVisibility());
        // The list is set to GONE while the empty view shows.
        assertEquals(View.GONE, list(home).getVisibility());
    }
}
