/*
 * Covers the launcher's routing and the ad screen under Robolectric with the stub server. A
 * per-version first-run flag in preferences picks the route. On a first run the launcher finishes
 * into the guide, whose start button opens home. On later runs it shows the splash, fetches the ad
 * address into CustomerManager, and after one second opens home, or WelcomeActivity2 when an ad
 * address was already cached; that screen shows the image and opens home two seconds later. The
 * failure tests check that a failed ad request or ad image still leads to home exactly once.
 */
package com.valrelia.client.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valrelia.client.app.AppConfig;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.system.GuideInterfaceActivity;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.service.EDJSPreferences;
import com.valrelia.client.app.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
    }

    /** Marks this version as started before (false) or never started (true), as WelcomeActivity keeps it. */
    public static void setFirstRun(boolean first) {
        // The key joins a fixed prefix with the app version, so each version keeps its own flag.
        // commit writes it synchronously, so the activity built next reads the new value.
        EDJSPreferences.edit().putBoolean("com.valrelia.client.app.SP_IS_FIRST"
                + Util.getAppVersion(RuntimeEnvironment.getApplication()), first).commit();
    }

    @Test
    public void firstRunShowsTheGuideWhoseStartButtonOpensHome() {
        setFirstRun(true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideInterfaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        GuideInterfaceActivity guide = Robolectric.buildActivity(GuideInterfaceActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.guide_interface_layout);
        // The guide has three pages and a row of three dot images.
        assertEquals(3, pager.getAdapter().getCount());
        // For each page, the dot at that index must be the only one whose drawable resource
        // differs from the others. Comparing resource ids avoids naming either drawable.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            for (int dot = 0; dot < 3; dot++) {
                assertEquals(dot == page, dotRes(dots, dot) == dotRes(dots, page));
            }
        }
        CustomerManager.instance().setAd(null); // no ad cached (yet): home directly
        pager.findViewById(R.id.btn_start).performClick();
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // A second launcher after the guide neither starts anything nor finishes at once. This
        // shows the first run left the flag off, and the splash timer has not run yet.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    private static int dotRes(LinearLayout dots, int i) {
        // getCreatedFromResId is the resource id Robolectric recorded for the drawable the
        // ImageView holds.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void laterRunShowsTheSplashThenHomeAndCachesTheAd() throws Exception {
        setFirstRun(false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView splash = (ImageView) welcome.findViewById(R.id.img_splash);
        // The splash image comes from the start_page drawable.
        assertEquals(R.drawable.start_page, shadowOf(splash.getDrawable()).getCreatedFromResId());
        // The ad address is fetched in the background and stored through setAd.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return CustomerManager.instance().getAd() != null;
            }
        });
        // Even with the ad fetched, nothing starts until a second of looper time has passed.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Exactly one home intent is expected, so a second read of the started activities must be
        // empty.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void cachedAdIsShownThenHome() throws Exception {
        setFirstRun(false);
        // The server's ad address is cached before the launcher starts, as if an earlier run had
        // fetched it. The launcher then routes to the ad screen and passes that address as
        // loadUrl.
        final String ad = AppTestSupport.call("system/advertisement").getString("url");
        CustomerManager.instance().setAd(ad);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WelcomeActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(ad, next.getStringExtra("loadUrl"));
        assertTrue(welcome.isFinishing());

        // the launcher also fetched the ad for the next start: let that download end first, or the image loader
        // drops the ad screen's load of the same address as outdated
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !MemoryCacheUtils.findCachedBitmapsForImageUri(ad, ImageLoader.getInstance().getMemoryCache())
                        .isEmpty();
            }
        });
        // The ad screen is built from the very intent the launcher started.
        WelcomeActivity2 adScreen = Robolectric.buildActivity(WelcomeActivity2.class, next).setup().get();
        final ImageView image = (ImageView) adScreen.findViewById(R.id.img_splash);
        // The load counts as done once the image view holds a BitmapDrawable, that is, the
        // downloaded bitmap.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        // Two seconds after the ad is shown, the screen opens home and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(adScreen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(adScreen.isFinishing());
    }

    @Test
    public void failedAdRequestOpensHomeOnce() throws Exception {
        setFirstRun(false);
        AppConfig.saveContextMode(AppConfig.ContextMode.TEST.value()); // a server not reachable from here
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int i = 0; i < 50; i++) { // the request fails meanwhile
            // Fifty real sleeps of 20 ms, about one second, give the background request time to
            // fail. Each idle delivers any callback it posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Then one second of looper time covers the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // No second home intent: the failure path and the splash timer must not both start it.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void adThatFailsToLoadOpensHomeOnce() throws Exception {
        final WelcomeActivity2 adScreen = Robolectric.buildActivity(WelcomeActivity2.class,
                new Intent().putExtra("loadUrl", "http://127.0.0.1:1/ad.png")).setup().get(); // nothing listens there
        // The screen finishing marks that the failed image load has been handled.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return adScreen.isFinishing();
            }
        });
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(adScreen).getNextStartedActivity().getComponent().getClassName());
        // Letting the two-second display time pass afterwards must not start home a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(adScreen).getNextStartedActivity());
    }
}
