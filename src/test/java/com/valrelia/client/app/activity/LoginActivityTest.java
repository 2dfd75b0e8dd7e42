/*
 * Tests the login screen opened on behalf of other screens, each test starting with the stub
 * server and no passenger in memory. One taps feedback in the home screen's More menu, expects
 * LoginActivity to be started, logs in there and waits until login finishes and home shows the
 * phone. The other taps the agreement link, builds the agreement page from the started intent and
 * checks its title, its loaded URL and that a tel link leads to the dialer.
 */
package com.valrelia.client.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.system.AgreementActivity;
import com.valrelia.client.app.fragment.LoginFragmentTest;
import com.valrelia.client.app.fragment.MoreFragment;
import com.valrelia.client.app.manager.CustomerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 需要登录的页面打开的登录页：登录后关掉自己回到原页面；协议链接打开协议页
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
        // Clears the in-memory passenger so each test starts logged out.
        CustomerManager.instance().clearMemeryPassenger();
    }

    @Test
    public void screenNeedingLoginOpensLoginAndComesBack() throws Exception {
        final MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        home.findViewById(R.id.more).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // The fragment switch is not immediate: this waits until MoreFragment is the
                // content and has a view before looking up the feedback button.
                return home.getContentFragment() instanceof MoreFragment && home.getContentFragment().getView() != null;
            }
        });
        home.getContentFragment().getView().findViewById(R.id.feedback).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The home activity stays alive beside the login screen, so its phone text can show the
        // login result.
        LoginFragmentTest.logIn(login.getWindow().getDecorView(), "13900010010");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return login.isFinishing()
                        && "13900010010".equals(((TextView) home.findViewById(R.id.tv_phone)).getText().toString());
            }
        });
        assertTrue(CustomerManager.instance().isCustomerLogin());
    }

    @Test
    public void agreementLinkOpensAgreementPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tx_read_agreement).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());

        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        assertEquals("用户协议", page.getTextTitle().getText().toString());
        String url = intent.getExtras().getString("agreement");
        assertTrue(url.startsWith("http"));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The WebView must load exactly the URL passed in the agreement extra.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Calls the page's WebViewClient directly, as if a tel link were tapped; the page must
        // turn it into a dial intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4006000000"); // the page's phone link
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
    }
}
