/*
 * Checks that switching the server mode from develop to online changes
 * AppConfig.currentContextMode, logs the passenger out and closes the setting screen. It also
 * checks that the home screen, which was already open, switches back to showing its login entry.
 */
package com.valrelia.client.app.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.valrelia.client.app.AppConfig;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.MainFragmentActivityTest;
import com.valrelia.client.app.manager.CustomerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingActivityTest {

    @Test
    public void switchingServerLogsOutAndTellsHome() throws Exception {
        AppTestSupport.useStubServer();
        AppTestSupport.login("13900009002");
        MainFragmentActivity home = MainFragmentActivityTest.launchHome();
        final View loginEntry = home.findViewById(R.id.rl_longIn);
        // While logged in, the home screen hides the login entry.
        assertEquals(View.GONE, loginEntry.getVisibility());

        ServerSettingActivity setting = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        View develop = setting.findViewById(R.id.layout_serversetting_develop);
        // The develop row's blue background marks it as the current mode after useStubServer.
        assertEquals(setting.getResources().getColor(R.color.blue), ((ColorDrawable) develop.getBackground()).getColor());
        setting.findViewById(R.id.layout_serversetting_online).performClick();
        // The click finishes the screen, switches the mode and logs out all at once, so the three
        // checks follow the click directly.
        assertTrue(setting.isFinishing());
        assertEquals(AppConfig.ContextMode.ONLINE, AppConfig.currentContextMode);
        assertFalse(CustomerManager.instance().isCustomerLogin());
        // The home screen updates asynchronously after the switch, so the test polls instead of
        // asserting right away.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return loginEntry.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, home.findViewById(R.id.rl_login).getVisibility());
    }
}
