package com.valrelia.client.app.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.valrelia.client.app.AppConfig;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.model.NativeClass;
import com.valrelia.client.app.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {

    @Test
    public void requestGoesToTheChosenHostWithCommonParamsAndSign() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EDJApp);

        AppConfig.saveContextMode(AppConfig.ContextMode.DEVELOP.value());
        Uri uri = Uri.parse(RequestFactory.system.creatPreloginRequest("13800000001").getUrl());
        assertEquals("http://127.0.0.1:8383/system/getVerifyCode", uri.getScheme() + "://" + uri.getAuthority()
                + uri.getPath());
        assertEquals("13800000001", uri.getQueryParameter("phone"));
        for (String key : new String[] {"deviceId", "timestamp", "appVersion", "osName", "osVersion",
                "modelName", "token", "channel"}) {
            assertTrue(key, uri.getQueryParameterNames().contains(key));
        }
        assertEquals("official", uri.getQueryParameter("channel"));
        assertEquals(sign(uri, null), uri.getQueryParameter("sign"));
        assertNotEquals(sign(uri, "13800000002"), uri.getQueryParameter("sign"));

        AppConfig.saveContextMode(AppConfig.ContextMode.ONLINE.value());
        ApiJsonRequest online = RequestFactory.system.creatPreloginRequest("13800000001");
        assertTrue(online.getUrl().startsWith("http://api.carpool.example/system/getVerifyCode?"));
    }

    /** MD5 of the sorted key+value pairs and the hello-jni key, with phone replaced when given. */
    private static String sign(Uri uri, String phone) {
        List<String> keys = new ArrayList<String>(uri.getQueryParameterNames());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = uri.getQueryParameter(key);
            sb.append(key).append(phone != null && key.equals("phone") ? phone : value);
        }
        return MD5.md5(sb.append(NativeClass.signkey()).toString());
    }
}
