package com.valrelia.client.app.manager;

import static com.valrelia.client.app.AppTestSupport.call;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.promotion.PromotionActivity;
import com.valrelia.client.app.view.niftydialog.NiftyDialogBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 登录后启动首页：未读消息数显示为菜单上的红点；未读的弹窗消息弹出，点开即已读并打开活动页
 */
@RunWith(RobolectricTestRunner.class)
public class MessageWindowHelperTest {

    private ActivityController<MainFragmentActivity> main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
    }

    private void start(String phone) throws Exception {
        AppTestSupport.login(phone);
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
    }

    /**
     * Compares exact visibility values: the menu dot hides as INVISIBLE, but the title-bar dot
     * hides as GONE.
     */
    private void waitForDots(final int menu, final int titleBar) throws Exception {
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return main.get().findViewById(R.id.my_notice_unread_icon).getVisibility() == menu
                        && main.get().findViewById(R.id.msg_dot).getVisibility() == titleBar;
            }
        });
    }

    /**
     * Gives the first NiftyDialogBuilder that is still showing. Gives null while none is up, so
     * callers wait for a non-null result.
     */
    private NiftyDialogBuilder popup() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NiftyDialogBuilder && dialog.isShowing()) {
                return (NiftyDialogBuilder) dialog;
            }
        }
        return null;
    }

    @Test
    public void unreadCountShowsAsDotsOnTheMenu() throws Exception {
        start("13900015040");
        waitForDots(View.VISIBLE, View.VISIBLE);

        // The messages are read on the server directly, not through the app, so the screen only
        // learns of it when it fetches the count again.
        call("message/readMessage?messageId=1&token=" + CustomerManager.instance().getToken());
        call("message/readMessage?messageId=2&token=" + CustomerManager.instance().getToken());
        // Pause and resume make the activity fetch the unread count again. Without this, the dots
        // keep their start values.
        main.pause().resume();
        waitForDots(View.INVISIBLE, View.GONE);
    }

    @Test
    public void unreadPopupShowsAtStartAndOpensItsPage() throws Exception {
        start("13900015030");
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return popup() != null;
            }
        });
        assertEquals("拼车立减5元", ((TextView) popup().findViewById(R.id.tv_title)).getText().toString());

        ((View) popup().findViewById(R.id.img_adView).getParent()).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8383/picture/message1.png", intent.getStringExtra("url"));
        // The read is reported to the server asynchronously, so the count is polled until one
        // unread message is left.
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() throws Exception {
                return call("message/getUnreadMessageCount?token=" + CustomerManager.instance().getToken())
                        .getInt("messageCount") == 1;
            }
        });
    }
}
