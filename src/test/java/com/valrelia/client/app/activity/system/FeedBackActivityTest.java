/*
 * Opens the feedback screen from the "more" menu, using the Intent that MainFragmentActivity
 * starts. It then checks that empty content is refused with a toast, that the character counter
 * follows the text, and that a successful send both finishes the activity and shows the thanks
 * toast.
 */
package com.valrelia.client.app.activity.system;

import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * “更多”里的意见反馈：计字数，空内容不提交，提交后致谢并关闭
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void sendingFeedbackFromMoreThanksAndCloses() throws Exception {
        AppTestSupport.useStubServer();
        AppTestSupport.login("13900015051");
        MainFragmentActivity main = AppTestSupport.openMenu(R.id.more);
        main.findViewById(R.id.feedback).performClick();
        // Robolectric does not launch the started activity, so the test builds it from this
        // Intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
        final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();

        feedback.getBtnRight().performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());

        ((TextView) feedback.findViewById(R.id.edit_feedback)).setText("希望增加线路");
        // The counter shows text length over the limit; "希望增加线路" has 6 characters, giving "6/100".
        assertEquals("6/100", ((TextView) feedback.findViewById(R.id.tx_txnumber)).getText().toString());
        feedback.getBtnRight().performClick();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                // Both checks sit in one condition because sending completes asynchronously, and
                // the test only passes once the screen is closing and the thanks toast has
                // appeared.
                return feedback.isFinishing() && "感谢您的宝贵意见".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
