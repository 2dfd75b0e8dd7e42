/*
 * Walks the app from its launcher to the home screen under Robolectric, printing each screen's
 * visible texts and picture names. It starts the stub server, selects the server setting row,
 * fixes the location, then repeatedly idles the main looper, prints the current screen and builds
 * whichever activity that screen started next. On the guide screen it pages through and taps the
 * start button; it stops at the home screen.
 */
package com.valrelia.client.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.WelcomeActivity;
import com.valrelia.client.app.activity.system.GuideInterfaceActivity;
import com.valrelia.client.app.activity.system.ServerSettingActivity;
import com.valrelia.client.app.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app (README "Start the app"): the stub server, the app pointed at it on ServerSettingActivity
 * (the 开发 row), then the launcher followed screen by screen to home, printing what each screen shows.
 * Not part of `mvn test` (surefire runs *Test classes only); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        Activity setting = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        System.out.println("== ServerSettingActivity: " + shown(setting.getWindow().getDecorView()));
        // Must happen before WelcomeActivity is built, so every later screen talks to the stub
        // server.
        setting.findViewById(R.id.layout_serversetting_develop).performClick();
        System.out.println("   click 开发");
        // A fixed location for the location client; it is cleared again once home is reached so
        // later runs do not inherit it.
        LocationClient.setFix(new BDLocation(40.0709, 116.3363, "", "2015-06-01 08:00:00"));
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        while (true) {
            // Thirty steps of 100 ms move the looper clock three seconds per screen, letting timed
            // transitions fire, while the short sleeps give background threads time to answer.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + shown(screen.getWindow().getDecorView()));
            if (screen instanceof MainFragmentActivity) {
                LocationClient.clearFix();
                return;
            }
            if (screen instanceof GuideInterfaceActivity) {
                ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
                // Starts at 1 because the pager already shows the first page.
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page);
                    System.out.println("   swipe to page " + (page + 1) + ": " + shown(screen.findViewById(
                            R.id.guide_interface_layout)));
                }
                screen.findViewById(R.id.btn_start).performClick();
                System.out.println("   click 立即体验");
            }
            // If a screen starts no other activity, next is null and the loop ends with an
            // exception.
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    /** The texts and pictures of the visible views. */
    private static String shown(View view) {
        // Hidden or GONE views, and everything under them, add nothing.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // Empty or blank texts are dropped; for example "  OK " prints as "[OK] ".
            return text.length() > 0 ? "[" + text + "] " : "";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Names the drawable's resource when Robolectric knows where it came from, otherwise
            // just "picture".
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            return "<" + (res > 0 ? view.getResources().getResourceEntryName(res) : "picture") + "> ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
