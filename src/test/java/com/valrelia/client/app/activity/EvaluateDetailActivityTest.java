/*
 * Checks the my-evaluation screen end to end against the stub server. A logged-in passenger's
 * order on route 1 is made to arrive, is paid offline and rated with four stars and two label ids,
 * then opened in order details. Once the detail link shows, tapping it starts the evaluation
 * screen from the intent that details recorded, and the test waits for the comment text before
 * checking stars, labels and driver name.
 */
package com.valrelia.client.app.activity;

import static com.valrelia.client.app.AppTestSupport.arrivedOrder;
import static com.valrelia.client.app.AppTestSupport.login;
import static com.valrelia.client.app.AppTestSupport.useStubServer;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static com.valrelia.client.app.activity.order.OrderDetailActivityTest.historyOrder;
import static com.valrelia.client.app.activity.order.OrderDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.order.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 我的评价：我的星级、评语（无评语时的默认语）和标签
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateDetailActivityTest {

    @Test
    public void showsMyStarsDefaultWordsAndLabels() throws Exception {
        useStubServer();
        login("13900013061");
        // historyOrder takes the order id and the server calls for paying and commenting; the
        // comment call sends no words, so the screen must show its default sentence.
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra(
                "historyOrder", historyOrder(arrivedOrder(8).getId(), "order/payOrderOffline?longitude=116.3&latitude=39.9",
                        "comment/commitDriverComment?star=4&labelIds=1,4"))).setup().get();
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return detail.findViewById(R.id.tv_comment_detail).getVisibility() == View.VISIBLE;
            }
        });
        detail.findViewById(R.id.tv_comment_detail).performClick();
        final EvaluateDetailActivity activity = Robolectric.buildActivity(EvaluateDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return text(activity, R.id.tv_comment_detail).length() > 0;
            }
        });

        assertEquals("整体良好，继续努力！", text(activity, R.id.tv_comment_detail));
        // Four stars: the fourth star icon shows and the fifth stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_service4).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.icon_service5).getVisibility());
        // Label ids 1 and 4 appear in order in the first two label slots.
        assertEquals("准时", text(activity, R.id.tv_question1));
        assertEquals("态度好", text(activity, R.id.tv_question2));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_sub_question2).getVisibility());
        assertEquals("张师傅", text(activity, R.id.driver_name));
    }
}
