/*
 * Tests the version section of the More screen: the version number shown, the "already newest"
 * answer, and the full upgrade path. That path runs from a newer published version through the
 * update dialog and the download service to the install intent and the completion notification.
 * setUp sets a location, opens More, and then consumes the service start from the version check
 * the home screen runs on its own, so each test sees only the starts it causes. tearDown clears
 * the location, publishes an old latest version on the server and resets
 * AppInfo.isAppVersionNewest, because both are global and would carry over into other tests.
 */
package com.valrelia.client.app.fragment;

import static com.valrelia.client.app.AppTestSupport.call;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.manager.UpgradeManager;
import com.valrelia.client.app.service.EDJService;
import com.valrelia.client.app.view.SelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * 更多：版本号，检查新版本，下载新版本安装包并安装
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentVersionTest {

    private Application app;
    private MainFragmentActivity main;

    /** 等到应用启动下一个服务（或页面） */
    private Intent next(final boolean service) throws Exception {
        // Takes one started service or activity from the application's shadow, waiting until one
        // has been recorded. The one-element array lets the anonymous Condition pass the found
        // intent back out. Each call consumes exactly one intent, so callers have to read the
        // intents in the order the app starts them.
        final Intent[] next = new Intent[1];
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                next[0] = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.useStubServer();
        LocationClient.setFix(new BDLocation(40.0709, 116.3363, "回龙观地铁站", "2015-06-01 08:30:00"));
        main = AppTestSupport.openMenu(R.id.more);
        // If this start were not consumed, the first next(true) inside a test would return the
        // automatic check instead of the one its click causes.
        next(true); // 首页在第一次定位后自己检查一次版本
    }

    @After
    public void tearDown() throws Exception {
        LocationClient.clearFix();
        // Publishing an old latest version makes the next test begin with no newer version on the
        // server.
        call("operator/publishVersion?latestVersion=1.0.0");
        AppInfo.isAppVersionNewest = true;
    }

    @Test
    public void checkSaysNewestWhenNoNewerVersion() throws Exception {
        assertEquals("2.1.0", ((TextView) main.findViewById(R.id.version_no)).getText().toString());
        // The flag is set to false first, so the later assertTrue proves the check itself set it
        // back.
        AppInfo.isAppVersionNewest = false;
        main.findViewById(R.id.check_new_version).performClick();
        // When there is no newer version, the check ends by starting the service with
        // ACTION_CLEAR_CACHE.
        assertEquals(UpgradeManager.ACTION_CLEAR_CACHE, next(true).getAction());
        assertTrue(AppInfo.isAppVersionNewest);
        assertEquals("已经是最新版本", ((TextView) main.findViewById(R.id.tv_version_detail)).getText().toString());
    }

    @Test
    public void updateNowDownloadsThePackageAndInstallsIt() throws Exception {
        call("operator/publishVersion?latestVersion=2.2.0");
        main.findViewById(R.id.check_new_version).performClick();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                // The title has to match the published 2.2.0; being any SelectDialog is not
                // enough.
                return ShadowDialog.getLatestDialog() instanceof SelectDialog && ((SelectDialog) ShadowDialog
                        .getLatestDialog()).titleText.getText().toString().equals("发现新版本V2.2.0");
            }
        });
        ((SelectDialog) ShadowDialog.getLatestDialog()).confirm.performClick();

        Intent download = next(true);
        assertEquals(UpgradeManager.ACTION_SHOW_DOWNLOAD, download.getAction());
        // Robolectric only records service starts, so the download intent is run by hand in a
        // built EDJService, with start flags 0 and start id 1.
        Robolectric.buildService(EDJService.class, download).create().startCommand(0, 1);
        Intent install = next(false);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install intent points to must hold the whole package, here 64 * 1024 =
        // 65536 bytes.
        assertEquals(64 * 1024, new File(install.getData().getPath()).length());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found under the R.string.app_name id. Its RemoteViews are inflated
        // into a spare FrameLayout so the text can be read.
        View done = shadowOf(nm).getNotification(R.string.app_name).contentView.apply(app, new FrameLayout(app));
        assertEquals("下载完成，点击安装", ((TextView) done.findViewById(R.id.update_id_tvDescription)).getText().toString());
    }
}
