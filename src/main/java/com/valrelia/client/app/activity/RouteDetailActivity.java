/*
 * Shows one route passed in the launching Intent under "route": its start and end station names,
 * driver count and fare with any coupon discount, plus a map. onCreate reads the route before the
 * layout is set up, because initView dereferences mRoute without a null check. onCreate then
 * queues two requests, one for the route's drivers and one for its stations, and their results go
 * to the map overlay and route planning. Ordering is two-step: a logged-in tap on submit arms a
 * one-shot location callback and asks the map to relocate. The map listener then calls
 * reqCreateOrder whether the fix succeeds or fails.
 */
package com.valrelia.client.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.beans.Coupon;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.array.StationList;
import com.valrelia.client.app.beans.route.Route;
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.beans.shuttlebus.Driver;
import com.valrelia.client.app.beans.shuttlebus.array.DriverList;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.CouponManager;
import com.valrelia.client.app.manager.CreateOrderHelper;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.view.EDJMapView;
import com.valrelia.client.app.view.EDJMapViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线路详情
 * <p>Package: com.valrelia.client.app.activity</p>
 * <p/>
 * <p>FileName: RouteDetailActivity.java</p>
 * <p/>
 * <p>Description: 约车下单</p>
 */
public class RouteDetailActivity extends BaseActivity implements View.OnClickListener,
        EDJMapViewListener {

    private EDJMapView mapView;

    private Button mSubmitBtn;

    private TextView tv_carNum;
    private TextView tv_cost;
    private TextView tv_costDesp;
    private TextView tv_couponCost;

    /**
     * Non-null only while an order is waiting for a location fix; reqCreateOrder resets it so
     * later location events do nothing.
     */
    private EDJMapView.LocationForCreateOrder mLocationForCreateOrder = null;
    private Route mRoute;


    /**
     * Shared singleton; reqCreateOrder overwrites its order type and route on every call, so it
     * never carries values from an earlier order.
     */
    private CreateOrderHelper createOrderHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createOrderHelper = CreateOrderHelper.getInstance();
        // The extra is required, since getId() is called on it at once below.
        mRoute = (Route) getIntent().getSerializableExtra("route");
        setView(R.layout.activity_route_detail_layout);
        getTextTitle().setText("线路详情");

        reqRouteDriverListByRouteId(mRoute.getId());
        reqQueryRouteStation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // This relocation also reaches onLocationSuccess, but no order is placed unless a submit
        // armed mLocationForCreateOrder.
        mapView.relocation();
        mapView.showLocationOverlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();

        // 地图信息显示view
        mapView = (EDJMapView) findViewById(R.id.map_view_cardetail);
        // 监听
        mapView.setListener(this);
        // The map's own relocate button is hidden; relocation here is driven by onResume and by
        // submit.
        mapView.getBtnRelocation().setVisibility(View.INVISIBLE);
        // 提交
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        mSubmitBtn.setOnClickListener(this);

        // Opens the fare-description page in WebViewActivity, passing the page address and title
        // as Bundle extras.
        findViewById(R.id.tx_scrib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("url", "http://www.carpool.example/h5/3.html");
                mBundle.putString("title", "计费说明");
                mIntent.putExtras(mBundle);
                getActivity().startActivity(mIntent);
            }
        });

        ((TextView) findViewById(R.id.start_name)).setText(mRoute.getBstationName());
        ((TextView) findViewById(R.id.end_name)).setText(mRoute.getEstationName());
        tv_carNum = (TextView) findViewById(R.id.car_num);
        // Appending "" makes this the String overload of setText; an int argument would be read as
        // a string resource id.
        tv_carNum.setText(mRoute.getDriverCount() + "");
        findViewById(R.id.start_end).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });
        // With no drivers the button is greyed and relabelled but stays clickable; onClick repeats
        // the same check and does nothing.
        if (mRoute.getDriverCount() <= 0) {
            mSubmitBtn.setBackgroundColor(getResources().getColor(R.color.bdbdbd));
            mSubmitBtn.setText(getResources().getString(R.string.no_cars_in_the_route1));
        } else {
            mSubmitBtn.setBackgroundColor(getResources().getColor(R.color.green_bg));
            mSubmitBtn.setText(getResources().getString(R.string.immediately_order));
        }
        tv_cost = (TextView) findViewById(R.id.tx_cost);
        tv_costDesp = (TextView) findViewById(R.id.tv_costDesp);
        tv_couponCost = (TextView) findViewById(R.id.tv_couponCost);


        // Only the numeric fields (cost, discount, car count) get the app typeface; tv_costDesp
        // keeps the default.
        Typeface typeface = AppInfo.getTypeface(this);
        tv_cost.setTypeface(typeface);
        tv_couponCost.setTypeface(typeface);
        tv_carNum.setTypeface(typeface);

        // Runs after the three fare TextViews are assigned, since it writes to all of them.
        reInitText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_submit:
                // The button does nothing when the route has no drivers.
                if (mRoute.getDriverCount() <= 0) {
                } else {

                    // Logged in: the order is not sent yet but deferred until the map reports a
                    // location result.
                    if (CustomerManager.instance().isCustomerLogin()) {
                        mLocationForCreateOrder = new EDJMapView.LocationForCreateOrder() {
                            @Override
                            public void onLocationForCreateOrder(LatLng latLng) {
                                reqCreateOrder();
                            }
                        };
                        // Either outcome of this relocation reaches onLocationSuccess or
                        // onLocationFail, and both lead to reqCreateOrder.
                        mapView.relocation();
                    } else {
                        // Not logged in: only the login screen opens, and the user must tap submit
                        // again afterwards.
                        Intent i = new Intent(this, LoginActivity.class);
                        startActivity(i);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求线路上的司机列表
     *
     * @param id
     */
    private void reqRouteDriverListByRouteId(int id) {
        // Each request shows the waiting indicator, and both its success and error callbacks hide
        // it again.
        showWaiting();
        final ApiObjectRequest<DriverList> request = RequestFactory.route.createQueryRouteDriverRequest(
                id, 0, 20);
        request.setListener(new ApiRequest.ApiRequestListener<DriverList>() {

            @Override
            public void onRequestSuccess(DriverList response) {
                hideWaiting();
                // Drivers returned for this route id are drawn as map markers.
                mapView.updateDriverOverlay(response.driverList);
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
                showEDJErro(error);
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }

    /**
     * 请求站点
     */
    private void reqQueryRouteStation() {
        showWaiting();
        // Station list for the same route id; on success the map plans and draws the route through
        // the stations.
        final ApiObjectRequest<StationList> apiRequest = RequestFactory.route.createQueryRouteStationRequest(mRoute.getId());
        apiRequest.setListener(new ApiRequest.ApiRequestListener<StationList>() {
            @Override
            public void onRequestSuccess(StationList response) {
                hideWaiting();
                mapView.planRoute(response.stationList);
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
     * 订单创建请求
     */
    private void reqCreateOrder() {
        // Cleared first so a second location callback cannot submit the same order again.
        mLocationForCreateOrder = null;
        CreateOrderHelper.CreateOrderREQ createOrderREQ = new CreateOrderHelper.CreateOrderREQ();
        createOrderREQ.routeId = mRoute.getId();
        // Only routeId identifies the order; id stays null for route orders.
        createOrderREQ.id = null;
        // Type and route are set on the shared helper before onCreateOrder, which receives this
        // activity and the request.
        createOrderHelper.setCreateOrderType(CreateOrderHelper.CreateOrderType.route);
        createOrderHelper.setRoute(mRoute);
        createOrderHelper.onCreateOrder(RouteDetailActivity.this, createOrderREQ);

        // Records a "createOrder" analytics event with type "oneKey" and value 1 as soon as the
        // order is handed off, whatever its outcome.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "oneKey");
        MobclickAgent.onEventValue(this, "createOrder", paramMap, 1);
    }


    /**
     * The remaining listener callbacks are deliberately empty for this screen.
     */
    @Override
    public void onNearby(int types, List<Driver> driverList) {

    }


    @Override
    public void onLocationSuccess(LatLng latLng) {
        if (mLocationForCreateOrder != null) {
            mLocationForCreateOrder.onLocationForCreateOrder(latLng);
        }
    }

    @Override
    public void onLocationFail() {
        // A failed fix still creates the order when one is pending, just without new coordinates.
        if (mLocationForCreateOrder != null) {

            reqCreateOrder();
        }
    }

    @Override
    public void onDriverTaped(RouteDriver driver) {
    }

    @Override
    public void onDriverInfoTaped(RouteDriver driver) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAddressChanged(Address address) {

    }

    /**
     * 设置支付金额，优惠金额，优惠说明
     */
    private void reInitText() {
        // A null or zero amount shows "0" and hides both discount views, and no coupon is looked
        // up.
        Double amount = mRoute.getAmount();
        if (amount == null || amount == 0) {
            tv_cost.setText("0");
            tv_couponCost.setVisibility(View.GONE);
            tv_costDesp.setVisibility(View.GONE);
            return;
        }
        double cost = amount;
        // The coupon comes from CouponManager's current target; with none, only the truncated fare
        // is shown.
        Coupon targetCoupon = CouponManager.instance().getTargetCoupon();

        if (targetCoupon != null) {
            int couponCost = targetCoupon.getAmount();
            Short sType = targetCoupon.getType();
            // The int coupon amount widens to double and the Short type unboxes to int in this
            // call.
            costPolicy(cost, couponCost, sType);
        } else {
            tv_cost.setText(String.valueOf((int) cost));
            tv_couponCost.setVisibility(View.GONE);
            tv_costDesp.setVisibility(View.GONE);
        }
    }

    /**
     * In every branch tv_cost shows the fare truncated to an int, for example 29.9 becomes "29".
     * Only the discount lines differ by coupon type.
     */
    private void costPolicy(double cost, double couponCost, int type) {
        // Type 2 shows a discount of min(cost, coupon): fare 30 with coupon 10 gives "-10", and
        // fare 8 with coupon 10 gives "-8".
        if (2 == type) {
            if (cost >= couponCost) {
                tv_cost.setText(String.valueOf((int) cost));
                tv_couponCost.setText("-" + (int) couponCost);
                tv_costDesp.setText("（线上支付立减" + (int) couponCost + "元）");
            } else {
                tv_cost.setText(String.valueOf((int) cost));
                tv_couponCost.setText("-" + (int) cost);
                tv_costDesp.setText("（线上支付立减" + (int) cost + "元）");
            }
        } else if (1 == type) {
            // Type 1 hides the discount when the fare does not exceed the coupon amount. Otherwise
            // it shows fare minus coupon, so fare 30 with coupon 25 gives "-5".
            if (cost <= couponCost) {
                tv_cost.setText(String.valueOf((int) cost));
                tv_couponCost.setVisibility(View.GONE);
                tv_costDesp.setVisibility(View.GONE);
            } else {
                double amountLast = cost - couponCost;
                tv_cost.setText(String.valueOf((int) cost));
                tv_couponCost.setText("-" + (int) amountLast);
                tv_costDesp.setText("（线上支付立减" + (int) amountLast + "元）");
            }
        } else {
            // Any other coupon type shows the plain fare with no discount lines.
            tv_cost.setText(String.valueOf((int) cost));
            tv_couponCost.setVisibility(View.GONE);
            tv_costDesp.setVisibility(View.GONE);
        }
    }
}
