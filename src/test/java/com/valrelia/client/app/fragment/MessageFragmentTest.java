/*
 * Drives the message list screen under Robolectric against the server selected by useStubServer,
 * then checks the rendered rows, the started intents and the server's answers. The first test logs
 * in, opens the notice menu and waits for three rows. It then taps the third row and the second
 * row in turn, checking for each tap the row's unread dot, the intent it starts and the page built
 * from that intent. Finally it waits for the server's unread count to reach zero. The second test
 * reloads the list through a pause and resume, touches a row while the reload is pending, and
 * waits for the list to settle at three rows again.
 */
package com.valrelia.client.app.fragment;

import static com.valrelia.client.app.AppTestSupport.call;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.promotion.AnnoucementActivity;
import com.valrelia.client.app.activity.promotion.PromotionActivity;
import com.valrelia.client.app.manager.CustomerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * 我的消息：列表，点击标为已读、去掉红点，活动类消息（类型1-4）打开活动页，其余打开公告页
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void tapMarksReadAndOpensPromotionForActivityTypes() throws Exception {
        AppTestSupport.useStubServer();
        AppTestSupport.login("13900015020");
        final MainFragmentActivity main = AppTestSupport.openMenu(R.id.my_notice);
        final ListView list = (ListView) main.findViewById(R.id.list_message);
        // The list fills asynchronously, so rows are read only after the child count reaches
        // three. Reading getChildAt earlier could return null for the wanted index.
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return list.getChildCount() == 3;
            }
        });
        View promotion = list.getChildAt(2);
        assertEquals("拼车立减5元", ((TextView) promotion.findViewById(R.id.tv_msg_title)).getText().toString());
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.img_msg_dot).getVisibility());

        // The item id argument is given the same value as the position.
        list.performItemClick(promotion, 2, 2);
        // The same row view is checked right after the click, so the fragment has to update the
        // clicked view itself.
        assertEquals(View.INVISIBLE, promotion.findViewById(R.id.img_msg_dot).getVisibility());
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // intent started by the second tap.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("拼车立减5元", intent.getStringExtra("title"));
        assertEquals("http://127.0.0.1:8383/picture/message1.png", intent.getStringExtra("url"));
        // The promotion page is built from the captured intent, so it receives the title and url
        // extras checked above.
        Activity page = Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Calling the page's WebViewClient directly acts as the web content following a link. The
        // page is expected to answer with a dial intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4006000000"); // the page's phone link
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());

        list.performItemClick(list.getChildAt(1), 1, 1); // 服务公告（类型5）打开公告页
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AnnoucementActivity.class.getName(), intent.getComponent().getClassName());
        Activity announcement = Robolectric.buildActivity(AnnoucementActivity.class, intent).setup().get();
        assertEquals("服务公告", ((TextView) announcement.findViewById(R.id.tx_announcement_title)).getText().toString());
        assertEquals("2015-06-10 18:00:00",
                ((TextView) announcement.findViewById(R.id.tx_announcement_timestamp)).getText().toString());
        assertEquals("端午节期间线路照常运营",
                ((TextView) announcement.findViewById(R.id.tx_announcement_detail)).getText().toString());
        // Reading a message is also recorded on the server, so the unread count is polled through
        // the API until it drops to zero after both taps.
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() throws Exception {
                return call("message/getUnreadMessageCount?token=" + CustomerManager.instance().getToken())
                        .getInt("messageCount") == 0;
            }
        });
    }

    @Test
    public void touchAfterResumeBeforeTheReloadDoesNotCrash() throws Exception {
        AppTestSupport.useStubServer();
        AppTestSupport.login("13900015021");
        // The activity is built directly instead of through openMenu so the test keeps the
        // ActivityController it needs to pause and resume it.
        ActivityController<MainFragmentActivity> home = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        home.get().findViewById(R.id.my_notice).performClick();
        // Idling the main looper runs the work posted by the menu click, so the message fragment
        // is in place before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) home.get().findViewById(R.id.list_message);
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return list.getChildCount() == 3;
            }
        });
        // The row is taken before the reload, so its position still marks a visible item when the
        // touch arrives.
        View row = list.getChildAt(1);
        home.pause().resume(); // 重新加载列表，应答到来之前点一下列表
        // Only ACTION_DOWN is sent, 10 pixels inside the row's top-left corner, and it reaches the
        // list while its data may be in the middle of being replaced.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10, 0));
        // The test passes if no exception escapes and the reloaded list again settles at three
        // rows.
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return list.getChildCount() == 3;
            }
        });
    }
}
