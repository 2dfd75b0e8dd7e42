/*
 * Runs the passenger's create-order flow through one shared helper. It can first confirm an order
 * placed from far away, then posts the create request at the current location. It then fetches the
 * new order and, based on its status and the call type (route or single), opens
 * OrderStateActivity, finishes the activity, or offers a re-call. The singleton carries state
 * across these steps: the call type, the current Route, a flag recording whether a re-call has
 * succeeded, and a ModleTAG value set as each path ends. Once a re-call succeeds, no further
 * re-call is offered until onCreateOrder resets the flag.
 */
package com.valrelia.client.app.manager;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.OrderStateActivity;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.beans.route.Route;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.GISHelper;
import com.valrelia.client.app.utils.Util;

import org.json.JSONObject;

public class CreateOrderHelper {

    public static final String ORDER_BUNDLE_TAG = "order";
    public static final String RE_START_ORDER_TAG = "re_start_order";
    public static final String TAG = "CreateOrderHelper";
    public static final int RegisterCallback = 0x844;
    /**
     * The shared order manager that withoutIn5km uses to load the new order and its status.
     */
    private ShuttleOrderManager shuttleOrderManager = ShuttleOrderManager.instance();

    public CreateOrderType getCreateOrderType() {
        return createOrderType;
    }

    public void setCreateOrderType(CreateOrderType createOrderType) {
        this.createOrderType = createOrderType;
    }

    public ModleTAG getModleTAG() {
        return modleTAG;
    }

    public void setModleTAG(ModleTAG modleTAG) {
        this.modleTAG = modleTAG;
    }

    /**
     * Set to toast as each flow ends, and to none when a re-call dialog reports it is showing;
     * callers read it through getModleTAG.
     */
    private ModleTAG modleTAG = ModleTAG.none;
    /**
     * Created lazily by getInstance; as a public field it can also be read or replaced directly.
     */
    public static CreateOrderHelper instance;
    /**
     * True after a re-call succeeds; it blocks further re-call offers until onCreateOrder resets
     * it to false.
     */
    private boolean hasReCreateOrder = false;

    private CreateOrderType createOrderType = CreateOrderType.route;
    /**
     * withIn5km compares this route's driver count with an order's dispatched count; setRoute
     * replaces it.
     */
    private Route route = new Route();

    public static CreateOrderHelper getInstance() {
        if (instance == null) {
            instance = new CreateOrderHelper();
        }
        return instance;
    }

    private CreateOrderHelper() {
    }

    public static enum CreateOrderType {
        route, single;
    }

    public static enum ModleTAG {
        toast, dialog, none;
    }

    /**
     * 创建订单
     */
    public void onCreateOrder(final BaseActivity activity, final CreateOrderREQ req) {
        // The flags are reset right after the request is handed off, and also when reqCreateOrder
        // returns early for lack of a location.
        reqCreateOrder(activity, req);
        setHasReCreateOrder(false);
        setModleTAG(ModleTAG.toast);
    }


    /**
     * 单次点击创建订单入口位置
     */
    public void onSingleCreateOrder(final BaseActivity activity, final CreateOrderREQ req, CreateOrderHelper.Distance distance) {
        // Points are passed longitude first. A distance of 5 or more in GISHelper's units, such as
        // 7.2, asks for confirmation first, while 3.0 creates the order at once.
        double dis = GISHelper.getDistance(distance.longitude1, distance.latitude1, distance.longitude2, distance.latitude2);
        Log.e(TAG, "onSingleCreateOrder dis: " + dis);
        if (dis >= 5) {
            singleCreateOrder(activity, req, activity.getString(R.string.single_reOrder_dailog_content));
        } else {
            onCreateOrder(activity, req);
        }
    }

    private void singleCreateOrder(final BaseActivity activity, final CreateOrderHelper.CreateOrderREQ req, String title) {
        BaseManager baseManager = new BaseManager(activity);
        // Only the right button creates the order; the left one just lets BaseManager dismiss the
        // dialog.
        baseManager.showDialog("远程下单", title, activity.getString(R.string.reOrder_left_text),
                activity.getString(R.string.reOrder_right_text), new BaseManager.IOnClickListener() {
                    @Override
                    public void onRightClick() {
                        onCreateOrder(activity, req);
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });

    }

    /**
     * 创建订单
     */
    private void reqCreateOrder(final BaseActivity activity, final CreateOrderHelper.CreateOrderREQ req) {
        // A known address is required. The request carries its longitude and latitude along with
        // the route id and id from req.
        if (LocationManager.getAddress() == null) {
            AppInfo.showToast(activity, "尚未获取到地理位置");
            return;
        }
        activity.showWaiting();
        ApiJsonRequest apiRequest = RequestFactory.order.createCreateOrderRequest(req.routeId, req.id,
                LocationManager.getAddress().getLng(), LocationManager.getAddress().getLat());
        apiRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

            @Override
            public void onRequestSuccess(JSONObject response) {
                activity.hideWaiting();
                if (response == null) {
                    AppInfo.showToast(activity, "数据格式错误");
                } else {
                    // The returned id, together with the same route id, drives the status check in
                    // withoutIn5km.
                    String orderId = response.optString("orderId");
                    withoutIn5km(activity, Long.valueOf(orderId), req.routeId);
                }
            }

            @Override
            public void onRequestError(EDJError error) {
                activity.hideWaiting();
                activity.showEDJErro(error);
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    public boolean isHasReCreateOrder() {
        return hasReCreateOrder;
    }

    public void setHasReCreateOrder(boolean hasReCreateOrder) {
        this.hasReCreateOrder = hasReCreateOrder;
    }

    /**
     * 重新呼叫
     */
    private void reQreCreateOrder(final BaseActivity activity, final CreateOrderHelper.CreateOrderREQ req) {
        // Connectivity is checked before location, so an offline device gets the retry dialog even
        // without a position.
        LatLng point = null;
        if (LocationManager.getAddress() != null) {
            point = LocationManager.getAddress().getPoint();
        }
        if (!Util.isNetworkConnected(activity)) {
            BaseManager baseManager = new BaseManager(activity);
            baseManager.showDialog(null, activity.getString(R.string.check_network2),
                    activity.getString(R.string.cancel), activity.getString(R.string.retry), new BaseManager.IOnClickListener() {
                        @Override
                        public void onRightClick() {
                            // Retry calls this method again, re-reading the location and network
                            // state each time; cancel finishes the activity.
                            reQreCreateOrder(activity, req);
                        }

                        @Override
                        public void onLeftClick() {
                            activity.finish();
                        }
                    });
        } else if (point == null) {
            AppInfo.showToast(activity, "尚未获取到地理位置");
        } else {
            activity.showWaiting();
            // Unlike reqCreateOrder, this reads the point's longitude and latitude fields and
            // sends an empty string as the last argument.
            ApiJsonRequest apiRequet = RequestFactory.order.recreateCreateOrderRequest(req.routeId, req.id, point.longitude, point.latitude, "");
            apiRequet.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    activity.hideWaiting();
                    if (response == null) {
                        AppInfo.showToast(activity, "数据格式错误");
                    } else {
                        String orderId = response.optString("orderId");
                        // Set before navigating, so any later withIn5km or withoutIn5km call skips
                        // the re-call offer.
                        CreateOrderHelper.this.setHasReCreateOrder(true);

                        Log.e(TAG, "hasReCreateOrder: " + CreateOrderHelper.this.hasReCreateOrder + " | createOrderType: " + createOrderType + " | reOrderId: " + orderId);

                        activity.finish();
                        // Only the id is filled in, and OrderStateActivity receives this bare
                        // order.
                        final Order order = new Order();
                        order.setId(Long.valueOf(orderId));
                        goToOrderStateActivity(activity, order);
                    }

                }

                @Override
                public void onRequestError(EDJError error) {
                    activity.hideWaiting();
                    Util.showEDJErro(activity, error);
                }
            });

            AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequet);
        }


    }

    /**
     * 查询订单状态，无车接单时按呼叫类型决定是否重新呼叫
     */
    public void withoutIn5km(final BaseActivity activity, final long orderId, final int routeId) {

        shuttleOrderManager.getPassengerOrder(orderId, new BaseManager.DataChangedListener() {
            @Override
            public void hasData(Order order) {
                Short status = order.getStatus();

                Log.e(TAG, "withoutIn5km hasData()  status: " + status + " createOrderType: " + createOrderType);
                // With a no-driver status, the route type offers a re-call only if none has
                // succeeded yet, reusing this order's id and route id. The single type ends the
                // flow. Any other status opens the order state screen.
                if (Order.eOrderStatusNoDriverMatchType == status) {
                    switch (createOrderType) {
                        case route:
                            if (!hasReCreateOrder) {
                                CreateOrderREQ req = new CreateOrderREQ();
                                req.id = orderId;
                                req.routeId = routeId;
                                reCreateOrderSelector(activity, req, activity.getString(R.string.reOrder_dailog_content));
                            }
                            break;
                        case single:
                            setModleTAG(ModleTAG.toast);
                            activity.finish();
                            break;


                        default:
                            break;
                    }
                } else {
                    setModleTAG(ModleTAG.toast);
                    goToOrderStateActivity(activity, order);
                }
            }

            @Override
            public void noData() {
                // When no order comes back, it is only logged and the activity is left as it is.
                Log.e(TAG, "withoutIn5km noData() ");
            }
        });
    }

    /**
     * The order is passed as an extra under ORDER_BUNDLE_TAG, and then the calling activity is
     * finished.
     */
    private void goToOrderStateActivity(BaseActivity activity, Order order) {
        Intent intent = new Intent(activity, OrderStateActivity.class);
        intent.putExtra(ORDER_BUNDLE_TAG, order);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 5公里内有车走的流程
     */
    public void withIn5km(final BaseActivity activity, Order order) {
        Log.e(TAG, "withIn5km createOrderType  " + createOrderType + " ModleTAG:" + getModleTAG());
        // For the route type with no re-call yet, a re-call is offered only when the order and
        // both counts are non-null and fewer drivers were dispatched than the route has. For
        // example, 2 dispatched against a route count of 5 shows the dialog, while 5 against 5
        // finishes. Every other case sets toast and finishes the activity.
        switch (createOrderType) {
            case route:
                if (!hasReCreateOrder) {
                    if (order != null && order.getDispatchedCount() != null && route.getDriverCount() != null) {
                        int count = order.getDispatchedCount();
                        int routeCount = route.getDriverCount();
                        if (count < routeCount) {
                            CreateOrderREQ req = new CreateOrderREQ();
                            req.id = order.getId();
                            req.routeId = order.getRouteId();
                            reCreateOrderSelector(activity, req, activity.getString(R.string.reOrder_dailog_content));
                        } else {
                            setModleTAG(ModleTAG.toast);
                            activity.finish();
                        }
                    } else {
                        setModleTAG(ModleTAG.toast);
                        activity.finish();
                    }
                } else {
                    setModleTAG(ModleTAG.toast);
                    activity.finish();
                }
                break;
            case single:
                setModleTAG(ModleTAG.toast);
                activity.finish();
                break;
        }
    }

    /**
     * 重新呼叫环节
     */
    private void reCreateOrderSelector(final BaseActivity activity, final CreateOrderREQ req, String title) {
        BaseManager baseManager = new BaseManager(activity);
        // The tag becomes none when the dialog reports it is showing and toast otherwise. The
        // right button re-calls, and the left button finishes the activity.
        boolean shown = baseManager.showDialog("远程下单", title,
                activity.getString(R.string.reOrder_left_text), activity.getString(R.string.reOrder_right_text), new BaseManager.IOnClickListener() {
                    @Override
                    public void onRightClick() {
                        reQreCreateOrder(activity, req);
                    }

                    @Override
                    public void onLeftClick() {
                        activity.finish();
                    }
                });

        if (shown) {
            setModleTAG(ModleTAG.none);
        } else {
            setModleTAG(ModleTAG.toast);
        }
    }


    enum OrderTAG {
        CRATE_ORDER, RECREATE_ORDER;
    }

    public void pullCurrentOrder(long orderId) {
        // The interval is set on the shared manager before polling for this order starts.
        ShuttleOrderManager.instance().setTimeInterval(10000);
        ShuttleOrderManager.instance().pullPassengerOrder(orderId);
    }

    public void stopPullPassengerOrder() {
        ShuttleOrderManager.instance().stopPullPassengerOrder();
    }

    /**
     * Two points for onSingleCreateOrder, each given as longitude and latitude, in the order
     * passed to GISHelper.getDistance.
     */
    public static class Distance {
        public double longitude1;
        public double latitude1;
        public double longitude2;
        public double latitude2;
    }

    /**
     * Route id and order id for create and re-call requests; id is a boxed Long and stays null
     * unless set.
     */
    public static class CreateOrderREQ {
        public int routeId;
        public Long id;
    }

    public void showOrder(View v) {
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        // withIn5km reads its driver count from the route set here.
        this.route = route;
    }
}
