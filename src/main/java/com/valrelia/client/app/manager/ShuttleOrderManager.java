/*
 * Polls the server for order state and caches order ids for a process-wide manager that instance()
 * creates on its first call. pullPassengerOrder starts a daemon Timer that fetches one passenger
 * order at once and then every mTimeInterval milliseconds. Each fetched Order is broadcast with
 * the action PASSENGER_ORDER_STATUS_CHANGE under the PASSENGERORDER extra, limited to receivers
 * that hold AppConstant.BROADCAST_PERMISSION. Each kind of poll keeps a single Timer, which is
 * replaced on restart and cancelled by its stop method. Order ids are appended to a list stored in
 * ObjectCache under the key orderlist.
 */
package com.valrelia.client.app.manager;

import android.content.Intent;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.cache.ObjectCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShuttleOrderManager {

    private Timer timer_PassengerOrder;
    private Timer timer_pullCurrentDispatchOrder;
    /**
     * Read only when a passenger poll is scheduled, so setTimeInterval changes later polls and not
     * one already running.
     */
    private int mTimeInterval = 10 * 1000; // 10s
    /**
     * Intent extra keys; PASSENGERORDER carries the Order in each passenger broadcast.
     */
    public static final String CURRENTDISPATHORDER = "currentdispathorder";
    public static final String DRIVERORDER = "driverorder";
    public static final String PASSENGERORDER = "passengerorder";


    /**
     * Broadcast actions that receivers filter on.
     */
    public static final String CURRENTDISPATCHORDER_STATUS_CHANGE = "currentdispatchorder_status_change";  //中心单状态变化
    public static final String PASSENGER_ORDER_STATUS_CHANGE = "passenger_order_status_change";            //乘客单状态变化
    public static final String DRIVER_ORDER_STATUS_CHANGE = "driver_order_status_change";                  //车主单状态变化

    private static ShuttleOrderManager instance;

    /**
     * Order status codes, numbered 1 to 15 and then 30 to 32.
     */
    public static final int WAIT_MATCH_DRIVER = 1;
    public static final int WAIT_DRIVER_ACCEPT = 2;
    public static final int WAIT_PASSENGER_GETON = 3;
    public static final int PASSENGER_CONFIRM_GETON = 4;
    public static final int WAIT_PASSENGER_PAY = 5;
    public static final int PASSENGER_ONLINE_PAY = 6;
    public static final int PASSENGER_CONFIRM_FINISH = 7;
    public static final int PASSENGER_CANNOT_PAY = 8;
    public static final int NO_MATCH_DRIVER = 9;
    public static final int NO_DRIVER_ACCEPT = 10;
    public static final int PASSENGER_CANCEL_AT_MATCH = 11;
    public static final int PASSENGER_CANCEL_AT_ACCEPT = 12;
    public static final int PASSENGER_CANCEL_BEFORE_GETON = 13;
    public static final int DRIVER_CANCEL_BEFORE_GETON = 14;
    public static final int PASSENGER_GETON_TIMEOUT = 15;
    public static final int MANAGER_PROCESSING = 30;
    public static final int MANAGER_CONFIRM_INVALID = 31;
    public static final int MANAGER_CONFIRM_VALID = 32;


    public static ShuttleOrderManager instance(){
        if(null == instance){
            instance = new ShuttleOrderManager();
        }
        return instance;
    }

    public static void handlerPushOrder(String orderId, int status) {
    }

    //********************** 订单缓存Api *********************

    private static final String ORDERSTATUS_CACHE_PREFERENCE_NAME = "orderstatus_cache";

    /**
     * 将订单号Id加入缓存的订单列表
     */
    public void saveToOrderList(String id){
        // A missing cached list is treated as empty.
        List<String> list = getOrderList();
        if(null == list){
            list = new ArrayList<>();
        }
        // Ids are appended without a duplicate check, so saving the same id twice stores it twice.
        list.add(id);
        ObjectCache.setObject("orderlist", list);
    }

    /**
     * 获取当前缓存的订单列表
     */
    public List<String> getOrderList(){
        // Unchecked cast of whatever ObjectCache holds under orderlist; null when nothing is
        // stored, as saveToOrderList expects.
        return (List<String>) ObjectCache.getObject("orderlist");
    }

    //********************** 服务器拉取数据Api ********************

    public void stopPullCurrentDispatchOrder() {
        // Cancelling stops further runs, and a later pull creates a fresh Timer.
        if (timer_pullCurrentDispatchOrder != null) {
            timer_pullCurrentDispatchOrder.cancel();
        }
    }

    public void pullCurrentDispatchOrder() {
        if (timer_pullCurrentDispatchOrder != null) {
            timer_pullCurrentDispatchOrder.cancel();
        }
        timer_pullCurrentDispatchOrder = new Timer(true);
        timer_pullCurrentDispatchOrder.schedule(new TimerTask() {
            @Override
            public void run() {
            }

        }, 0, 10 * 1000);
    }

    public void stopPullPassengerOrder() {
        if (timer_PassengerOrder != null) {
            timer_PassengerOrder.cancel();
        }
    }

    /**
     * 拉取订单状态
     */
    public void pullPassengerOrder(final Long orderId) {
        // Only one passenger poll runs at a time: starting a new one cancels the previous timer. A
        // cancelled Timer cannot schedule again, so a new daemon Timer is created on every call.
        if (timer_PassengerOrder != null) {
            timer_PassengerOrder.cancel();
        }
        timer_PassengerOrder = new Timer(true);
        timer_PassengerOrder.schedule(new TimerTask() {
            @Override
            public void run() {
                getPassengerOrder(orderId);
            }

        }, 0, mTimeInterval);
    }

    /**
     * 拉取订单状态
     */
    public void pullPassengerOrder(final Long orderId, final BaseManager.DataChangedListener callBack) {
        // Same polling as the other overload, but each tick also reports its result to callBack.
        if (timer_PassengerOrder != null) {
            timer_PassengerOrder.cancel();
        }
        timer_PassengerOrder = new Timer(true);
        timer_PassengerOrder.schedule(new TimerTask() {
            @Override
            public void run() {
                getPassengerOrder(orderId, callBack);
            }

        }, 0, mTimeInterval);
    }

    public void setTimeInterval(int interval) {
        mTimeInterval = interval;
    }

    /**
     * 乘客订单
     */
    public void getPassengerOrder(Long orderId) {
        ApiObjectRequest<Order> apiRequest = RequestFactory.order.creatGetPassengerOrderRequest(orderId);
        apiRequest.setListener(new ApiRequest.ApiRequestListener<Order>() {

            @Override
            public void onRequestSuccess(Order order) {
                // The order is broadcast on every successful poll, even when its status has not
                // changed.
                sendPassengerOrder(order, PASSENGER_ORDER_STATUS_CHANGE);
            }

            // Errors are dropped; the next timer tick simply requests again.
            @Override
            public void onRequestError(EDJError error) {

            }

        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    /**
     * 乘客订单
     */
    public void getPassengerOrder(Long orderId, final BaseManager.DataChangedListener callBack) {
        ApiObjectRequest<Order> apiRequest = RequestFactory.order.creatGetPassengerOrderRequest(orderId);
        apiRequest.setListener(new ApiRequest.ApiRequestListener<Order>() {

            @Override
            public void onRequestSuccess(Order order) {
                // The callback runs before the broadcast. A null callBack would fail here and in
                // onRequestError.
                callBack.hasData(order);
                sendPassengerOrder(order, PASSENGER_ORDER_STATUS_CHANGE);
            }

            @Override
            public void onRequestError(EDJError error) {
                // noData carries no error detail.
                callBack.noData();
            }

        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    private void sendPassengerOrder(Order order, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(PASSENGERORDER, order);
        // Receivers must hold AppConstant.BROADCAST_PERMISSION to get the Intent.
        EDJApp.getInstance().sendBroadcast(intent, AppConstant.BROADCAST_PERMISSION);
    }
}
