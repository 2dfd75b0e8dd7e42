/*
 * Shows the arrival payment screen for one order, taken from the launching bundle under "order":
 * it fills in the trip distance, cost and addresses, loads the customer's coupons to work out the
 * amount due, and lets the user pay in cash after a confirmation dialog, or online by account
 * money or Alipay. Successful payments lead to jumpCommentDriver, which opens the driver comment
 * screen with the order and the cached comment labels, then closes this one. onResume re-checks
 * the order status and closes the screen once the order has moved past waiting for payment, or
 * when the lookup fails. The back key is swallowed, so the screen closes only through payment,
 * login expiry or that status check.
 */
package com.valrelia.client.app.activity.finance;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.CustomerAppProxy;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.LoginActivity;
import com.valrelia.client.app.activity.RechargeDetailActivity;
import com.valrelia.client.app.activity.WebViewActivity;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.activity.comment.CommentDriverActivity;
import com.valrelia.client.app.activity.order.OrderDetailActivity;
import com.valrelia.client.app.beans.Coupon;
import com.valrelia.client.app.beans.array.CommentLabelList;
import com.valrelia.client.app.beans.array.CouponList;
import com.valrelia.client.app.beans.comment.CommentLabel;
import com.valrelia.client.app.beans.order.HistoryOrder;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.BaseManager;
import com.valrelia.client.app.manager.BaseManager.IOnClickListener;
import com.valrelia.client.app.manager.CouponManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.manager.PayMentManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.AliPayResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 到达支付
 */
public class PayRechargeActivity extends BaseActivity implements OnClickListener {
    /**
     * Request code for the coupon picker; onActivityResult recomputes the amount due only for
     * results carrying this code.
     */
    private static final int requestCode_select = 123;//for CouponActivity

    //--选择支付--//
    //支付方式（1：余额支付；2：支付宝支付;3：e代驾支付）
    private static final Short PAY_TYPE_REMAIN = 1;         // 余额支付
    private static final Short PAY_TYPE_ZHIFUBAO = 2;       // 支付宝支付
    private static final Short PAY_TYPE_EDJ_MONEY = 3;     // e代驾账户支付
    private static final Short PAY_TYPE_WECHAT = 4;     //微信支付

    private float carpoolAmount;                // 拼车原价
    private float accoutBalance;                // 账户余额

    //优惠券类型（1：同城派送；2：代金券）
    private static final Short COUPON_TYPE_TONGCHENG = 1;
    private static final Short COUPON_TYPE_DAIJIN = 2;
    /**
     * Set only by adaptCoupon, from CouponManager's current target; reqPayOrder sends its code, or
     * an empty string when it is null.
     */
    private Coupon targetCoupon;             // 当前选中的优惠券
    private Order mOrder;               // 当前订单信息
    private ImageView mMessageMoneyPayBtn;

    private View message_money_pay;
    private View layout_needalipay;

    /**
     * False means account payment and true means Alipay; the two radio rows set in initView toggle
     * it, and the submit button passes it to initPayCharge.
     */
    private boolean isNeedAliPay = false;
    private TextView mRideMiles;    //  里程
    private TextView mOrderCost;
    private TextView mBeginStation; //  出发点位置
    private TextView mEndStation;   //  目的地位置
    private LinearLayout mSelectCoupon;
    private TextView mPayNumTextView;       // 应支付金额
    private TextView tv_chargeIntro, tv_orderIntro;
    private ImageView radio_needalipay;
    TextView tx_totalbalance;
    boolean hasreDo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order must arrive in the bundle; without it the screen finishes right away, though
        // the comment label request below is still sent.
        mOrder = (Order) getBundle().get("order");
        setView(R.layout.activity_recharge);
        // adaptOrder and adaptCoupon write into views, so they run after the layout is set;
        // adaptCoupon first shows whatever coupons CouponManager already holds, and
        // reqGetCouponList refreshes them and runs adaptCoupon again.
        if (mOrder != null) {
            adaptOrder(mOrder);
            getTextTitle().setText("\u5df2\u5230\u8fbe");
            // 请求优惠券列表
            adaptCoupon();
            reqGetCouponList();
        } else {
            finish();
        }
        reqGetCommentLabels();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mOrder != null) {
            // Runs on every return to the foreground, so a payment completed elsewhere closes this
            // screen.
            getPassengerOrder(mOrder.getId());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app-wide hasGoToPay flag whenever this screen is destroyed, whatever the
        // outcome of the payment.
        EDJApp.getInstance().hasGoToPay = false;
    }

    /**
     * 处理优惠券列表
     */
    private void adaptCoupon() {
        //根据优惠券的类型不同，有不同的显示方式
        //1.不同的优惠券名称不一样
        //2.同程嘚代金券显示不同
        List<Coupon> coupons = CouponManager.instance().getCustomerCoupons();
        // Writes the amount due into mPayNumTextView; initPayCharge later reads that text back, so
        // this display is what decides whether the cash confirmation dialog appears.
        TextView tx_coupon = (TextView) findViewById(R.id.tx_coupon);
        // With no coupons the picker row is disabled and the due amount is the rounded actual
        // amount, e.g. 25.7 shows 26.
        if (coupons == null || coupons.isEmpty()) {
            targetCoupon = null;
            //没有获取到优惠券，此时禁用优惠券选择
            tx_coupon.setText(" \u65e0\u4f18\u60e0\u5238 ");
            tx_coupon.setBackgroundResource(R.drawable.couponmoneygrey_icon);
            tx_coupon.setOnClickListener(null);
            mPayNumTextView.setText(Math.round(mOrder.getActualAmount().doubleValue()) + "");
            mSelectCoupon.setEnabled(false);
            return;
        }

        targetCoupon = CouponManager.instance().getTargetCoupon();
        if (null != targetCoupon && (null != targetCoupon.getName())) {

            // Type 1 coupons cap the payment at the coupon amount: with amount 30 and actual
            // amount 25.7, intValue gives 25 and 25 is shown; with amount 20, 20 is shown.
            if (targetCoupon.getType() == COUPON_TYPE_TONGCHENG) {
                int amount = targetCoupon.getAmount();
                int actualAmount = mOrder.getActualAmount().intValue();
                if (amount > actualAmount) {
                    mPayNumTextView.setText(actualAmount + "");
                } else {
                    mPayNumTextView.setText(amount + "");
                }
            } else {
                // Other coupons are subtracted after truncating the actual amount: 25.7 becomes
                // 25, and a coupon of 10 leaves 15, while a coupon of 30 gives -5, which is shown
                // as 0.
                int need_money = (int) mOrder.getActualAmount().doubleValue() - targetCoupon.getAmount().intValue();
                if (need_money < 0) {
                    mPayNumTextView.setText("0");
                } else {
                    mPayNumTextView.setText(Math.round(need_money) + "");
                }
            }
            tx_coupon.setText(" " + targetCoupon.getName() + " ");
            tx_coupon.setBackgroundResource(R.drawable.couponmoney_icon);
            mSelectCoupon.setEnabled(true);
        } else {
            targetCoupon = null;
            tx_coupon.setText(" \u65e0\u4f18\u60e0\u5238 ");
            mPayNumTextView.setText(Math.round(mOrder.getActualAmount().doubleValue()) + "");
            tx_coupon.setBackgroundResource(R.drawable.couponmoneygrey_icon);
            mSelectCoupon.setEnabled(true);
        }
    }

    /**
     * 显示当前订单信息
     *
     * @param order
     */
    private void adaptOrder(Order order) {
        // Distances under 1.0 show "<1", e.g. 0.6; otherwise the distance is rounded, so 3.5 shows
        // 4.
        if (1.0 - order.getRidingDistance() > 0) {
            mRideMiles.setText(getString(R.string.ride_miles_price, "<1"));

        } else {
            mRideMiles.setText(getString(R.string.ride_miles_price, "" + Math.round(order.getRidingDistance().doubleValue())));
        }
        mOrderCost.setText(Math.round(order.getActualAmount().doubleValue()) + "");
        mBeginStation.setText(order.getAboardAddress());
        mEndStation.setText(order.getArrivedAddress());
    }

    @Override
    protected void initView() {
        super.initView();
        getBtnLeft().setVisibility(View.GONE);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        getTittleBar().setBackgroundColor(getResources().getColor(R.color.f76120));
        // 点击事件的实现，及选中或不选中时的图标显示
        radio_needalipay = (ImageView) findViewById(R.id.radio_needalipay);
        layout_needalipay = findViewById(R.id.layout_needalipay);
        // Both payment rows carry tag 1, and each click handler keeps the tag at 1, so every click
        // selects that row and unselects the other.
        layout_needalipay.setTag(1);
        layout_needalipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int flag = (Integer) v.getTag();
                if (flag == 1) {
                    isNeedAliPay = true;
                    radio_needalipay.setImageResource(R.drawable.radio_selected_icon_big);
                    mMessageMoneyPayBtn.setImageResource(R.drawable.radio_unselected_icon_big);
                    v.setTag(1);
                }
            }
        });

        mMessageMoneyPayBtn = (ImageView) findViewById(R.id.message_money_pay_btn);
        message_money_pay = findViewById(R.id.message_money_pay);
        message_money_pay.setTag(1);
        message_money_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int flag = (Integer) v.getTag();
                if (flag == 1) {
                    isNeedAliPay = false;
                    radio_needalipay.setImageResource(R.drawable.radio_unselected_icon_big);
                    mMessageMoneyPayBtn.setImageResource(R.drawable.radio_selected_icon_big);
                    v.setTag(1);
                }
            }
        });
        mRideMiles = (TextView) findViewById(R.id.ride_miles_num);
        mOrderCost = (TextView) findViewById(R.id.order_cost_num);
        mBeginStation = (TextView) findViewById(R.id.start_station);
        mEndStation = (TextView) findViewById(R.id.end_station);

        mSelectCoupon = (LinearLayout) findViewById(R.id.btn_select_coupon);
        mSelectCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CouponActivity.class);
                i.putExtra("select", true);
                // The picker's result comes back through onActivityResult with requestCode_select.
                startActivityForResult(i, requestCode_select);
            }
        });


        getTextTitle().setTextColor(getResources().getColor(R.color.white));
        Button btnRight = getBtnRight();
        btnRight.setTextColor(getResources().getColor(R.color.white));
        btnRight.setText(getResources().getString(R.string.money_pay));
        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right title button starts cash payment, which is separate from the submit
                // button's online path.
                pay();
            }
        });
        findViewById(R.id.edj_money_introduce).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.carpool-app.example/h5/12.html");
                bundle.putString("title", "\u4fe1\u606f\u8d39");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        mPayNumTextView = (TextView) findViewById(R.id.tx_need_pay);

        Typeface tf = AppInfo.getTypeface(this);
        mOrderCost.setTypeface(tf);
        initIntros();
    }

    private void pay() {
        // The cash dialog quotes the rounded full actual amount; any selected coupon is not
        // applied on this path.
        String number = Math.round(mOrder.getActualAmount().doubleValue()) + "";
        String msg = getString(R.string.crash_pay_title, number);
        BaseManager baseManager = new BaseManager(getActivity());
        baseManager.showDialog("\u73b0\u91d1\u652f\u4ed8", msg, getString(R.string.common_cancle), "\u5df2\u73b0\u91d1\u652f\u4ed8", new BaseManager.IOnClickListener() {

            @Override
            public void onRightClick() {
                // The offline request needs the current location, so if LocationManager has no
                // address, confirming does nothing and shows no message.
                if (mOrder != null) {
                    if (LocationManager.getAddress() != null)
                        reqPayOrderOffline();
                }
            }

            @Override
            public void onLeftClick() {
            }
        }
        );


    }

    /**
     * Handles the intro links, the charge detail link and the submit button, which initIntros and
     * initView register with this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 费用说明
            case R.id.tv_chargeIntro:

                Intent intent_chargeIntro = new Intent(getActivity(), WebViewActivity.class);
                Bundle b_chargeInof = new Bundle();
                b_chargeInof.putString("url", "http://www.carpool-app.example/h5/3.html");
                b_chargeInof.putString("title", "\u8ba1\u8d39\u8bf4\u660e");
                intent_chargeIntro.putExtras(b_chargeInof);
                startActivity(intent_chargeIntro);
                break;

            // 订单详情
            case R.id.tv_orderIntro:
                if (mOrder != null) {
                    Intent intent = new Intent(this, OrderDetailActivity.class);
                    // OrderDetailActivity receives a HistoryOrder built from the current order,
                    // not the Order itself.
                    intent.putExtra("historyOrder", buildHistoryOrder(mOrder));
                    startActivity(intent);
                }
                break;

            // 收费明细
            case R.id.tv_pay_recharge_detail:
                if (mOrder != null) {
                    Intent intent_rechargeDetail = new Intent(this, RechargeDetailActivity.class);
                    intent_rechargeDetail.putExtra("currentOrder", mOrder);
                    startActivity(intent_rechargeDetail);
                }
                break;
            case R.id.btn_submit:
                if (mOrder != null) {
                    if (LocationManager.getAddress() != null) {
                        // Online payment also needs a known location, since reqPayOrder reads
                        // longitude and latitude from LocationManager.
                        initPayCharge(isNeedAliPay);
                    }

                }
                break;
            default:
                break;
        }

    }

    /**
     * 生成订单历史
     *
     * @param order
     * @return
     */
    private HistoryOrder buildHistoryOrder(Order order) {
        // Copies only the id, driver details, distance, amount, status and cancel reason; all
        // other HistoryOrder fields stay at their defaults.
        HistoryOrder historyOrder = new HistoryOrder();
        historyOrder.setId(order.getId());
        historyOrder.setDriverAvatar(order.getDriverAvatar());
        historyOrder.setDriverName(order.getDriverName());
        historyOrder.setDriverStar(order.getDriverStar());
        historyOrder.setRidingDistance(order.getRidingDistance());
        historyOrder.setActualAmount(order.getActualAmount());
        historyOrder.setStatus(order.getStatus());
        historyOrder.setCancelledReason(order.getCancelledReason());
        return historyOrder;
    }

    public void getPassengerOrder(Long orderId) {
        ApiObjectRequest<Order> apiRequest = RequestFactory.order.creatGetPassengerOrderRequest(orderId);
        apiRequest.setListener(new ApiRequest.ApiRequestListener<Order>() {
            @Override
            public void onRequestSuccess(Order response) {
                // Any status above eOrderStatusWaitingPayType means the order is no longer
                // awaiting payment, so the screen closes; since this class's onBackPressed is
                // empty, finish() is what closes it.
                if (response.getStatus().shortValue() > Order.eOrderStatusWaitingPayType) {
                    PayRechargeActivity.this.onBackPressed();
                    PayRechargeActivity.this.finish();
                }
            }

            @Override
            public void onRequestError(EDJError error) {
                // A failed lookup also closes the screen, so a network error on resume takes the
                // user off the payment page.
                PayRechargeActivity.this.onBackPressed();
                PayRechargeActivity.this.finish();
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    /**
     * 请求线下支付
     */
    private void reqPayOrderOffline() {
        // Reports a cash payment for the order with the current coordinates; on success the flow
        // goes to the comment screen exactly as an online payment does.
        ApiJsonRequest apiRequest = RequestFactory.order.createPayOrderOfflineRequest(mOrder.getId(),
                LocationManager.getAddress().getLng(), LocationManager.getAddress().getLat());
        apiRequest.setListener(new ApiRequest.ApiRequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                hideWaiting();
                jumpCommentDriver();
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
                showEDJErro(error);
            }
        });
        // An expired token sends the user to login and finishes this screen instead of showing the
        // error.
        apiRequest.setApiRequestTokenExpiredListener(mApiRequestTokenExpiredListener);
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    /**
     * 请求优惠券数据
     */
    private void reqGetCouponList() {
        // Blocks the screen until the coupon query ends; the arguments 0 and 100 are passed to the
        // request as given.
        showWaitingNotCancelable("");
        ApiObjectRequest<CouponList> apiRequest = RequestFactory.promotion.creatQueryCouponListRequest(
                0, 100);
        apiRequest.setListener(new ApiRequest.ApiRequestListener<CouponList>() {
            @Override
            public void onRequestSuccess(CouponList response) {
                hideWaiting();
                // The cached coupons are replaced only when a list came back, but adaptCoupon runs
                // either way, so an empty response leaves the earlier cache on display.
                if (response != null && response.couponList != null) {
                    CouponManager.instance().setCustomerCoupons(response.couponList);
                }
                adaptCoupon();
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
                // On failure the user can retry, which sends the whole request again; cancelling
                // leaves the amount due from the cached coupons.
                showReGetCoupon();

            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    private void showReGetCoupon() {
        BaseManager baseManager = new BaseManager(getActivity());
        baseManager.showDialog("\u6570\u636e\u83b7\u53d6\u5931\u8d25", "\u4e3a\u4fdd\u8bc1\u4f60\u4e0d\u53d7\u7ecf\u6d4e\u635f\u5931\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u91cd\u65b0\u5c1d\u8bd5\u83b7\u53d6\u6570\u636e\uff0c\u6216\u8054\u7cfb\u5ba2\u670d\u5904\u7406", getString(R.string.cancel), "\u91cd\u8bd5", new IOnClickListener() {

            @Override
            public void onRightClick() {
                //获取优惠券
                reqGetCouponList();
            }

            @Override
            public void onLeftClick() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the coupon picker triggers adaptCoupon, which re-reads the target
        // coupon from CouponManager and recomputes the amount due.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCode_select) {
                //选择完成之后，再次更新优惠券
                adaptCoupon();
            }
        }
    }

    /**
     * Left empty so the back key cannot leave an unpaid order; the screen must be closed through
     * finish().
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 跳转到评论页面
     */
    private void jumpCommentDriver() {
        //进入评论界面前，更新優惠券数据
        CouponManager.instance().reqCustomerCoupons();
        // labels may still be the empty list if the label request has not finished, in which case
        // the comment screen gets no cached labels.
        Intent intent = new Intent(this, CommentDriverActivity.class);
        intent.putParcelableArrayListExtra("labelsCache", labels);
        Bundle bundle = new Bundle();
        bundle.putSerializable("currentOrder", mOrder);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing here keeps the payment screen out of the back stack after payment.
        finish();
    }

    /**
     * 申请支付
     */
    private void reqPayOrder(boolean isAliPay) {
        // 支付
        if (mOrder != null) {
            String couponCode = null;
            // The server gets an empty coupon code when none is selected.
            if (targetCoupon == null) {
                couponCode = "";
            } else {
                couponCode = targetCoupon.getCode();
            }
            // Account payment (3) is the default, and Alipay (2) is requested only when the Alipay
            // row is selected.
            Short currentPay = PAY_TYPE_EDJ_MONEY;
            if (isAliPay) {
                currentPay = PAY_TYPE_ZHIFUBAO;
            }
            showWaiting();
            ApiJsonRequest apiRequest = RequestFactory.order.createPayOrderOnlineRequest(mOrder.getId(),
                    LocationManager.getAddress().getLng(), LocationManager.getAddress().getLat(), couponCode, currentPay);
            apiRequest.setListener(new ApiRequest.ApiRequestListener() {
                @Override
                public void onRequestSuccess(Object response) {
                    hideWaiting();
                    JSONObject json = (JSONObject) response;
                    //  选取支付方式
                    try {
                        // The payType in the response decides the next step: 1 or 3 go straight to
                        // the comment screen, and 2 starts the Alipay SDK with the returned key;
                        // any other value, such as 4, does nothing after hiding the waiting
                        // dialog.
                        int type = json.getInt("payType");
                        if (type == PAY_TYPE_REMAIN) {
                            jumpCommentDriver();
                        } else if (type == PAY_TYPE_EDJ_MONEY) {
                            jumpCommentDriver();
                        } else if (type == PAY_TYPE_ZHIFUBAO) {
                            String alipayScrectKey = json.getString("screctKey");
                            if (alipayScrectKey != null) {
                                // The Alipay result is delivered later to handler as a
                                // MSG_ZHIFUBAO_PAY message, not returned here.
                                PayMentManager.payWithZhifubao(alipayScrectKey, handler);
                            } else {
                                jumpCommentDriver();
                            }
                        }
                    } catch (Exception e) {
                        AppInfo.showToast(getActivity(), "\u652f\u4ed8\u5931\u8d25");
                    }
                }

                @Override
                public void onRequestError(EDJError error) {
                    hideWaiting();
                    showEDJErro(error);
                }
            });
            apiRequest.setApiRequestTokenExpiredListener(mApiRequestTokenExpiredListener);
            AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
        }

    }

    /**
     * Shared by the offline and online payment requests.
     */
    ApiRequest.ApiRequestTokenExpiredListener mApiRequestTokenExpiredListener = new ApiRequest.ApiRequestTokenExpiredListener() {
        @Override
        public void onRequestTokenExpired() {
            hideWaiting();
            AppInfo.showToast(PayRechargeActivity.this, getString(R.string.customer_unlogin));
            Intent login = new Intent(PayRechargeActivity.this, LoginActivity.class);
            startActivity(login);
            PayRechargeActivity.this.finish();
        }
    };

    /**
     * 支付宝支付交互
     */
    Handler handler = new Handler() {
        // Receives the Alipay outcome posted by PayMentManager; msg.obj is parsed as the raw
        // result string.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 支付宝支付结果
                case PayMentManager.MSG_ZHIFUBAO_PAY:
                    try {
                        AliPayResult aliPayResult = new AliPayResult((String) msg.obj);
                        String resultStatus = aliPayResult.getStaus();
                        // Only status "9000" counts as paid and moves to the comment screen;
                        // "8000" and every other status show a toast and keep the user here.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            jumpCommentDriver();
                        } else {
                            // 非“9000”为未成功，“8000”为支付结果确认中
                            if (TextUtils.equals(resultStatus, "8000")) {
                                AppInfo.showToast(getActivity(), "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d");
                            } else {
                                AppInfo.showToast(getActivity(), "\u652f\u4ed8\u5931\u8d25");
                            }
                        }
                    } catch (Exception e) {
                        // A result that cannot be parsed is only logged, with no message to the
                        // user.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 是否需要请求弹框
     *
     * @param isNeedAliPay
     */
    private void initPayCharge(final boolean isNeedAliPay) {
        // Uses the amount shown on screen, as set by adaptCoupon, rather than recomputing it from
        // the order and coupon.
        String pay = mPayNumTextView.getText().toString();
        if (!isNeedAliPay) {
            // Account payment of a nonzero amount needs confirmation first; a "0" amount (e.g. a
            // coupon covering the whole fare) and Alipay payments are requested at once.
            if (!"0".equals(pay.trim())) {
                String message = getString(R.string.paycharge_dailog_message, pay);
                BaseManager mBaseManager = new BaseManager(this);
                mBaseManager.showDialog(null, message, getString(R.string.cancel), getString(R.string.commom_confirm),
                        new IOnClickListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                reqPayOrder(isNeedAliPay);
                            }
                        });
            } else {
                reqPayOrder(isNeedAliPay);
            }
        } else {
            reqPayOrder(isNeedAliPay);
        }
    }

    /**
     * 初始化 订单详情，费用说明界面
     */
    private void initIntros() {
        tv_orderIntro = (TextView) findViewById(R.id.tv_orderIntro);
        tv_chargeIntro = (TextView) findViewById(R.id.tv_chargeIntro);

        // This activity's onClick dispatches these links by view id.
        tv_chargeIntro.setOnClickListener(this);
        tv_orderIntro.setOnClickListener(this);
        findViewById(R.id.tv_pay_recharge_detail).setOnClickListener(this);
    }

    /**
     * Starts empty so jumpCommentDriver always has a list to pass; a successful label request
     * replaces it.
     */
    private ArrayList<CommentLabel> labels = new ArrayList<CommentLabel>();
    /**
     * 用户获取服务评论标签cache
     *
     */
    private void reqGetCommentLabels() {
        ApiObjectRequest<CommentLabelList> request = RequestFactory.comment
                .createGetCommentLabelRequest();
        request.setListener(new ApiRequest.ApiRequestListener<CommentLabelList>() {
            @Override
            public void onRequestSuccess(CommentLabelList response) {
                // The response's labelList is cast to ArrayList because
                // putParcelableArrayListExtra needs that type.
                labels = (ArrayList<CommentLabel>) response.labelList;
            }

            @Override
            public void onRequestError(EDJError error) {
            }
        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }
}
