package com.valrelia.client.app;

import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.service.ReportPositionService;
import com.valrelia.client.app.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * Test helper: the stub API server, the app pointed at it through its own server setting, and
 * waiting on the main looper for the app's answers.
 */
public class AppTestSupport {

    private static StubServer sServer;

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Starts the stub server once and points the app at it as ServerSettingActivity does. */
    public static void useStubServer() throws Exception {
        // Retries a busy port once a second, giving up after about 600 tries, roughly ten minutes.
        // Once started, the server is reused by later calls.
        for (int tries = 0; sServer == null; tries++) {
            try {
                sServer = StubServer.start(StubServer.DEFAULT_PORT);
            } catch (BindException e) {
                // another test run on this machine holds the port: wait for it
                if (tries > 600) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        // DEVELOP is the server setting the stub answers to, the same choice as the 开发 row in
        // ServerSettingActivity.
        AppConfig.saveContextMode(AppConfig.ContextMode.DEVELOP.value());
        // bindService gets ReportPositionService's binder as on a device (Robolectric's default binder is null;
        // the service itself is not run here: ReportPositionServiceTest runs it)
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app,
                ReportPositionService.class), Robolectric.buildService(ReportPositionService.class).get().new ServiceBinder());
    }

    /** Stops the stub server, as when the network is lost; the next useStubServer starts a new one (fresh state). */
    public static void stopStubServer() {
        // Call only after useStubServer; sServer is null otherwise.
        sServer.stop();
        sServer = null;
    }

    /** Another app installed beside this one (signed by others): it holds none of this app's permissions. */
    public static Context otherApp() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Without installPackage, createPackageContext below cannot find the package.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        return RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0);
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    public static void waitFor(Condition condition) throws Exception {
        // The deadline is wall-clock time, so server threads get real time to answer between
        // looper runs.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the main-thread tasks that are due, which delivers the app's network callbacks.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Real sleep lets the stub server and the app's worker threads make progress.
            Thread.sleep(20);
        }
    }

    /** Calls the stub server directly, as the driver's app or the operator would; answers its data. */
    public static JSONObject call(String pathAndQuery) throws Exception {
        // Always the default port, which is the one useStubServer binds.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/"
                + pathAndQuery).openConnection();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read() gives -1 at end of stream, which stops this loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // Only the "data" object is returned. optJSONObject gives null when it is absent, so the
        // callers' getString then fails.
        return new JSONObject(out.toString("UTF-8")).optJSONObject("data");
    }

    /** Logs the phone in on the server and saves the token as the login screens do. */
    public static void login(String phone) throws Exception {
        // The stub answers the verify code directly, so the login needs no message.
        String code = call("system/getVerifyCode?phone=" + phone).getString("verifyCode");
        String token = call("system/login?phone=" + phone + "&verifyCode=" + code).getString("token");
        CustomerManager.instance().saveToken(token);
        CustomerManager.instance().savePhone(phone);
    }

    /** Starts the home screen and taps the side-menu item, as the user does. */
    public static MainFragmentActivity openMenu(int itemId) {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(itemId).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** An order of the logged-in passenger on route 1: accepted, aboard, arrived after the distance (status 5). */
    public static Order arrivedOrder(double distance) throws Exception {
        String token = "token=" + CustomerManager.instance().getToken();
        // Same position as the location fix in StartApp.
        String at = "&longitude=116.3363&latitude=40.0709";
        // The calls follow a ride in order: create, driver accepts, passenger boards, driver
        // arrives with the distance.
        long id = call("order/createOrder?" + token + "&routeId=1" + at).getLong("orderId");
        call("driver/acceptOrder?orderId=" + id);
        call("order/confirmAboard?" + token + "&orderId=" + id + at);
        call("driver/arriveOrder?orderId=" + id + "&distance=" + distance);
        // The order is read back through the same getOrder call and parsed into the app's Order
        // bean.
        return new Gson().fromJson(call("order/getOrder?" + token + "&orderId=" + id).getString("order"), Order.class);
    }

    /**
     * As waitFor, for screens with endless animations (the order radar): frames run only as the main
     * looper's clock moves, 20 ms a step, so idling ends. Pause the frames before such a screen starts.
     */
    public static void waitForFrames(Condition condition) throws Exception {
        // With frames paused, they run only as the looper clock moves. Plain idle() would never
        // end on an endless animation.
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the looper clock 20 ms, running the frames and tasks due within it.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Ends the waiting screen's prompt rotation (pool threads sleeping 10 s a turn) so later tests get the pool. */
    public static void endPromptRotation() {
        // Interrupting wakes these threads from their 10 s sleep so they end.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("ptlp")) {
                t.interrupt();
            }
        }
    }

    /** Creates ReportPositionService and hands its binder to bindService, as Android does; destroy it after. */
    public static ServiceController<ReportPositionService> reportService() {
        // Created but not bound or started; the caller must destroy it.
        ServiceController<ReportPositionService> service = Robolectric.buildService(ReportPositionService.class).create();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ReportPositionService.class),
                service.get().onBind(null));
        return service;
    }
}
