/*
 * Owns one Volley request queue and is where ApiRequests are submitted. enqueueRequest takes the
 * cached Volley request from the ApiRequest, gives it a shared tag and a fixed retry policy, and
 * adds it to the queue. cancelAllRequest uses that tag to cancel every queued request that carries
 * it.
 */
package com.valrelia.client.app.common.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class NetworkManager implements INetworkManager {
    public static final String REQUEST_TAG = "EDJ_API_REQUEST_TAG";

    private RequestQueue mRequestQueue;

    public NetworkManager(Context ctx) {
        mRequestQueue = Volley.newRequestQueue(ctx);
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    @Override
    public void enqueueRequest(ApiRequest request) {
        JsonObjectRequest volleyRequest = request.getRequest();
        volleyRequest.setTag(REQUEST_TAG);
        // 20000 ms timeout, zero retries and a zero backoff multiplier: a request with no answer
        // within 20 seconds fails once and is not resent.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                0f));
        mRequestQueue.add(volleyRequest);
    }

    @Override
    public void cancelAllRequest() {
        mRequestQueue.cancelAll(REQUEST_TAG);
    }


}
