/*
 * Runs the home screen under Robolectric against the stub server. launchHome goes through the
 * launcher and splash the way a later run does, then builds the home activity from the intent the
 * launcher started; other test classes reuse it. The tests check that the report intervals from
 * the server reach CustomerManager, and that the drawer opens and closes. They also check that
 * each menu item puts its fragment into the content container, that some items send a logged-out
 * user to login, that back must be pressed twice to exit, and that a status broadcast from another
 * app starts nothing. Simulated time only moves through the main looper, which idle and slide push
 * forward.
 */
package com.valrelia.client.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.fragment.CouponFragment;
import com.valrelia.client.app.fragment.FeedbackFragment;
import com.valrelia.client.app.fragment.HelpFragment;
import com.valrelia.client.app.fragment.LoginFragment;
import com.valrelia.client.app.fragment.LookAllRoutesFragment;
import com.valrelia.client.app.fragment.MessageFragment;
import com.valrelia.client.app.fragment.MoreFragment;
import com.valrelia.client.app.fragment.MyOrderFragment;
import com.valrelia.client.app.fragment.PassengerOrderFragment;
import com.valrelia.client.app.fragment.RegisterKKDriverFragment;
import com.valrelia.client.app.manager.CustomerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
    }

    /** Launcher, splash (a second, in which it recovers the logged-in passenger), then home, as a later run. */
    public static MainFragmentActivity launchHome() throws Exception {
        // False sends the launcher down the splash path instead of the guide.
        WelcomeActivityTest.setFirstRun(false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final CustomerManager customer = CustomerManager.instance();
        // The splash recovers the saved passenger in the background. The check reads as not logged
        // in, or a passenger loaded whose phone matches the logged-in phone, because && binds
        // before ||. Waiting here keeps home from being built before the passenger is known.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !customer.isCustomerLogin() || customer.getPassenger() != null
                        && customer.getPhone().equals(customer.getPassenger().getPhone());
            }
        });
        // One second of looper time lets the splash delay run out, so the launcher starts home.
        idle(1000);
        Intent home = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every posted task due within that time,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the drawer's slide: nothing draws frames under Robolectric, so pump the scroll a frame would. */
    private static void slide(MainFragmentActivity home) {
        // Twenty steps of 50 ms pump one second of simulated time. computeScroll after each step
        // lets the drawer's scroller reach its end position.
        for (int i = 0; i < 20; i++) {
            idle(50);
            home.mDrawerLayout.computeScroll();
        }
    }

    private static Fragment content(MainFragmentActivity home) {
        // The fragment now in the content_body container, or null if none has been added.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_body);
    }

    @Test
    public void homeAppliesReportIntervalsAndMenuSwitchesEachItem() throws Exception {
        final CustomerManager customer = CustomerManager.instance();
        // All three start at -1 so the wait below can tell when the server's values have arrived.
        // Only the idle interval is polled; the other two are asserted once it changes.
        customer.mBeforeAboardTimeInterval = customer.mOnAboardTimeInterval = customer.mIdleTimeInterval = -1;
        AppTestSupport.login("13900009001");
        MainFragmentActivity home = launchHome();
        assertTrue(content(home) instanceof PassengerOrderFragment);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return customer.mIdleTimeInterval != -1;
            }
        });
        assertEquals(60, customer.mBeforeAboardTimeInterval);
        assertEquals(120, customer.mOnAboardTimeInterval);
        assertEquals(310, customer.mIdleTimeInterval);

        // The left button toggles the drawer: the first tap opens it and the second closes it,
        // with each slide run to the end before the check.
        home.findViewById(R.id.leftBtn).performClick();
        slide(home);
        assertTrue(home.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        home.findViewById(R.id.leftBtn).performClick();
        slide(home);
        assertFalse(home.mDrawerLayout.isDrawerOpen(Gravity.LEFT));

        // items and screens are parallel arrays. Choosing the menu item at index i must leave the
        // fragment at index i in the content area, ending with home_page bringing back
        // PassengerOrderFragment.
        int[] items = {R.id.coupon, R.id.my_order, R.id.my_notice, R.id.sign_up_kk_driver, R.id.look_all_routes,
                R.id.ll_feedback, R.id.more, R.id.help, R.id.home_page};
        Class<?>[] screens = {CouponFragment.class, MyOrderFragment.class, MessageFragment.class,
                RegisterKKDriverFragment.class, LookAllRoutesFragment.class, FeedbackFragment.class,
                MoreFragment.class, HelpFragment.class, PassengerOrderFragment.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer is reopened on each pass because choosing an item is expected to close
            // it, as the last assertion checks.
            home.findViewById(R.id.leftBtn).performClick();
            slide(home);
            home.findViewById(items[i]).performClick();
            slide(home);
            assertEquals(screens[i], content(home).getClass());
            assertFalse(home.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        }
    }

    @Test
    public void itemsNeedingLoginOpenTheLoginPageWhileLoggedOut() {
        // This test does not log in, so the items below are expected to meet a logged-out user.
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        for (int item : new int[] {R.id.coupon, R.id.my_order, R.id.my_notice, R.id.ll_feedback}) {
            // Each item that needs an account puts LoginFragment into the content area. more,
            // checked afterwards, opens its own screen without a login.
            home.findViewById(item).performClick();
            idle(100);
            assertEquals(LoginFragment.class, content(home).getClass());
        }
        home.findViewById(R.id.more).performClick();
        idle(100);
        assertEquals(MoreFragment.class, content(home).getClass());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesTheApp() {
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // The first back only shows the exit hint toast.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Idling the full three seconds lets the exit window lapse. The next back then counts as a
        // first press again, and the one after it, with no time passed, finishes the activity.
        idle(3000);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void otherAppsCannotOpenTheWaitingScreen() throws Exception {
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Order waiting = new Order();
        waiting.setStatus((short) 1);
        // A broadcast sent through AppTestSupport.otherApp(), as if from a different app, carries
        // an order; the home screen must start no activity in response.
        AppTestSupport.otherApp().sendBroadcast(new Intent("passenger_order_status_change").putExtra("passengerorder", waiting));
        // 100 ms of looper time delivers the broadcast before the check.
        idle(100);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
