/*
 * Shows one carpool driver's details from the "driver" extra: name, seats left, plate, car model,
 * star score, car picture and the route fare with any coupon discount, plus a map of the route and
 * the driver. onCreate reads the driver, sets the layout, fills the text and then requests the
 * route's stations, which the map plans on success. Submitting starts a relocation; once the map
 * reports a location, or fails to, the order is created through CreateOrderHelper and a broadcast
 * is sent. The pending-order callback field links the button tap to that location result.
 */
package com.valrelia.client.app.activity.shuttle;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.LoginActivity;
import com.valrelia.client.app.activity.WebViewActivity;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.beans.Coupon;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.array.StationList;
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.beans.shuttlebus.Driver;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.CouponManager;
import com.valrelia.client.app.manager.CreateOrderHelper;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Util;
import com.valrelia.client.app.view.EDJMapView;
import com.valrelia.client.app.view.EDJMapViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShuttleBusDriverDetail extends BaseActivity implements View.OnClickListener, EDJMapViewListener {
	private ImageView mHeadImg;
	private ImageView mStar1, mStar2, mStar3, mStar4, mStar5;
	private CreateOrderHelper createOrderHelper;
	private TextView tx_seat;
	/**
	 * Assigned once in onCreate from the bundle; showDriver, initView, the fare text, the map
	 * overlay and order creation all read it.
	 */
	RouteDriver driver;
	EDJMapView mapView;
    private TextView tv_cost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createOrderHelper = CreateOrderHelper.getInstance();
		// driver must be assigned before any view code runs, since initView and showDriver both
		// dereference it.
		driver = (RouteDriver) getBundle().getSerializable("driver");
        mType = getBundle().getString("type");
		setView(R.layout.activity_shuttlebusdriverdetail);
		// Comes after setView because it looks up views in the inflated layout and registers this
		// activity as the map listener.
		showDriver(driver);

		getTextTitle().setText("车主详情");
		reqQueryRouteStation();
	}

	private void showDriver(RouteDriver driver) {
		TextView tx_name = (TextView) findViewById(R.id.tx_name);
		tx_seat = (TextView) findViewById(R.id.tx_seat);
		TextView tx_carnum = (TextView) findViewById(R.id.tx_carnum);
		TextView tx_cartype = (TextView) findViewById(R.id.tx_cartype);
		tx_name.setText(driver.getName());
		tx_seat.setText(driver.getLeftNumber() + "");
		tx_carnum.setText(driver.getPlateNumber());
		tx_cartype.setText(driver.getBrandName() + "－" + driver.getModelName());
		// The converted score drives both the star icons and the score label, e.g. a converted 4.5
		// gives four full stars, one half star and "4.5分".
		showStar(Util.switchScore(driver.getStar()));
		((TextView) findViewById(R.id.score))
				.setText(Util.switchScore(driver.getStar()) + "分");
		tx_seat.setTypeface(AppInfo.getTypeface(this));
		// Location results from mapView come back to onLocationSuccess and onLocationFail, which
		// the order flow depends on.
		mapView.setListener(this);
	}

	/**
	 * 获取路线站点
	 */
	private void reqQueryRouteStation() {
		showWaiting();
		ApiObjectRequest<StationList> apiRequest = RequestFactory.route
				.createQueryRouteStationRequest(driver.getRouteId());
		apiRequest.setListener(new ApiRequest.ApiRequestListener<StationList>() {

			@Override
			public void onRequestSuccess(StationList response) {
				hideWaiting();
				// The station list is handed to the map to draw the route; on error the indicator
				// is still hidden before the error is shown.
				mapView.planRoute(response.stationList);
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(apiRequest);
	}

	protected void onResume() {
		super.onResume();

		mapView.onResume();
		mapView.relocation();
		// The single driver is wrapped in a list because the overlay method takes a list; the
		// driver marker is redrawn on each resume.
		List<RouteDriver> drivers = new ArrayList<RouteDriver>();
		drivers.add(driver);
		mapView.updateDriverOverlay(drivers);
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
		mapView = (EDJMapView) findViewById(R.id.map_view_cardetail);
		mapView.getBtnRelocation().setVisibility(View.INVISIBLE);
		findViewById(R.id.basic_info).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		mHeadImg = (ImageView) findViewById(R.id.img_head);
		// The picture is loaded only when one is set, with "_sbox" appended to its address.
		if (driver.getCarPicture() != null) {
			Util.showImageBitmap(driver.getCarPicture() + "_sbox", mHeadImg,
					null);
		}
		mStar1 = (ImageView) findViewById(R.id.star1);
		mStar2 = (ImageView) findViewById(R.id.star2);
		mStar3 = (ImageView) findViewById(R.id.star3);
		mStar4 = (ImageView) findViewById(R.id.star4);
		mStar5 = (ImageView) findViewById(R.id.star5);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // Opens the fare explanation in WebViewActivity, passing the page address and title in the
        // extras bundle.
        findViewById(R.id.tx_scrib).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent oIntent = new Intent(getActivity(), WebViewActivity.class);
                Bundle oBundle = new Bundle();
                oBundle.putString("url", "http://www.carpool.example/h5/3.html");
                oBundle.putString("title", "计费说明");
                oIntent.putExtras(oBundle);
                getActivity().startActivity(oIntent);
            }
        });
        tv_cost = (TextView)findViewById(R.id.tx_cost);
        tv_costDesp = (TextView)findViewById(R.id.tv_costDesp);
        tv_couponCost = (TextView)findViewById(R.id.tv_couponCost);
        Typeface typeface = AppInfo.getTypeface(this);
        tv_cost.setTypeface(typeface);
        tv_couponCost.setTypeface(typeface);
        // Must follow the lookups above, since it writes to tv_cost, tv_couponCost and
        // tv_costDesp.
        reInitText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// A user who is not logged in is sent to login and no order is started.
			if (!CustomerManager.instance().isCustomerLogin()) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			// The pending callback marks that an order is waiting for a location; relocation then
			// reports through onLocationSuccess or onLocationFail, and either path creates the
			// order and calls send. The located point itself is not passed on; getDistance reads
			// the shared Address instance.
			mLocationForCreateOrder = new EDJMapView.LocationForCreateOrder() {

				@Override
				public void onLocationForCreateOrder(LatLng latLng) {
					reqCreateOrder();
                    send();
				}
			};
			mapView.relocation();
			break;
		}
	}

	/**
	 * Fills stars from the left: the whole part of s gives full stars, capped at five, and any
	 * fraction adds one half star. For s = 3.5, stars 0 to 2 are full and star 3 is half; for s =
	 * 5 all five are full and no half is drawn. Stars past that keep their layout image.
	 */
	private void showStar(float s) {
		int val = (int) s;
		ImageView[] stars = new ImageView[] { mStar1, mStar2, mStar3, mStar4,
				mStar5 };
		int i = 0;
		for (; i < val && i < 5; i++) {
			stars[i].setImageResource(R.drawable.icon_others_smallyellowstar);
		}
		if ((s - val) > 0 && i < 5) {
			stars[i].setImageResource(R.drawable.icon_others_smallhalfstar);
		}
	}

	private void reqCreateOrder() {
		// Clearing the callback first means later location results, such as the relocation in
		// onResume, do not create a second order.
		mLocationForCreateOrder = null;
		CreateOrderHelper.CreateOrderREQ req = new CreateOrderHelper.CreateOrderREQ();
		req.routeId = driver.getRouteId();
		req.id = driver.getId();

		createOrderHelper.setCreateOrderType(CreateOrderHelper.CreateOrderType.single);
		createOrderHelper.onSingleCreateOrder(ShuttleBusDriverDetail.this, req, getDistance());
        // Only the "driverIcon" and "driverList" sources log a createOrder analytics event with
        // value 1, tagged with that source; other types log nothing.
        if ("driverIcon".equals(mType))
        {
            Map<String, String> map = new HashMap<>();
            map.put("type", "driverIcon");
            MobclickAgent.onEventValue(this, "createOrder", map, 1);
        }else if ("driverList".equals(mType))
        {
            Map<String, String> map = new HashMap<>();
            map.put("type", "driverList");
            MobclickAgent.onEventValue(this, "createOrder", map, 1);
        }
	}

	/**
	 * Non-null only between a submit tap and the next location result; reqCreateOrder resets it.
	 */
	EDJMapView.LocationForCreateOrder mLocationForCreateOrder = null;

	@Override
	public void onNearby(int operationResult, List<Driver> drivers) {
	}

	@Override
	public void onLocationSuccess(LatLng latLng) {
		if (mLocationForCreateOrder != null) {
			mLocationForCreateOrder.onLocationForCreateOrder(latLng);
		}

	}

	@Override
	public void onLocationFail() {
		// A failed location still creates a pending order, using the same steps as a successful
		// one.
		if (mLocationForCreateOrder != null) {
			reqCreateOrder();
			send();
		}
	}

	@Override
	public void onDriverTaped(RouteDriver driver) {
	}

	@Override
	public void onDriverInfoTaped(RouteDriver driver) {
	}

	@Override
	public void onAddressChanged(Address address) {
	}

    private TextView tv_costDesp;
    private TextView tv_couponCost;
    /**
     * Shows the route fare, truncated to whole units, and any coupon discount. A null or zero
     * amount shows "0" with both coupon rows hidden; without a target coupon the fare is shown
     * alone; otherwise costPolicy sets the discount text from the coupon's amount and type. For
     * example, an amount of 25.8 with no coupon shows "25".
     */
    private void reInitText()
    {
        Double amount = driver.getRouteAmount();
        if (amount == null || amount == 0)
        {
            tv_cost.setText("0");
            tv_couponCost.setVisibility(View.GONE);
            tv_costDesp.setVisibility(View.GONE);
            return;
        }
        double cost  = amount;
        Coupon coupon = CouponManager.instance().getTargetCoupon();
        if (coupon != null)
        {
            int couponCost = coupon.getAmount();
            Short sType = coupon.getType();
            costPolicy(cost, couponCost, sType);
        }else
        {
            tv_cost.setText(String.valueOf((int)cost));
            tv_couponCost.setVisibility(View.GONE);
            tv_costDesp.setVisibility(View.GONE);
        }
    }

    /**
     * Type 2 takes the coupon amount off, capped at the fare: fare 30 with coupon 50 shows "-30",
     * fare 50 with coupon 20 shows "-20". Type 1 shows the fare minus the coupon amount as the
     * discount only when the fare is larger: fare 50 with coupon 20 shows "-30", while fare 20
     * with coupon 20 hides the discount rows. Any other type hides them. The fare itself is always
     * shown as its integer part.
     */
    private void costPolicy(double cost, double couponCost, int type)
    {
        if (2 == type)
        {
            if (cost >= couponCost)
            {
                tv_cost.setText(String.valueOf((int)cost));
                tv_couponCost.setText("-" + ((int) couponCost));
                tv_costDesp.setText("（线上支付立减" + (int) couponCost + "元）");
            } else
            {
                tv_cost.setText(String.valueOf((int)cost));
                tv_couponCost.setText("-" + ((int) cost));
                tv_costDesp.setText("（线上支付立减" + (int) cost + "元）");
            }
        } else if (1 == type)
        {
            if (cost <= couponCost)
            {
                tv_cost.setText(String.valueOf((int)cost));
                tv_couponCost.setVisibility(View.GONE);
                tv_costDesp.setVisibility(View.GONE);
            } else
            {
                double amountLast = cost - couponCost;
                tv_cost.setText(String.valueOf((int)cost));
                tv_couponCost.setText("-" + ((int) amountLast));
                tv_costDesp.setText("（线上支付立减" + (int) amountLast + "元）");
            }
        }else
        {
            tv_cost.setText(String.valueOf((int)cost));
            tv_couponCost.setVisibility(View.GONE);
            tv_costDesp.setVisibility(View.GONE);
        }
    }

    private String mType;
    /**
     * Pairs the shared Address point (latitude1, longitude1) with the driver's position
     * (latitude2, longitude2) for the order helper.
     */
    private CreateOrderHelper.Distance getDistance()
    {
        CreateOrderHelper.Distance distance = new CreateOrderHelper.Distance();
        Address address = Address.getInstance();
        distance.latitude1 = address.getLat();
        distance.longitude1 = address.getLng();
        distance.latitude2 = driver.getLatitude();
        distance.longitude2 = driver.getLongitude();
        return distance;
    }

    void send()
    {
        // Only receivers holding AppConstant.BROADCAST_PERMISSION get this action, sent after each
        // order creation in the location callbacks.
        EDJApp.getInstance().sendBroadcast(new Intent("reint_list_createorder_state"), AppConstant.BROADCAST_PERMISSION);
    }
}
