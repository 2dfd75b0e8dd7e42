/*
 * Tests the feedback page opened from the menu. The title-bar right button reads "提交" and refuses
 * empty content with a toast. The counter tracks the typed length, and a successful send shows
 * thanks and then returns the content area to PassengerOrderFragment.
 */
package com.valrelia.client.app.fragment;

import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 菜单里的意见反馈：计字数，空内容不提交，提交后致谢并回到首页
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    @Test
    public void sendingFeedbackThanksTheUser() throws Exception {
        AppTestSupport.useStubServer();
        AppTestSupport.login("13900015050");
        final MainFragmentActivity main = AppTestSupport.openMenu(R.id.ll_feedback);
        // The submit button is the activity's title-bar right button, not a view inside the
        // fragment.
        TextView send = (TextView) main.findViewById(R.id.right_button);
        assertEquals("提交", send.getText().toString());

        send.performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());

        ((TextView) main.findViewById(R.id.edit_feedback)).setText("早上的车很准时");
        // "早上的车很准时" has 7 characters, so the counter reads "7/100".
        assertEquals("7/100", ((TextView) main.findViewById(R.id.tx_txnumber)).getText().toString());
        send.performClick();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return "感谢您的宝贵意见".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The switch back to the order page comes after the toast, so it is polled separately.
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return main.getContentFragment() instanceof PassengerOrderFragment;
            }
        });
    }
}
