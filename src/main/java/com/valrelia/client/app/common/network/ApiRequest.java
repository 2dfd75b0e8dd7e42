/*
 * Wraps one Volley JSON request and turns the server's envelope into typed callbacks. getRequest
 * builds a VolleyJsonObjectRequest from method, URL and params once, sending the params as a
 * form-encoded body, and NetworkManager enqueues it. On a response, handleJsonResponse reads
 * "code": 0 hands "data" to the subclass's processJsonResponse and reports success, 1 signals
 * token expiry, and most other codes become EDJApiError; transport failures become
 * EDJNetworkError. Callbacks pass through notifySuccess and notifyError, which drop them after
 * cancel, and errors also pass a process-wide filter. Setters must run before getRequest, because
 * the built Volley request is cached.
 */
package com.valrelia.client.app.common.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.utils.Logger;
import com.valrelia.client.app.utils.NetLog;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request基类
 *
 */
public abstract class ApiRequest<T> {
    /**
     * Optional callback fired for server code 1, after the customer manager has been told the
     * token expired.
     */
    private ApiRequestTokenExpiredListener mApiRequestTokenExpiredListener = null;
    public static final String TAG = "ApiRequest";
    public enum Method {
        GET, POST
    }

    /**
     * Shared by every request; set by registerErrorFilter and consulted in notifyError to suppress
     * the errors it matches.
     */
    private static ApiRequestErrorFilter sErrorFilter;

    private Method mMethod;
    private String mUrl;
    private Map<String, Object> mParams;

    /**
     * Built on the first getRequest call and reused afterwards, so later setUrl, setParams or
     * setMethod calls do not affect a request already built.
     */
    JsonObjectRequest mRequest;
    private ApiRequestListener<T> mListener;

    /**
     * Set by cancel; once true, notifySuccess and notifyError deliver nothing.
     */
    private boolean mCanceled;

    public ApiRequest(Method method) {
        mMethod = method;
    }

    /**
     * Creates the filter through the class's no-argument constructor; an instantiation or access
     * failure is printed and leaves the previous filter in place, while a class that does not
     * implement ApiRequestErrorFilter throws ClassCastException.
     */
    public static void registerErrorFilter(Class cls) {
        try {
            sErrorFilter = (ApiRequestErrorFilter) cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public Method getMethod() {
        return mMethod;
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public void setParams(Map<String, Object> params) {
        mParams = params;
    }

    /**
     * 产生一个Volley的request对象，交给Volley框架去处理
     *
     * @return
     */
    JsonObjectRequest getRequest() {
        if (mRequest == null) {
            Response.Listener<JSONObject> listener = new VolleyListenerImpl();
            Response.ErrorListener errorListener = new VolleyErrorListenerImpl();
            // GET maps to Volley GET and every other value, which here means POST, maps to Volley
            // POST.
            int httpMethod = Request.Method.GET;
            if (getMethod() == Method.GET) {
                httpMethod = Request.Method.GET;
            } else {
                httpMethod = Request.Method.POST;
            }

            // Params go to the wrapper rather than into a JSON body; the wrapper's getBody encodes
            // them as a form.
            mRequest = new VolleyJsonObjectRequest(httpMethod, getUrl(), getParams(), listener, errorListener);
            // Responses are not stored in Volley's cache.
            mRequest.setShouldCache(false);
            Logger.d("make request:" + getMethod() + "," + mRequest.getOriginUrl());
            NetLog.saveNetLog(mRequest.getOriginUrl());
        }
        return mRequest;
    }

    /**
     * 协议到服务器端不做统一处理的方式
     */
    public class VolleyJsonObjectRequest extends JsonObjectRequest {
        private Map<String, Object> mParams;
        private Map<String, String> mHeaders;

        public VolleyJsonObjectRequest(int method, String url, Map<String, Object> params,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // Passing a null JSONObject means JsonObjectRequest has no JSON body of its own;
            // getBody below supplies the form body instead.
            super(method, url, (JSONObject) null, listener, errorListener);
            mParams = params;
        }

        public VolleyJsonObjectRequest(String url, Map<String, Object> params,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(url, null, listener, errorListener);
            mParams = params;
        }

        /**
         * 重写getBody（）方法，传参数
         */
        @Override
        public byte[] getBody() {
            // A null or empty map sends no body at all.
            if (mParams != null && mParams.size() > 0) {
                return encodeParameters(mParams, getParamsEncoding());
            }
            return null;
        }

        /**
         * get the content type of POST or PUT
         */
        @Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
        }

        /**
         * to put the string params into a body
         */
        private byte[] encodeParameters(Map<String, Object> params, String paramsEncoding) {
            // Writes each pair as URL-encoded key=value followed by '&', in the map's iteration
            // order; for example, {a:"x y", b:2} gives "a=x+y&b=2&".
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), paramsEncoding));
                    encodedParams.append('&');
                }
                return encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                // An unknown charset name becomes an unchecked exception that escapes getBody.
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
        }
    }

    public ApiRequestListener<T> getListener() {
        return mListener;
    }

    /**
     * Without a listener, results and errors are silently dropped.
     */
    public void setListener(ApiRequestListener<T> listener) {
        mListener = listener;
    }

    public ApiRequestTokenExpiredListener getApiRequestTokenExpiredListener() {
        return mApiRequestTokenExpiredListener;
    }

    public void setApiRequestTokenExpiredListener(ApiRequestTokenExpiredListener apiRequestTokenExpiredListener) {
        mApiRequestTokenExpiredListener = apiRequestTokenExpiredListener;
    }

    /**
     * 取消本次请求
     */
    public void cancel() {
        // Expects getRequest to have built the Volley request already. The flag is set first, so
        // any callback that still arrives is ignored by notifySuccess and notifyError.
        mCanceled = true;
        mRequest.cancel();
    }

    /**
     * 查询是否被取消
     *
     * @return
     */
    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * 处理收到的json返回结果
     *
     * @param response
     */
    private void handleJsonResponse(JSONObject response) {
        if (response != null) {
            // A missing or non-integer code reads as -19999. Example: {"code":0,"data":[...]}
            // passes the array to processJsonResponse, and {"code":3,"message":"bad"} becomes
            // EDJApiError(3,"bad").
            int errorCode = response.optInt("code", -19999);

            if (errorCode == 0) {
                // opt returns null when "data" is absent, so processJsonResponse must accept null:
                // ApiArrayRequest then returns an empty list and ApiObjectRequest returns null.
                T data = processJsonResponse(response.opt("data"));
                notifySuccess(data);
            } else if (errorCode == 1) {
                // Code 1 reaches only the token-expiry paths; the ApiRequestListener receives no
                // callback for it.
                CustomerManager.instance().notifyTokenExpired();
                if (mApiRequestTokenExpiredListener != null) {
                    mApiRequestTokenExpiredListener.onRequestTokenExpired();
                }
            } else if (errorCode != 19999) {
                String errorMessage = response.optString("message");
                EDJApiError apiError = new EDJApiError(errorCode, errorMessage);
                notifyError(apiError);
            }
        }
    }

    /**
     * Receives the "data" node, which may be null, a JSONObject or a JSONArray, and returns the
     * typed value passed to onRequestSuccess.
     */
    protected abstract T processJsonResponse(Object response);

    protected void notifyError(EDJError error) {
        if (!isCanceled() && getListener() != null) {
            // The listener gets the error when no filter is registered or when the filter declines
            // it.
            if (sErrorFilter == null || (sErrorFilter != null && !sErrorFilter.shouldFilterError(error))) {
                getListener().onRequestError(error);
                if (error != null) {
                    try {
                        boolean isApiError = error instanceof EDJApiError;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Success skips the error filter; only cancellation or a missing listener stops it.
     */
    protected void notifySuccess(T response) {
        if (!isCanceled() && getListener() != null) {
            getListener().onRequestSuccess(response);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiRequest");
        sb.append("{");
        sb.append(", mMethod=").append(mMethod);
        sb.append(", mUrl='").append(mUrl);
        sb.append("''}");
        return sb.toString();
    }

    public interface ApiRequestListener<T> {
        void onRequestSuccess(T response);

        void onRequestError(EDJError error);
    }

    public interface ApiRequestTokenExpiredListener {
        void onRequestTokenExpired();
    }

    public interface ApiRequestErrorFilter {
        boolean shouldFilterError(EDJError error);
    }

    private class VolleyListenerImpl implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            Logger.d("json response:" + response);
            NetLog.saveNetLog(!(response instanceof JSONObject) ? response.toString() : NBSJSONObjectInstrumentation.toString(response));
            handleJsonResponse(response);
        }
    }

    private class VolleyErrorListenerImpl implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            StringBuffer sb = new StringBuffer();
            // The HTTP error body is decoded as UTF-8 only for the debug log; the listener
            // receives the VolleyError wrapped in EDJNetworkError.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    sb.append(new String(error.networkResponse.data, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Logger.d("error:" + error + ",response:" + sb.toString());
            EDJNetworkError networkError = new EDJNetworkError(error);
            notifyError(networkError);
        }
    }
}
