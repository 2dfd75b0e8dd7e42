/*
 * Logs in from the home screen's menu, opens the personal-information page from the menu header,
 * and saves a name and sex against the stub server. A Latin name is rejected with a hint dialog. A
 * Chinese name updates the menu header and shows a toast, and the stored sex is then read back
 * from the server with the login token. Menu navigation and login reuse the helpers of
 * LoginFragmentTest.
 */
package com.valrelia.client.app.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.view.SelectDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 个人信息：菜单头进入，显示手机号；保存姓名（1-4个汉字）和性别，菜单头显示新姓名
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInformationFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
        // Gives the home screen a fix, so its location request succeeds during the test.
        LocationClient.setFix(new BDLocation(40.0709, 116.3363, "回龙观", "2015-06-01 08:30:00"));
        // Clears the passenger held in memory, so the menu starts in its logged-out state.
        CustomerManager.instance().clearMemeryPassenger();
    }

    @After
    public void tearDown() {
        LocationClient.clearFix();
    }

    @Test
    public void saveNameAndSexShowsNewNameInMenu() throws Exception {
        final MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Opens the login item from the menu and logs in with this phone.
        LoginFragmentTest.logIn(LoginFragmentTest.openMenuItem(home, R.id.rl_longIn), "13900010020");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                // The logged-in menu header must be visible before it can be opened below.
                return home.findViewById(R.id.rl_login).getVisibility() == View.VISIBLE;
            }
        });

        View page = LoginFragmentTest.openMenuItem(home, R.id.rl_login);
        assertEquals("您正使用13900010020手机号登录", LoginFragmentTest.text(page.findViewById(R.id.tv_personinfo_mobil)));
        TextView name = (TextView) page.findViewById(R.id.edit_name);
        // The save action is the content fragment's right button, read once the personal page is
        // shown.
        TextView save = home.getContentFragment().getRightButton();
        name.setText("Tom");
        save.performClick();
        // "Tom" breaks the name rule, so the latest dialog is the SelectDialog hint; it is
        // dismissed so it does not stay open for the valid save.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("姓名仅支持1-4个汉字", ((SelectDialog) hint).hintMessageText.getText().toString());
        hint.dismiss();

        name.setText("张小明");
        // The woman choice is stored by the server as sex 2, as the final assert checks.
        page.findViewById(R.id.radio_sex_woman).performClick();
        save.performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return "张小明".equals(LoginFragmentTest.text(home.findViewById(R.id.tv_username)));
            }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Reading the passenger back from the server shows that the save reached the server and
        // did not only change the screen.
        JSONObject saved = AppTestSupport.call("passenger/getPassenger?token=" + CustomerManager.instance().getToken())
                .getJSONObject("passenger");
        assertEquals(2, saved.getInt("sex"));
    }
}
