/*
 * Tests SMS code login from the home menu. setUp gives the app a location fix, clears the
 * in-memory passenger and builds a fresh home screen. openMenuItem clicks an item and waits for
 * its page, and requestCode fills the phone, waits for the countdown and reads the sent code back
 * from the server. logIn uses that code to submit the form. The tests cover the login item
 * returning home, a login-gated item opening its own page after login, and the form's own checks
 * followed by the server's rejection.
 */
package com.valrelia.client.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.manager.CustomerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 首页菜单里的短信验证码登录：登录项回首页，要登录的菜单项登录后打开该项；表单自己的检查和服务器的拒绝
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * Built fresh in setUp for each test.
     */
    private MainFragmentActivity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
        // The fix is set before the home screen is built, so login can send the current position.
        LocationClient.setFix(new BDLocation(40.0709, 116.3363, "回龙观", "2015-06-01 08:30:00"));
        // Clears the in-memory passenger so each test starts logged out.
        CustomerManager.instance().clearMemeryPassenger();
        home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        LocationClient.clearFix();
    }

    @Test
    public void loginItemLogsInAndGoesHome() throws Exception {
        // 个推给出 clientid 时还没登录，登录后才上传
        home.sendBroadcast(new Intent("com.igexin.sdk.action.valrelia").putExtra("action", 10002)
                .putExtra("clientid", "cid13900010001"));
        View form = openMenuItem(home, R.id.rl_longIn);
        Button getCode = (Button) form.findViewById(R.id.btn_get_verifycode);
        ((TextView) form.findViewById(R.id.edt_phone)).setText("1390001000");
        // A ten-digit number keeps the get-code button disabled.
        assertFalse(getCode.isEnabled());

        logIn(form, "13900010001");
        // Right after the code is requested, the button shows the countdown text followed by 59.
        assertEquals(home.getString(R.string.getting_verifycode) + 59, getCode.getText().toString());
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return home.getContentFragment() instanceof PassengerOrderFragment
                        && "13900010001".equals(text(home.findViewById(R.id.tv_phone)));
            }
        });
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_longIn).getVisibility());
        // The clientid received before login is stored only after login succeeds.
        assertEquals("cid13900010001", home.getSharedPreferences("push_manager_cache", Context.MODE_PRIVATE)
                .getString("push_token_cached_key", ""));
        // 登录带上了当前位置：服务器按位置给新乘客定了城市
        assertEquals("1", AppTestSupport.call("passenger/getPassenger?token=" + CustomerManager.instance().getToken())
                .getJSONObject("passenger").getString("cityId"));
    }

    @Test
    public void gatedItemOpensItsScreenAfterLogin() throws Exception {
        // Clicking a gated item shows the login form first; logging in then opens the item's own
        // page.
        logIn(openMenuItem(home, R.id.ll_feedback), "13900010002");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return home.getContentFragment() instanceof FeedbackFragment;
            }
        });
        assertTrue(CustomerManager.instance().isCustomerLogin());
    }

    @Test
    public void badPhoneBadCodeUntickedAgreementAndWrongCode() throws Exception {
        View form = openMenuItem(home, R.id.rl_longIn);
        TextView phone = (TextView) form.findViewById(R.id.edt_phone);
        TextView code = (TextView) form.findViewById(R.id.edt_verifycode);
        View login = form.findViewById(R.id.btn_login);
        // Checks run in order, phone then code then agreement, so each step fixes the earlier
        // field and breaks the next: ten-digit phone, three-digit code, then the agreement
        // unticked.
        phone.setText("1390001000");
        code.setText("1234");
        login.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        phone.setText("13900010003");
        code.setText("123");
        login.performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.agreement_check).performClick();
        code.setText("1234");
        login.performClick();
        assertEquals("请选择同意并遵守协议", ShadowToast.getTextOfLatestToast());
        // Ticks the agreement again so that only the wrong code fails the next attempt.
        form.findViewById(R.id.agreement_check).performClick();

        String sent = requestCode(form, "13900010003");
        // A wrong code is made by adding 1 modulo 10000 and padding to four digits, so "0420"
        // becomes "0421" and "9999" becomes "0000"; this always differs from a four-digit sent
        // code.
        code.setText(String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
        login.performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(CustomerManager.instance().isCustomerLogin());
    }

    /** 点菜单项，等内容区换成它的页面，答该页面的视图 */
    static View openMenuItem(final MainFragmentActivity home, int itemId) throws Exception {
        home.findViewById(itemId).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // The content fragment's view exists only once the new page has been created.
                return home.getContentFragment().getView() != null;
            }
        });
        return home.getContentFragment().getView();
    }

    /** 输入手机号点“获取验证码”，答短信收到的验证码（应用只提示已发送，不显示验证码） */
    public static String requestCode(View form, String phone) throws Exception {
        final Button getCode = (Button) form.findViewById(R.id.btn_get_verifycode);
        final String counting = form.getContext().getString(R.string.getting_verifycode);
        ((TextView) form.findViewById(R.id.edt_phone)).setText(phone);
        // The phone must be valid, or the button stays disabled and the click does nothing.
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return getCode.getText().toString().startsWith(counting);
            }
        });
        assertFalse(getCode.isEnabled());
        assertEquals("验证码已发送，请查收", ShadowToast.getTextOfLatestToast());
        // The app only confirms that the code was sent, so the code is read from the server's
        // sms/lastCode.
        return AppTestSupport.call("sms/lastCode?phone=" + phone).getString("verifyCode");
    }

    /** 登录表单上获取验证码、填入、点登录 */
    public static void logIn(View form, String phone) throws Exception {
        // The code must be requested before login, since the server checks it against the last
        // code it sent.
        String code = requestCode(form, phone);
        ((TextView) form.findViewById(R.id.edt_verifycode)).setText(code);
        form.findViewById(R.id.btn_login).performClick();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
