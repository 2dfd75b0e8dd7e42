/*
 * Offers to re-place an earlier order with one tap. Building the manager shows a confirm dialog
 * straight away. Its right button sends a recreate request with the route, order and message from
 * ReCreateOrder plus the current location. When offline, a retry dialog reruns that step, and when
 * no location is known a toast appears instead. On success the new orderId goes to
 * MainFragmentActivity's onActivityResult, and the waiting indicator is toggled only when the
 * context is that activity.
 */
package com.valrelia.client.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Util;

import org.json.JSONObject;

/**
 * 一键叫人
 */
public class QuickOrderManager {


    Context context;

    /**
     * this(context) shows the dialog before reCreateOrder is assigned. This works because the
     * field is read only when the right button is tapped.
     */
    public QuickOrderManager(Context context, ReCreateOrder order) {
        this(context);
        reCreateOrder = order;
    }

    public QuickOrderManager(final Context context) {
        this.context = context;
        init();
    }

    ReCreateOrder reCreateOrder;

    private void init() {
        BaseManager baseManager = new BaseManager(context);
        String content = context.getString(R.string.reOrder_dailog_content);
        String cancel = context.getString(R.string.reOrder_left_text);
        String ok = context.getString(R.string.reOrder_right_text);
        // The left button does nothing in this class.
        baseManager.showDialog(null, content, cancel, ok, new BaseManager.IOnClickListener() {
            @Override
            public void onRightClick() {
                recreateCreateOrderRequest(reCreateOrder.routeId, reCreateOrder.orderId, reCreateOrder.message);
            }

            @Override
            public void onLeftClick() {
            }
        });
    }

    /**
     * The location is read before the network check, so each retry from the offline dialog reads
     * it again. Connectivity is checked before the location is checked for null.
     */
    private void recreateCreateOrderRequest(final int routeId, final long orderId, final String message) {
        LatLng point = null;
        if (LocationManager.getAddress() != null) {
            point = LocationManager.getAddress().getPoint();
        }
        boolean networkConnected = Util.isNetworkConnected(context);
        if (!networkConnected) {
            BaseManager bm = new BaseManager(context);
            bm.showDialog(null, context.getString(R.string.check_network),
                    context.getString(R.string.cancel),
                    context.getString(R.string.retry), new BaseManager.IOnClickListener() {
                        @Override
                        public void onRightClick() {
                            recreateCreateOrderRequest(routeId, orderId, message);
                        }

                        @Override
                        public void onLeftClick() {
                        }
                    });
            return;
        }
        if(point!=null) {
            // The indicator is shown only once a request will really be sent, and both callbacks
            // hide it.
            showWaiting();
            ApiJsonRequest apiRequet = RequestFactory.order.recreateCreateOrderRequest(routeId,orderId,point.longitude,point.latitude,message);
            apiRequet.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    hideWaiting();
                    if (response != null) {
                        // optString yields an empty string when the key is absent and turns a
                        // numeric id into text.
                        String orderId = response.optString("orderId");

                        // Calls the activity's onActivityResult directly with request code 4 and
                        // RESULT_OK, passing the new id and a reOrderStatus flag of true.
                        if (context instanceof MainFragmentActivity) {
                            Intent data = new Intent();
                            data.putExtra("orderId", orderId);
                            data.putExtra("reOrderStatus", true);
                            ((MainFragmentActivity) context).onActivityResult(4, Activity.RESULT_OK, data);//重置回地图页面状态
                        }
                    }
                }

                @Override
                public void onRequestError(EDJError error) {
                   hideWaiting();
                    Util.showEDJErro(context, error);
                }
            });
            AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequet);
        } else {
            AppInfo.showToast(context, "尚未获取到地理位置");
        }
    }


    /**
     * Plain holder the caller fills before the user taps the right button.
     */
    public static class ReCreateOrder {
        public long orderId;
        public int routeId;
        public String message;

    }

    /**
     * Has no effect unless the context is a MainFragmentActivity; hideWaiting works the same way.
     */
    public void showWaiting() {
        if (context instanceof MainFragmentActivity) {
            ((MainFragmentActivity) context).showWaiting();
        }
    }

    public void hideWaiting() {
        if (context instanceof MainFragmentActivity) {
            ((MainFragmentActivity) context).hideWaiting();
        }
    }
}
