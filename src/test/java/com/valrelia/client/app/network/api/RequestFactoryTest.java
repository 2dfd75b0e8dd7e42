/*
 * Checks the requests built by RequestFactory. It covers the host chosen by the saved context
 * mode, the common parameters and MD5 sign added to the URL, and a POST withdraw whose card number
 * and sign travel in the body. It also checks that cancelAllRequest keeps a queued request from
 * reaching its listener. send connects a request's success and error callbacks to a list and
 * enqueues it on the app's network manager. sign recomputes the expected signature from a Uri's
 * parameters, so the same check serves both URLs and bodies.
 */
package com.valrelia.client.app.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.valrelia.client.app.AppConfig;
import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.common.network.NetworkManager;
import com.valrelia.client.app.model.NativeClass;
import com.valrelia.client.app.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {

    @Test
    public void requestGoesToTheChosenHostWithCommonParamsAndSign() {
        // The rest of the test relies on Robolectric running with EDJApp as its application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof EDJApp);

        // Develop mode points requests at the local stub server address.
        AppConfig.saveContextMode(AppConfig.ContextMode.DEVELOP.value());
        Uri uri = Uri.parse(RequestFactory.system.creatPreloginRequest("13800000001").getUrl());
        assertEquals("http://127.0.0.1:8383/system/getVerifyCode", uri.getScheme() + "://" + uri.getAuthority()
                + uri.getPath());
        assertEquals("13800000001", uri.getQueryParameter("phone"));
        // These values depend on the device and the time, so only their presence is checked, apart
        // from channel.
        for (String key : new String[] {"deviceId", "timestamp", "appVersion", "osName", "osVersion",
                "modelName", "token", "channel"}) {
            assertTrue(key, uri.getQueryParameterNames().contains(key));
        }
        assertEquals("official", uri.getQueryParameter("channel"));
        // The sign must match one recomputed from the URL's own parameters; swapping in another
        // phone must change it, which shows that phone is part of the signed text.
        assertEquals(sign(uri, null), uri.getQueryParameter("sign"));
        assertNotEquals(sign(uri, "13800000002"), uri.getQueryParameter("sign"));

        // Online mode changes only the host; the path and the query follow as before.
        AppConfig.saveContextMode(AppConfig.ContextMode.ONLINE.value());
        ApiJsonRequest online = RequestFactory.system.creatPreloginRequest("13800000001");
        assertTrue(online.getUrl().startsWith("http://api.carpool.example/system/getVerifyCode?"));
    }

    @Test
    public void withdrawSendsTheCardInTheSignedBodyNotInTheUrl() throws Exception {
        AppTestSupport.useStubServer();
        AppTestSupport.login("13800000005");
        // The card number is the third argument and the amount is 100.
        ApiJsonRequest withdraw = RequestFactory.finance.creatWithdrawRequest("工商银行", "张三", "6222020200001234567", 100);
        assertEquals(ApiRequest.Method.POST, withdraw.getMethod());
        assertEquals("http://127.0.0.1:8383/finance/withdraw", withdraw.getUrl());
        // The POST params are rebuilt into a query-style Uri, so the same sign helper checks the
        // body as it checks a URL.
        Uri.Builder body = new Uri.Builder();
        for (Map.Entry<String, Object> e : withdraw.getParams().entrySet()) {
            body.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        Uri uri = body.build();
        // The card number is in the params, while the URL checked above carries no query.
        assertEquals("6222020200001234567", uri.getQueryParameter("cardno"));
        assertEquals(sign(uri, null), uri.getQueryParameter("sign"));

        // the server reads the body: the passenger is known by the token in it
        final List<Object> answers = send(withdraw);
        // The stub server rejects the withdrawal for insufficient balance, and the error arrives
        // through onRequestError as an EDJError.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return !answers.isEmpty();
            }
        });
        assertEquals("可提现余额不足", ((EDJError) answers.get(0)).getMessage());
    }

    @Test
    public void promotionQueryCarriesTheTargetType() {
        Uri uri = Uri.parse(RequestFactory.promotion.creatQueryPromotionRequest("2").getUrl());
        assertEquals("2", uri.getQueryParameter("targetType"));
    }

    @Test
    public void cancelAllRequestCancelsEnqueuedRequests() throws Exception {
        AppTestSupport.useStubServer();
        // The cast gives access to the Volley RequestQueue behind the network manager.
        NetworkManager manager = (NetworkManager) AppProxyFactory.getProxy().getNetworkManager();
        final AtomicInteger finished = new AtomicInteger();
        // Volley notifies finished listeners for cancelled requests too, so the count reaches 1
        // either way; answers then shows that no response was delivered.
        RequestQueue.RequestFinishedListener<Object> counter = new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                if (request.getUrl().contains("promotion/queryPromotion")) {
                    finished.incrementAndGet();
                }
            }
        };
        manager.getRequestQueue().addRequestFinishedListener(counter);
        List<Object> answers = send(RequestFactory.promotion.creatQueryPromotionRequest("1"));
        // Cancelled straight after it is enqueued, before a response can be delivered.
        manager.cancelAllRequest();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return finished.get() == 1;
            }
        });
        // Removed so that the listener does not outlive this test on the shared queue.
        manager.getRequestQueue().removeRequestFinishedListener(counter);
        assertTrue(answers.isEmpty());
    }

    /** Enqueues the request as the app does; its answers (data or error) are collected. */
    private static <T> List<Object> send(ApiRequest<T> request) {
        // Each delivered success or error is appended here; callers poll this list.
        final List<Object> answers = new ArrayList<Object>();
        request.setListener(new ApiRequest.ApiRequestListener<T>() {
            @Override
            public void onRequestSuccess(T response) {
                answers.add(response);
            }

            @Override
            public void onRequestError(EDJError error) {
                answers.add(error);
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
        return answers;
    }

    /** MD5 of the sorted key+value pairs and the hello-jni key, with phone replaced when given. */
    private static String sign(Uri uri, String phone) {
        // The sign itself is left out, and the keys are sorted so the result does not depend on
        // parameter order; channel=official and phone=13800000001 alone would give
        // "channelofficialphone13800000001" before the key is added.
        List<String> keys = new ArrayList<String>(uri.getQueryParameterNames());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = uri.getQueryParameter(key);
            // Key and value are joined with no separator; when phone is given, it replaces only
            // the phone value.
            sb.append(key).append(phone != null && key.equals("phone") ? phone : value);
        }
        // The string from NativeClass.signkey() is appended after all the pairs, then the whole
        // text is hashed with MD5.
        return MD5.md5(sb.append(NativeClass.signkey()).toString());
    }
}
