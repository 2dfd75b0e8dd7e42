/*
 * Fills an ApiRequest with the full URL and the common parameters the server expects, then signs
 * them. For GET the parameters become a query string; for every other method they are attached as
 * params.
 */
package com.valrelia.client.app.common.network;

import android.os.Build;
import android.text.TextUtils;

import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.UpgradeManager;
import com.valrelia.client.app.utils.EDJUtils;
import com.valrelia.client.app.utils.PhoneFunc;
import com.umeng.analytics.AnalyticsConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class BaseRequestFactory {

    /**
     * 为请求投入服务器需要的参数
     *
     * @param request
     */
    public static void configRequest(ApiRequest request,
                                     String api,
                                     Hashtable<String, Object> params) {
        // The host comes from the app config, so AppProxyFactory's proxy must return a non-null
        // IAppConfig before this runs.
        final String url = AppProxyFactory.getProxy().getAppConfig().getApiHostUrl() + api;

        // A caller's map is modified in place. Hashtable rejects null values, so a null device id,
        // token or channel makes put throw NullPointerException.
        if (params == null) {
            params = new Hashtable<>();
        }
        params.put("deviceId", PhoneFunc.getUdid());
        // Whole seconds, truncated: 12345678 ms becomes "12345".
        params.put("timestamp", "" + System.currentTimeMillis() / 1000);
        // Keeps only the text before the first hyphen, e.g. "3.2.1-beta" gives "3.2.1".
        params.put("appVersion", TextUtils.split(UpgradeManager.getAppVersion(), "-")[0]);
        params.put("osName", "android");
        params.put("osVersion", "android " + Build.VERSION.RELEASE);
        params.put("modelName", Build.MODEL);
        params.put("token",CustomerManager.instance().getToken());
        String channel = AnalyticsConfig.getChannel(EDJApp.getInstance());
        params.put("channel", channel);
        CustomerManager.instance().getCustomer();
        // The signature covers every parameter added so far and is added afterwards, so it is not
        // part of its own input; anything put after this line would be unsigned.
        final String sig = EDJUtils.toSortMD5(params);
        params.put("sign", sig);


        if (request.getMethod() == ApiRequest.Method.GET) {
            StringBuilder query = new StringBuilder();
            Enumeration<String> iterator = params.keys();
            while (iterator.hasMoreElements()) {
                String aKey = iterator.nextElement();
                Object aValue = params.get(aKey);
                try {
                    // Only values are URL-encoded, not keys. The key order follows Hashtable
                    // enumeration, not insertion order.
                    aValue = URLEncoder.encode(String.valueOf(aValue), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                query.append(aKey).append("=");
                query.append(aValue);
                // The separator goes only between pairs, so the query has no trailing ampersand.
                if (iterator.hasMoreElements()) {
                    query.append("&");
                }
            }
            request.setUrl(url + "?" + query.toString());
        } else {
            request.setUrl(url);
            request.setParams(params);
        }
    }

    public static String boolToInt(boolean v) {
        return String.valueOf(v ? 1 : 0);
    }
}
