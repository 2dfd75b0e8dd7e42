/*
 * Shows a passenger's pending order while drivers are being matched: a radar-style pulse
 * animation, a seconds counter, the route, the dispatch text and rotating hint messages. The order
 * comes from the launching intent, and later status changes arrive by broadcast and go through
 * showOrder, which switches the UI or closes the screen. A one-second Timer and a background loop
 * both post to Handlers, so their view updates run on the thread that created the activity.
 * onDestroy stops the timer, the prompt loop and the receiver, so these must be started only from
 * onCreate.
 */
package com.valrelia.client.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.beans.array.CurrentOrderList;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.BaseManager;
import com.valrelia.client.app.manager.CreateOrderHelper;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderStateActivity extends BaseActivity {

    /**
     * Log tag; every Log call here writes at error level.
     */
    String TAG = OrderStateActivity.class.getSimpleName();
    // 乘客端当前订单
    private Order mOrder;
    // 订单状态
    private Short mOrderStatus;
    /**
     * 创建订单
     */
    private CreateOrderHelper createOrderHelper;

    /** 创建订单方式 */
    private CreateOrderHelper.CreateOrderType createOrderType;

    /**
     * Created and registered in registerBroadcastReceiver; null means nothing to unregister.
     */
    private PullOrderBroadcastReceiver pullOrderBroadcastReceiver;
    /**
     * Set only from the current-order query, when the intent gave no usable order.
     */
    private long orderId;// 当前订单ID

    /**
     * Seconds shown in tv_time; displayTime adds one per tick and stopTimer resets it to 0.
     */
    private int mTime = 0; // 用来显示秒
    private Timer mTimer;
    private View line_route; // 线路
    private TextView tv_time;

    private TextView tv_route_start; // 开始
    private TextView tv_route_end;// 结束
    private TextView tv_dispacherDriver;// 派单司机
    private TextView tv_description; // 描述
    private Button btn_cancel;// 取消
    /**
     * Non-null only when the intent carries re_start_order; initText then resumes the counter from
     * the order's accept time instead of 0.
     */
    private String reStartTAG = null; // 判断是否重新接单

    /**
     * Message codes for mHandler; they only need to differ from each other and from
     * ONE_KEY_ORDER_TIME.
     */
    private static final int START_ANI1 = 546;
    private static final int START_ANI2 = 819;// 雷达动画消息
    private static final int ONE_KEY_ORDER_TIME = 1;
    /**
     * Delay in ms between starting successive waves: wave2 starts at 600 and wave3 at 1200, one
     * third and two thirds into the 1800 ms cycle, so the three rings stay evenly spread.
     */
    private static final int ANIMATIONEACHOFFSET = 600;
    private ImageView iv_wave1;
    private ImageView iv_wave2;
    private ImageView iv_wave3;
    private AnimationSet animationSet1;
    private AnimationSet animationSet2;
    private AnimationSet animationSet3;

    /**
     * Created on the main thread, so Timer ticks and delayed wave starts posted here touch views
     * on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ONE_KEY_ORDER_TIME:
                    displayTime();
                    break;
                case START_ANI1:
                    iv_wave2.startAnimation(animationSet2);
                    break;
                case START_ANI2:
                    iv_wave3.startAnimation(animationSet3);
                    break;
            }
        }
    };

    /**
     * 提示语
     */
    private List<String> warmPrompts = new ArrayList<String>();
    /**
     * Receives the index of the prompt to show as msg.what, posted from the autoShow worker
     * thread, and sets that entry on the main thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            tv_description.setText(warmPrompts.get(msg.what));
        }
    };

    /**
     * The order extra is required: mOrder.getId() is called without a null check. init must run
     * before initText and initRaderanimation because they use the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取订单内容
        mOrder = (Order) getIntent().getSerializableExtra("order");
        reStartTAG = getIntent().getStringExtra("re_start_order");
        setView(R.layout.activity_orderstate);
        createOrderHelper = CreateOrderHelper.getInstance();
        init();
        initRaderanimation();
        initText();
        Log.e(TAG, "order  orderId: " + mOrder.getId());
        registerBroadcastReceiver();
        startTimer();
        // 请求提示语
        reqQueryWarmPrompt();
    }

    private void init() {
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_route_start = (TextView) findViewById(R.id.tv_route_start);
        tv_route_end = (TextView) findViewById(R.id.tv_route_end);
        tv_dispacherDriver = (TextView) findViewById(R.id.tv_dispacherDriver);
        tv_time = (TextView) findViewById(R.id.time);
        tv_description = (TextView) findViewById(R.id.tv_description); // 提示语
        line_route = findViewById(R.id.line_route);
    }

    /**
     * Besides the button text, decides where the counter starts; for a restarted order with an
     * accept left time of 50, mTime becomes 66 - 50 = 16. A missing or non-positive value leaves
     * it at 0.
     */
    private void initText() {
        hideTopBar();
        btn_cancel.setText("取消订单");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mOrder != null) {
                    handleCancelOrder();
                }
            }
        });
        if (reStartTAG == null) {
            mTime = 0; // 刚下单时候等待时间
        } else { // 重新接单 因为重新开始计算倒计时
            Long lacceptTime = mOrder.getAcceptLeftTime();
            if (lacceptTime != null) {
                int acceptTime = lacceptTime.intValue();
                if (acceptTime > 0) {
                    mTime = 66 - acceptTime;
                }
            }
        }
        // The order type picks the single-driver or the broadcast dispatch text in showOrder.
        createOrderType = createOrderHelper.getCreateOrderType();
    }

    /**
     * 雷达动画
     */
    private void initRaderanimation() {
        animationSet1 = initAnimationSet();
        animationSet2 = initAnimationSet();
        animationSet3 = initAnimationSet();


        iv_wave1 = (ImageView) findViewById(R.id.wave1);
        iv_wave2 = (ImageView) findViewById(R.id.wave2);
        iv_wave3 = (ImageView) findViewById(R.id.wave3);
    }

    /**
     * 初始化动画
     *
     * @return
     */
    private AnimationSet initAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2.3f, 1.0f, 2.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(1800);
        sa.setRepeatCount(-1);
        AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f);
        aniAlp.setRepeatCount(-1);
        as.setDuration(1800);
        as.addAnimation(sa); // 添加 缩放动画
        as.addAnimation(aniAlp); // 添加 渐变动画
        return as;
    }


    /** 显示雷达动画 */
    private void showWaveAnimation() {
        // Only wave1 starts now; the other two are posted with delays so the rings are staggered.
        iv_wave1.startAnimation(animationSet1);
        mHandler.sendEmptyMessageDelayed(START_ANI1, ANIMATIONEACHOFFSET);
        mHandler.sendEmptyMessageDelayed(START_ANI2, ANIMATIONEACHOFFSET * 2);
    }

    /** 清除雷达动画 */
    private void clearWaveAnimation() {
        iv_wave1.clearAnimation();
        iv_wave2.clearAnimation();
        iv_wave3.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user is sent away; otherwise each resume asks for a fresh copy of the
        // order, so changes missed in the background are caught up.
        if (CustomerManager.instance().isCustomerLogin()) {
            handlePushForOrderStatusChanged();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the prompt loop in autoShow; it is volatile because that loop reads it on another
        // thread.
        isContinue = false;
        stopTimer();
        unRegisterBroadcastReceiver();
    }


    /**
     * Called from the receiver with the order from the broadcast. A null order replaces mOrder
     * without updating the UI or CustomerManager, and a later cancel tap is then ignored.
     */
    private void onGetPassengerOrder(Order passengerOrder) {
        hideWaiting();

        mOrder = passengerOrder;
        if (mOrder != null) {
            CustomerManager.instance().setOrder(passengerOrder);
            showOrder(passengerOrder);
        }
    }

    private void handlePushForOrderStatusChanged() {
        if (mOrder != null && mOrder != null) {
            Log.e(TAG, "handlePushForOrderStatusChanged orderId : " + mOrder.getId());
            long orderId = mOrder.getId();
            // With a known order only its id is re-pulled; the result is expected back through the
            // receiver.
            createOrderHelper.pullCurrentOrder(orderId);
        } else {
            Log.e(TAG, "handlePushForOrderStatusChanged orderId = null");
            // Without an order, the current order is first looked up from the server.
            reqGetPassengerCurrentOrder();
        }
    }

    private void handleCancelOrder() {
        // Cancelling is offered only while the order is still matching or being grabbed; in any
        // other status the tap does nothing.
        if (mOrder.getStatus() == Order.eOrderStatusMatchingDriverType || mOrder.getStatus() == Order.eOrderStatusGrabingType) {
            cancelOrder();
        }
    }

    private void cancelOrder() {// 取消订单
        // Left button keeps waiting and does nothing; right button sends the cancel request with
        // the current location, parsed from LocationManager's strings.
        BaseManager baseManager = new BaseManager(getActivity());
        baseManager.showDialog("取消下单", "车主们可能在忙，再等会吧!", "继续等", "等不了",
                new BaseManager.IOnClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        ApiJsonRequest apiRequest = RequestFactory.order
                                .creatCancelOrderRequest(mOrder.getId(), null,
                                        Double.parseDouble(LocationManager.getLng()),
                                        Double.parseDouble(LocationManager.getLat()));
                        apiRequest.setListener(new ApiRequest.ApiRequestListener() {
                            @Override
                            public void onRequestSuccess(Object response) {
                                // On success the timer is stopped before finishing so no more
                                // ticks are posted.
                                hideWaiting();
                                AppInfo.showToast(getActivity(), "订单已取消");
                                stopTimer();
                                finish();
                            }

                            @Override
                            public void onRequestError(EDJError error) {
                                hideWaiting();
                                showEDJErro(error);
                            }
                        });
                        showWaiting();
                        AppProxyFactory.getProxy().getNetworkManager()
                                .enqueueRequest(apiRequest);
                    }
                }
        );

    }

    private void showOrder(Order passengerOrder) {
        Log.e(TAG, "showOrder passengerOrder: " + passengerOrder.getStatus());
        // The check compares both by reference and by equals, since a Short status may be a
        // different boxed object with the same value.
        Short status = passengerOrder.getStatus();
        if (mOrderStatus == status || mOrderStatus != null && mOrderStatus.equals(status)) {
            return;
        } else {
            mOrderStatus = status;
        }
        switch (status) {
            case Order.eOrderStatusMatchingDriverType:
            case Order.eOrderStatusGrabingType:
                showWaveAnimation(); // 显示 雷达波动画
                // Single dispatch names the driver, coloured from character 8 of the formatted
                // resource string for the length of the name; a null name is treated as empty so
                // the span is zero length.
                if (createOrderType == CreateOrderHelper.CreateOrderType.single) {// 单独派单
                    String str = "";
                    if (passengerOrder.getDriverName() == null) {
                        str = "";
                    } else {
                        str = passengerOrder.getDriverName();
                    }
                    String s = getString(R.string.wait_driver_accept_direct, str);
                    SpannableString spanText = new SpannableString(s);
                    spanText.setSpan(new ForegroundColorSpan(getResources()
                            .getColor(R.color.f76120)), 8, 8 + str.length(),
                            SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_dispacherDriver.setText(spanText);
                } else {// 一键下单
                    // Broadcast dispatch shows the count of drivers the order was sent to, 0 when
                    // unknown, and colours the one character at index 4 of the formatted text.
                    Integer count = passengerOrder.getDispatchedCount();
                    String drivernum = count == null ? "0" : String
                            .valueOf(count);
                    String dispacherDriver = getString(
                            R.string.wait_driver_accept_drivernum, drivernum);
                    SpannableString spanText = new SpannableString(
                            dispacherDriver);
                    spanText.setSpan(new ForegroundColorSpan(getResources()
                            .getColor(R.color.f76120)), 4, 5,
                            SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_dispacherDriver.setText(spanText);
                }

                line_route.setVisibility(View.VISIBLE);
                tv_route_start.setText(passengerOrder.getBstationName());
                tv_route_end.setText(passengerOrder.getEstationName());
                break;
            // Once a driver is on the way or payment is due, this screen is no longer needed.
            case Order.eOrderStatusWaitingCustomerInCarType:
            case Order.eOrderStatusCustomerConfirmInCarType:
            case Order.eOrderStatusWaitingPayType:
                finish();
                break;
            // No driver found: the waves stop and the helper asks about the 5 km range.
            case Order.eOrderStatusNoDriverMatchType:
            case Order.eOrderStatusNoDriverType:
                clearWaveAnimation();
                // 确认五公里以内
                createOrderHelper.withIn5km(OrderStateActivity.this,
                        passengerOrder);
                break;
            case Order.eOrderStatusCustomerCancelWhenGrabingType:
                finish();
            default:
                break;
        }
        // Relies on status codes being ordered: anything past the grabbing stage stops the
        // counter.
        if (status > Order.eOrderStatusGrabingType) {
            stopTimer();
        }
        // Pulling stops for statuses past waiting-for-payment, except service-confirm-valid, which
        // keeps being pulled.
        if (passengerOrder.getStatus() > Order.eOrderStatusWaitingPayType && passengerOrder.getStatus() != Order.eOrderStatusServiceConfirmValidType) {
            createOrderHelper.stopPullPassengerOrder();
        }
    }

    /** 写一个定时器 显示抢单时间 */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer(true);
        TimerTask tt = new TimerTask() {
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = ONE_KEY_ORDER_TIME;
                mHandler.sendMessage(message);
            }
        };
        mTimer.schedule(tt, 0, 1000);
        tv_time.setText("0");
    }

    /**
     * Resetting mTime means a later startTimer counts from 0 again.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTime = 0;
    }

    /** 显示抢单时间 */
    private void displayTime() {
        // Both branches set the same text, so past 60 seconds the count keeps rising as is.
        mTime++;
        if (mTime < 61) {
            tv_time.setText("" + mTime);
        } else {
            tv_time.setText("" + mTime);
        }
    }

    /** 获取当前订单 */
    private void reqGetPassengerCurrentOrder() {
        showWaiting();
        ApiObjectRequest<CurrentOrderList> apiRequest = RequestFactory.order
                .createQueryCurrentOrderRequest();
        apiRequest
                .setListener(new ApiRequest.ApiRequestListener<CurrentOrderList>() {
                    @Override
                    public void onRequestSuccess(CurrentOrderList order) {
                        hideWaiting();
                        if (order == null) {
                            finish();
                            return;
                        }

                        if (order.orderList.size() > 0) {
                            orderId = order.orderList.get(0).getId();
                            createOrderHelper.pullCurrentOrder(orderId);
                            Order o = new Order();
                            o.setStatus(Short.valueOf((short) Order.eOrderStatusWaitingCustomerInCarType));
                            CustomerManager.instance().setOrder(o);
                            LocationManager.startLocService();
                        } else {
                            createOrderHelper.stopPullPassengerOrder();
                        }
                    }

                    @Override
                    public void onRequestError(EDJError error) {
                        hideWaiting();
                        showEDJErro(error);
                    }
                });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    /**
     * Registered with AppConstant.BROADCAST_PERMISSION, so only senders holding that permission
     * reach this receiver. Both push actions lead to the same re-pull.
     */
    public void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("passenger_order_status_change");
        filter.addAction("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ORDER_STATUS_CHANGED");
        filter.addAction("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ROUTE_STATUS_CHANGED");
        pullOrderBroadcastReceiver = new PullOrderBroadcastReceiver();
        registerReceiver(pullOrderBroadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
    }

    /**
     * Guarded because onDestroy calls this even if registration never ran.
     */
    public void unRegisterBroadcastReceiver() {
        if (pullOrderBroadcastReceiver != null) {
            unregisterReceiver(pullOrderBroadcastReceiver);
        }
    }

    private class PullOrderBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // Only this action carries the order itself; the push actions just trigger a new
                // pull.
                if (action.equals("passenger_order_status_change")) {
                    Order passengerOrder = (Order) intent
                            .getSerializableExtra("passengerorder");
                    onGetPassengerOrder(passengerOrder);
                } else if (action.equals("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ORDER_STATUS_CHANGED")) {
                    // 推送当前订单状态变化
                    handlePushForOrderStatusChanged();
                } else if (action.equals("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ROUTE_STATUS_CHANGED")) {
                    // 推送运单状态变化
                    handlePushForOrderStatusChanged();
                }
            }
        }
    }

    /**
     * The back key is ignored, so the screen closes only through cancel, a status change or
     * logout.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 查询下单提示
     */
    private void reqQueryWarmPrompt() {
        ApiJsonRequest apiRequest = RequestFactory.message
                .createQueryWarmPromptRequest(6);
        apiRequest.setListener(new ApiRequest.ApiRequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                try {
                    if (response == null) {
                        hasVisiable(false);
                        return;
                    }
                    JSONObject json = (JSONObject) response;
                    JSONArray arrays = json.optJSONArray("promptList");
                    for (int i = 0; i < arrays.length(); i++) {
                        final String msg = arrays.optString(i);
                        warmPrompts.add(msg);
                    }
                    hasVisiable(arrays.length() > 0);
                    autoShow();
                } catch (Exception e) {
                    hasVisiable(false);
                }
            }

            @Override
            public void onRequestError(EDJError error) {
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    /**
     * 自动展示
     */
    private void autoShow() {
        ThreadUtil.exec(new Runnable() {
            @Override
            public void run() {
                int size = warmPrompts.size();
                if (size == 0) {
                    return;
                }
                if (size == 1) {
                    handler.sendEmptyMessage(0);
                    return;
                }
                while (isContinue) {
                    try {
                        Random rand = new Random();
                        int i = rand.nextInt(size);
                        if (randomCount != i) {
                            handler.sendEmptyMessage(i);
                            atomicOption();
                            randomCount = i;
                        } else {
                            randomCount = rand.nextInt(size);
                            continue;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public volatile boolean isContinue = true;
    /**
     * Index last shown by autoShow, read and written only on its worker thread.
     */
    private int randomCount = 0;

    /**
     * 暂停10秒，被中断时停止轮播
     */
    private void atomicOption() {
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            isContinue = false;
        }
    }

    /**
     * Shows or hides the rl_desp container and the prompt text together.
     */
    private void hasVisiable(boolean b) {
        findViewById(R.id.rl_desp).setVisibility(b ? View.VISIBLE : View.GONE);
        tv_description.setVisibility(!b ? View.GONE : View.VISIBLE);
    }
}
