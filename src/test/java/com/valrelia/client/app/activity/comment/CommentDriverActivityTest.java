/*
 * Tests the driver rating screen against the stub server. openFromDetail logs in and makes an
 * arrived 8 km order that has been paid offline. It then opens the order's detail screen and taps
 * the rate button until the started intent carries the rating labels, and builds
 * CommentDriverActivity from that intent. Submissions go through the screen's right button, and
 * comment() then reads back what the server stored so the stars, words and labels can be checked.
 */
package com.valrelia.client.app.activity.comment;

import static com.valrelia.client.app.AppTestSupport.arrivedOrder;
import static com.valrelia.client.app.AppTestSupport.call;
import static com.valrelia.client.app.AppTestSupport.login;
import static com.valrelia.client.app.AppTestSupport.useStubServer;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static com.valrelia.client.app.activity.order.OrderDetailActivityTest.historyOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.order.OrderDetailActivity;
import com.valrelia.client.app.beans.order.HistoryOrder;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.view.SelectDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 评价车主：星级、标签、评语，提交规则
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDriverActivityTest {

    /**
     * Set by openFromDetail and read by comment() to look up the stored rating, so comment() only
     * works after openFromDetail.
     */
    private HistoryOrder order;

    /** 已支付未评价的订单，从订单详情的“评价”进入 */
    private CommentDriverActivity openFromDetail(String phone) throws Exception {
        login(phone);
        // The arrived order's id and the offline payment call go to historyOrder, which returns
        // the record the detail screen is opened with.
        order = historyOrder(arrivedOrder(8).getId(), "order/payOrderOffline?longitude=116.3&latitude=39.9");
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("historyOrder", order)).setup().get();
        // A one-element array lets the anonymous Condition pass the started intent back out, since
        // a captured local must stay effectively final.
        final Intent[] rate = new Intent[1];
        // 订单和评价标签都回来后，“评价”带着标签打开评价页
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // The tap is repeated on every poll because a tap made before the data arrives
                // gives no intent, or one with an empty label list.
                detail.findViewById(R.id.give_evaluate).performClick();
                rate[0] = shadowOf(detail).getNextStartedActivity();
                return rate[0] != null && rate[0].getParcelableArrayListExtra("labelsCache").size() > 0;
            }
        });
        return Robolectric.buildActivity(CommentDriverActivity.class, rate[0]).setup().get();
    }

    private static void tapLabel(CommentDriverActivity activity, String name) {
        // Labels sit in rows inside ll_labels, each row a group of TextViews. Every label whose
        // text equals name is clicked, so a duplicate label would be clicked twice.
        ViewGroup labels = (ViewGroup) activity.findViewById(R.id.ll_labels);
        for (int i = 0; i < labels.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) labels.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (((TextView) row.getChildAt(j)).getText().toString().equals(name)) {
                    row.getChildAt(j).performClick();
                }
            }
        }
    }

    private void waitSubmitted(final CommentDriverActivity activity) throws Exception {
        waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // Success shows as a toast, and the activity is then expected to be finishing.
                return "提交成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(activity.isFinishing());
    }

    private JSONObject comment() throws Exception {
        // Reads back the rating the server stored for this order, using the current login's token.
        return call("comment/getDriverComment?token=" + CustomerManager.instance().getToken() + "&orderId="
                + order.getId()).getJSONObject("comment");
    }

    @Before
    public void setUp() throws Exception {
        useStubServer();
    }

    @Test
    public void starsLabelsAndWordsSubmitted() throws Exception {
        CommentDriverActivity activity = openFromDetail("13900013051");
        assertEquals("张师傅", ((TextView) activity.findViewById(R.id.driver_name)).getText().toString());

        // Tapping the fourth star gives a rating of 4, as the stored star below confirms.
        activity.findViewById(R.id.iv_star4).performClick();
        tapLabel(activity, "准时");
        tapLabel(activity, "态度好");
        ((EditText) activity.findViewById(R.id.et_comment)).setText("车很干净");
        // The counter shows the comment's 4 characters against a limit of 50.
        assertEquals("4/50", ((TextView) activity.findViewById(R.id.tv_message_num)).getText().toString());
        // The right button submits, but a confirm dialog must be accepted before the request is
        // sent.
        activity.getBtnRight().performClick();
        ((SelectDialog) ShadowDialog.getLatestDialog()).confirm.performClick();
        waitSubmitted(activity);

        JSONObject comment = comment();
        assertEquals(4, comment.getInt("star"));
        assertEquals("车很干净", comment.getString("content"));
        // Labels are stored as one comma-joined string, in the order they were tapped.
        assertEquals("准时,态度好", comment.getString("label"));
    }

    /** 必须选星；低于3星又无评语无标签时先提示；有评语则直接提交 */
    @Test
    public void ratingRules() throws Exception {
        CommentDriverActivity activity = openFromDetail("13900013052");

        // Without a star, submitting is refused with a toast.
        activity.getBtnRight().performClick();
        assertEquals("请评价司机的星级", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_star2).performClick();
        activity.getBtnRight().performClick();
        SelectDialog hint = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("请告知我们您对本次服务不满意的原因以便我们尽快改正", hint.messageText.getText().toString());
        // Dismissing the hint leaves the screen open without submitting.
        hint.dismiss();
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_comment)).setText("迟到了");
        activity.getBtnRight().performClick();
        // With words given, no new SelectDialog becomes the latest dialog, so the low rating goes
        // straight to submission.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectDialog);
        waitSubmitted(activity);
        assertEquals(2, comment().getInt("star"));
    }
}
