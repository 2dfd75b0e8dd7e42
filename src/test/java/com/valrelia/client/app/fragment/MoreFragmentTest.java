/*
 * Exercises the More screen and the logout paths of the main activity. setUp selects the test
 * server and clears the in-memory passenger, so each test starts logged out. One test clears every
 * location source and expects the version check to show only a toast. Another logs in through the
 * login fragment, logs out through the confirm dialog, and checks both the side menu and the
 * server. The third revokes the token on the server first, then expects the app to drop its login
 * on startup and send a login-only menu item to the login fragment.
 */
package com.valrelia.client.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.baidu.location.LocationClient;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.view.SelectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 退出登录：确认后注销，菜单回到未登录；服务器答令牌失效（code 1）也同样退出；尚未定位时检查新版本只提示
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /**
     * Kept in a field so the anonymous Condition classes can read it, since it is assigned after
     * they are written.
     */
    private MainFragmentActivity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
        // Without this, a customer left over from an earlier test would still count as logged in.
        CustomerManager.instance().clearMemeryPassenger();
    }

    @Test
    public void checkVersionBeforeAnyLocationSaysSo() throws Exception {
        // The LocationClient position, the shared Address point and the LocationManager address
        // are all cleared, so the version check finds no earlier position.
        LocationClient.clearFix();
        Address.getInstance().setPoint(null);
        LocationManager.setAddress(null);
        AppTestSupport.openMenu(R.id.more).findViewById(R.id.check_new_version).performClick();
        assertEquals("尚未获取到地理位置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAfterConfirmShowsMenuLoggedOut() throws Exception {
        home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        LoginFragmentTest.logIn(LoginFragmentTest.openMenuItem(home, R.id.rl_longIn), "13900010030");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return home.findViewById(R.id.rl_login).getVisibility() == View.VISIBLE;
            }
        });
        // The token is captured before logout so the server can be asked about it afterwards.
        final String token = CustomerManager.instance().getToken();

        View page = LoginFragmentTest.openMenuItem(home, R.id.more);
        page.findViewById(R.id.logout).performClick();
        SelectDialog dialog = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出当前账号么", dialog.hintMessageText.getText().toString());
        dialog.confirm.performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return home.findViewById(R.id.rl_longIn).getVisibility() == View.VISIBLE;
            }
        });
        // Logout has to hide both the logged-in menu block and the logout button on the More page
        // that is already open.
        assertEquals(View.GONE, home.findViewById(R.id.rl_login).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.logout).getVisibility());
        assertFalse(CustomerManager.instance().isCustomerLogin());
        // 服务器上的令牌也已注销
        assertNull(AppTestSupport.call("passenger/getPassenger?token=" + token));
    }

    @Test
    public void tokenExpiredAnswerLogsOut() throws Exception {
        AppTestSupport.login("13900010031");
        // The token is revoked through the API only, so CustomerManager still holds it and the
        // app's first request on startup uses a token the server rejects.
        AppTestSupport.call("system/logout?token=" + CustomerManager.instance().getToken());
        // 首页启动时带令牌的请求得到 code 1
        home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !CustomerManager.instance().isCustomerLogin();
            }
        });
        // The coupon item is used as an entry that needs login; after the forced logout it has to
        // lead to LoginFragment.
        home.findViewById(R.id.coupon).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return home.getContentFragment() instanceof LoginFragment;
            }
        });
    }
}
