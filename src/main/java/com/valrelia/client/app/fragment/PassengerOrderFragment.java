/*
 * Android fragment for the passenger's carpool screen: it finds the logged-in passenger's current
 * order and switches the screen between a no-order mode (map, nearby drivers, a map/list toggle)
 * and an order mode that shows each order status through the title, buttons, driver info and map
 * overlays. Location callbacks from the map view start nearby-driver and address lookups. Each
 * server call is enqueued on the proxy's network manager and answered by a listener. mOrder,
 * mHaveOrder, mIsFront and mNeedSetCenter are shared by all of these paths. onActivityCreated must
 * set up the order helper and route manager before onResume uses them, and polling stops in
 * onPause.
 */
package com.valrelia.client.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.LoginActivity;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.OrderStateActivity;
import com.valrelia.client.app.activity.commute.OrderCancelActivity;
import com.valrelia.client.app.activity.finance.PayRechargeActivity;
import com.valrelia.client.app.activity.shuttle.ShuttleBusDriverDetail;
import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.array.CurrentOrderList;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.beans.route.Route;
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.beans.shuttlebus.Driver;
import com.valrelia.client.app.beans.shuttlebus.array.DriverList;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.ApiRequest.ApiRequestListener;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.manager.BaseManager;
import com.valrelia.client.app.manager.BaseManager.IOnClickListener;
import com.valrelia.client.app.manager.CreateOrderHelper;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.manager.ReportPositionManager;
import com.valrelia.client.app.manager.RouteTrackManager;
import com.valrelia.client.app.manager.RouteTrackManager.ViewStateCallback;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.SharePreferenceUtil;
import com.valrelia.client.app.utils.Util;
import com.valrelia.client.app.view.DriverInfoView;
import com.valrelia.client.app.view.EDJEmptyView;
import com.valrelia.client.app.view.EDJMapView;
import com.valrelia.client.app.view.EDJMapView.LocationForConfirmAboard;
import com.valrelia.client.app.view.EDJMapViewListener;
import com.valrelia.client.app.view.PincheListView;
import com.valrelia.client.app.view.adapter.FindNearbyCarsAdapter;
import com.valrelia.client.app.view.niftydialog.CheckVersionModalLisener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PassengerOrderFragment extends BaseFragment implements
		OnClickListener, EDJMapViewListener {
	private static final String TAG = "PassengerOrderFragment";
	private EDJMapView mEDJMapView;
	private DriverInfoView mDriverBasicInfo;
	private FrameLayout mFindNearbyCars;
	private PincheListView mFindCarsListView;
	private FindNearbyCarsAdapter mFindNearbyCarsAdapter;
	/**
	 * Built in initView and handed to the map view; each call forces the next location fix to
	 * recenter the map and shows a "locating" address text.
	 */
	public EDJMapView.LocationCallBack mLocationCallBack;
	private Button mButton;
	private TextView mRightButton;
	private TextView mClose;
	private TextView mAllRoutes;
	private Long mOrderId;
	private View mNoRoutes;
	private ImageView mRightImg;
	/**
	 * Reused one-element list holding only the order driver's position, so the map's driver
	 * overlay shows a single marker while an order is active.
	 */
	private List<RouteDriver> mRouteDriverList = new ArrayList<RouteDriver>();
	/**
	 * Nearby drivers from the last main-page request received while the fragment was in front;
	 * routeOrderOverlay filters this list by route id.
	 */
	private List<RouteDriver> mCurrentRouteDriverList = new ArrayList<RouteDriver>();
	private TextView mMyLocation;
	private View mView;
	/**
	 * Last order passed to onGetPassengerOrder, or the status-updated copy after boarding is
	 * confirmed; handleCancelOrder, onClick and reqConfirmAboard read it directly, so they expect
	 * an order to have arrived first.
	 */
	private Order mOrder = null;
	private CreateOrderHelper createOrderHelper;
	/**
	 * Modes for switchInterface: NO_ORDER shows the map and nearby drivers, HAVE_ORDER hides them
	 * for an active order.
	 */
	public static final int NO_ORDER = 1;
	public static final int HAVE_ORDER = 2;
	/**
	 * Set to true only by switchInterface(HAVE_ORDER); it gates the cancel button, the driver info
	 * overlay and the address lookup on each new fix.
	 */
	private boolean mHaveOrder = false;
	/**
	 * While true, the next location success recenters the map and requests nearby drivers, then
	 * clears the flag, so this happens once per relocation.
	 */
	private boolean mNeedSetCenter = true;
	/**
	 * True between onResume and onPause; automatic screen changes, push handling and driver
	 * overlay updates only run while it is set.
	 */
	private boolean mIsFront = false;
	/**
	 * One-shot hook set after the passenger confirms boarding; the next location success or
	 * failure sends the confirm-aboard request, which clears it.
	 */
	private EDJMapView.LocationForConfirmAboard mLocationForConfirmAboard = null;
	private CheckVersionModalLisener checkVersionModalLisener;
	private boolean isCheckedVersion = false;
	/**
	 * Shared by the launch report in onStart and the start-position report on a location fix, so
	 * at most one of the two is sent, whichever runs first.
	 */
	private boolean mIsFirst = true;
	private int mOrderStatus = 0;
	/**
	 * Last mode given to switchInterface; reqGetPassengerCurrentOrder checks it so repeated
	 * queries don't switch into order mode again.
	 */
	private int mHaveOrderStatue=NO_ORDER;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setView(R.layout.passenger_order_fragment_layout);
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");

		// Title and confirm button are reset on every start; showOrder brings the button back when
		// an order needs it.
		setTitle("KK拼车");
		mButton.setVisibility(View.GONE);

		// A passenger who is not logged in on the first start gets a launch report; clearing
		// mIsFirst stops a repeat on later starts.
		if (mIsFirst == true) {
			if (CustomerManager.instance().isCustomerLogin() == false) {
				mIsFirst = false;
				CustomerManager.instance().reqReportLaunch();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onResume and onPause use createOrderHelper and routeTrackManager, so both must be
		// assigned here before the fragment resumes.
		createOrderHelper = CreateOrderHelper.getInstance();
		initRouteTip(this.mView);
		initDealBroadcastReceiver();
		registerDealBroadcastReceiver();
	}

	public void onDestroy() {
		super.onDestroy();
		// The map view is destroyed before the broadcast receiver registered in onActivityCreated
		// is unregistered.
		mEDJMapView.onDestroy();
		unRegisterDealBroadcastReceiver();
	}

	/**
	 * Public entry point for a polled order. A null order only clears mOrder and leaves the screen
	 * unchanged.
	 */
	public void onGetPassengerOrder(Order passengerOrder) {

		hideWaiting();
		mOrder = passengerOrder;

		if (mOrder != null) {
			CustomerManager.instance().setOrder(passengerOrder);
			mDriverBasicInfo.showDriverInfo(passengerOrder);
			showOrder(passengerOrder);
		}
	}

	public Order getOrder() {
		return mOrder;
	}

	private void showOrder(Order passengerOrder) {

		Short status = passengerOrder.getStatus();

		Log.e(TAG, "showOrder passengerOrder: " + status);
		// Resets the shared controls first so each status branch below only turns on what that
		// status needs.
		mEDJMapView.hideOrderDriverOverlay();
		setRightButtonVisibility(View.GONE);
		mButton.setVisibility(View.GONE);
		mEDJMapView.setEnableMapScroll(true);

		switch (status) {
		// While the order is still being matched or grabbed, the order-state screen opens once,
		// guarded by an app-wide flag and only while this fragment is in front.
		case Order.eOrderStatusMatchingDriverType:
		case Order.eOrderStatusGrabingType:

			if (mIsFront == true) {
				if (EDJApp.getInstance().hasGoToOrderState == false) {
					EDJApp.getInstance().hasGoToOrderState = true;
					goToOrderStateActivity();
				}
			}

			break;
		// Waiting for the passenger to board: the cancel text button and the confirm-boarding
		// button are shown; tapping the button leads to okGetinCar.
		case Order.eOrderStatusWaitingCustomerInCarType:

			setTitle("等待搭乘");
			mRightImg.setVisibility(View.GONE);
			mRightButton.setVisibility(View.VISIBLE);
			showDirverInfoView(passengerOrder);
			mButton.setVisibility(View.VISIBLE);
			mButton.setText("确认已上车");
			mEDJMapView.setEnableMapScroll(true);
			updateDriverLocation(passengerOrder);
			break;
		// Riding: any error while drawing the order driver overlay is printed and skipped, so the
		// rest of the state still updates.
		case Order.eOrderStatusCustomerConfirmInCarType:

			setTitle("搭乘中");
			mButton.setVisibility(View.GONE);
			showDirverInfoView(passengerOrder);

			try {
				mEDJMapView.showOrderDriverOverlay(passengerOrder);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			mRightButton.setVisibility(View.GONE);
			mEDJMapView.setEnableMapScroll(true);
			updateDriverLocation(passengerOrder);
			orderStateChanged(false);
			break;
		// Waiting for payment: the payment screen opens once (app-wide hasGoToPay flag, only in
		// front), and polling stops in either case.
		case Order.eOrderStatusWaitingPayType:

			if (mIsFront == true) {

				if (EDJApp.getInstance().hasGoToPay == false) {
					EDJApp.getInstance().hasGoToPay = true;
					goToPayRechargeActivity();
				}
			}

			mEDJMapView.setEnableMapScroll(true);
			createOrderHelper.stopPullPassengerOrder();
			break;

		case Order.eOrderStatusNoDriverMatchType:
			noAcceptOrder();
			break;
		case Order.eOrderStatusNoDriverType:

			noAcceptOrder();
			
			// Compares dispatched drivers with the selected route's driver count. For example, 2
			// dispatched against 5 on the route resets the route count to 0 with no toast; 5
			// against 5 shows the "no cars" toast when the helper is in toast mode.
			if (mOrder != null && mOrder.getDispatchedCount() != null
					&& callbackRoute.getDriverCount() != null) {

				int count = mOrder.getDispatchedCount();
				int routeCount = callbackRoute.getDriverCount();
				Log.e(TAG, "count: " + count + " callbackRoute routeCount:"
						+ routeCount);

				if (count < routeCount) {
					callbackRoute.setDriverCount(0);
				} else {

					if (createOrderHelper.getModleTAG() == CreateOrderHelper.ModleTAG.toast) {
						AppInfo.showToast(getActivity(),
								getString(R.string.no_cars_in_the_route));
					}
				}
			} else {

				if (createOrderHelper.getModleTAG() == CreateOrderHelper.ModleTAG.toast) {
					AppInfo.showToast(getActivity(),
							getString(R.string.no_cars_in_the_route));
				}
			}

			break;
		case Order.eOrderStatusCustomerCancelWhenGrabingType:
			mEDJMapView.setEnableMapScroll(true);
			break;
		// Any other status returns the screen to no-order mode.
		default:
			switchInterface(NO_ORDER);
			mEDJMapView.setEnableMapScroll(true);
			break;
		}

		if (passengerOrder.getStatus() > 2) {

		}

		// Statuses above 5, except the service-confirm-valid status, end the order on screen. This
		// check runs after the switch, so it can call switchInterface again after a branch already
		// did.
		if (passengerOrder.getStatus() > 5
				&& passengerOrder.getStatus() != Order.eOrderStatusServiceConfirmValidType) {
			switchInterface(NO_ORDER);
			createOrderHelper.stopPullPassengerOrder();
		}
	}

	/**
	 * Setting mNeedSetCenter before relocation makes the next fix recenter the map and reload
	 * nearby drivers.
	 */
	private void noAcceptOrder() {
		mNeedSetCenter = true;
		mEDJMapView.relocation();
		mEDJMapView.setEnableMapScroll(true);
		switchInterface(NO_ORDER);
	}

	private void showDirverInfoView(Order passengerOrder) {
		mDriverBasicInfo.setVisibility(View.VISIBLE);
		// Star display and score both come from the driver's star value run through
		// Util.switchScore.
		mDriverBasicInfo.showStar(Util.switchScore(passengerOrder
				.getDriverStar()));

		mDriverBasicInfo.showScore(Util.switchScore(passengerOrder
				.getDriverStar()));
	}

	private void goToPayRechargeActivity() {
		Intent intent = new Intent(mActivity, PayRechargeActivity.class);
		Bundle bd = new Bundle();
		bd.putSerializable("order", mOrder);
		intent.putExtras(bd);
		// Started from the host activity, so the result goes back to MainFragmentActivity under
		// REQUEST_CODE_ZHIFUBAO_PAY and not to this fragment.
		mActivity.startActivityForResult(intent, MainFragmentActivity.REQUEST_CODE_ZHIFUBAO_PAY);

	}

	private void goToOrderStateActivity() {
		Intent intent = new Intent(mActivity, OrderStateActivity.class);
		Bundle bd = new Bundle();
		bd.putSerializable("order", mOrder);
		// The order-state screen gets the current order plus a marker extra whose key and value
		// are the same string.
		bd.putSerializable("re_start_order", "re_start_order");
		intent.putExtras(bd);
		mActivity.startActivity(intent);
	}

	/**
	 * Replaces the adapter's drivers with the response, ends the pull-to-refresh and shows the
	 * list in place of the empty view.
	 */
	private void showCarListView(DriverList response) {
		mFindNearbyCarsAdapter.getRouteDriverList().clear();
		mFindCarsListView.onRefreshComplete();
		mFindCarsListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		mFindNearbyCarsAdapter.getRouteDriverList().clear();
		mFindNearbyCarsAdapter.getRouteDriverList().addAll(response.driverList);
		mFindNearbyCarsAdapter.notifyDataSetChanged();
	}

	private void showCarListEmptyView() {
		mFindCarsListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyView.setTitle(mActivity.getResources().getString(
				R.string.no_cars_nearby));
		mEmptyView.setIconResource(R.drawable.icon_others_cancel);
	}

	/**
	 * A fresh RouteDriver carrying only the order driver's latitude and longitude is enough for
	 * the map overlay to place the marker.
	 */
	private void updateDriverLocation(Order order) {
		RouteDriver routeDriver = new RouteDriver();
		routeDriver.setLatitude(order.getDriverLatitude());
		routeDriver.setLongitude(order.getDriverLongitude());
		mRouteDriverList.clear();
		mRouteDriverList.add(routeDriver);
		mEDJMapView.updateDriverOverlay(mRouteDriverList);
	}

	public void onResume() {
		super.onResume();

		Log.e(TAG, "onResume");

		// hasSynchOrder is cleared here and set again only when the current-order query finds an
		// order.
		mIsFront = true;
		hasSynchOrder = false;
		CustomerManager customerManager = CustomerManager.instance();
		Order order = customerManager.getOrder();

		// Polling restarts for a cached order straight away, before the server query below
		// confirms it.
		if (order != null) {
			createOrderHelper.pullCurrentOrder(order.getId());
		}

		mEDJMapView.onResume();
		// Relocation together with mNeedSetCenter makes the first fix after resuming recenter the
		// map and refresh nearby drivers.
		mEDJMapView.relocation();
		mNeedSetCenter = true;

		if (CustomerManager.instance().isCustomerLogin() == true) {
			reqGetPassengerCurrentOrder();
		} else {
			switchInterface(NO_ORDER);
		}

		// If the nearby list was open when the fragment paused, it is reloaded, but only when a
		// last known address exists.
		if (mFindCarsListView.getVisibility() == View.VISIBLE) {

			if (LocationManager.getAddress() != null) {
				showWaiting();
				reqNearbyDriver(LocationManager.getAddress().getPoint().longitude,
						LocationManager.getAddress().getPoint().latitude,
						mApiRequestListenerForClickRightBtn);
			}
		}

		if (Util.isNetworkConnected(mActivity) == false) {
			noNetworkDialog();
		} else {
			reInitSelectedRouteTipBar();
		}
	}

	/**
	 * The route drawer is enabled only when no order is cached (hasOrderDrawerState(true) without
	 * an order, false with one).
	 */
	private void reInitSelectedRouteTipBar() {
		CustomerManager customerManager = CustomerManager.instance();
		Order order = customerManager.getOrder();

		if (order != null) {
			routeTrackManager.hasOrderDrawerState(false);
		} else {
			routeTrackManager.hasOrderDrawerState(true);
		}
	}

	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Polling stops so no order updates run while the fragment is in the background.
		createOrderHelper.stopPullPassengerOrder();
		mEDJMapView.onPause();
		mOrderStatus = 0;
		mIsFront = false;

	}

	/**
	 * Push handler that acts only in front: with a known order id it polls that order, otherwise
	 * it asks the server for the current order list.
	 */
	public void handlePushForOrderStatusChanged() {

		if (getIsFront() == true) {

			if (mOrder != null && mOrder.getId() != null) {
				long orderId = mOrder.getId();
				createOrderHelper.pullCurrentOrder(orderId);
			} else {
				reqGetPassengerCurrentOrder();
			}
		}
	}

	public boolean getIsFront() {
		return mIsFront;
	}

	/**
	 * NO_ORDER clears the cached order, stops polling and sets recenter; HAVE_ORDER hides the
	 * nearby list and toggle icon and clears map overlays. Both modes then update the drawer state
	 * and hide the no-routes tip.
	 */
	private void switchInterface(int haveOrder) {
		
		mHaveOrderStatue =haveOrder;
		
		if (haveOrder == NO_ORDER) {

			mDriverBasicInfo.setVisibility(View.GONE);
			mHaveOrder = false;
			mButton.setVisibility(View.GONE);
			mRightButton.setVisibility(View.GONE);
			mRightImg.setVisibility(View.VISIBLE);
			CustomerManager.instance().setOrder(null);

			// The title names the shown view and the icon points to the other one: icon_map while
			// the list is open, icon_list while the map is open.
			if (mFindNearbyCars.getVisibility() == View.VISIBLE) {
				setTitle(getString(R.string.menu_nearby_cars));
				mRightImg.setImageResource(R.drawable.icon_map);
			} else {
				setTitle("KK拼车");
				mRightImg.setImageResource(R.drawable.icon_list);
			}

			mEDJMapView.setEnableMapScroll(true);
			createOrderHelper.stopPullPassengerOrder();
			mNeedSetCenter = true;
		} else if (haveOrder == HAVE_ORDER) {

			mDriverBasicInfo.setVisibility(View.GONE);
			mButton.setVisibility(View.GONE);
			mHaveOrder = true;
			mEDJMapView.clearOverlay();
			mFindNearbyCars.setVisibility(View.GONE);
			mRightImg.setVisibility(View.GONE);
		}

		orderStateChanged(haveOrder == NO_ORDER);
		mNoRoutes.setVisibility(View.GONE);
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	public void onNearby(int status, List<Driver> drivers) {

	}

	@Override
	public void onLocationSuccess(LatLng latLng) {

		if (mNeedSetCenter) {
			mEDJMapView.moveToPoint(latLng);
			mNeedSetCenter = false;
			// The nearby and address requests use LocationManager's stored address, not the latLng
			// passed in, so they rely on that address being set.
			reqNearbyDriver(LocationManager.getAddress().getPoint().longitude,
					LocationManager.getAddress().getPoint().latitude,
					mDriverListApiRequestListenerForMainPage);

			// The street-address text is only updated when there is no active order.
			if (mHaveOrder == false) {
				reqGpsLocation(LocationManager.getAddress().getPoint().longitude,
						LocationManager.getAddress().getPoint().latitude);
			}

		}

		mEDJMapView.showLocationOverlay();

		// Lets a pending confirm-boarding request go out with this fresh position.
		if (mLocationForConfirmAboard != null) {
			mLocationForConfirmAboard.onLocationForConfirmAboard(latLng);
		}

		if (checkVersionModalLisener != null) {
			checkVersionModalLisener.onShow(latLng);
		}

		CustomerManager customerManager = CustomerManager.instance();
		customerManager.reqGetCityId(latLng);

		if (customerManager.isCustomerLogin() == true) {

			// For a logged-in passenger the start position is reported once, on the first fix.
			if (mIsFirst == true) {
				mIsFirst = false;
				ReportPositionManager.getInstance(getActivity())
						.reqReporStarttPosition(latLng);
			}
		}
		routeTrackManager.onChanged();
	}

	@Override
	public void onLocationFail() {

		// The pending confirm-boarding request is still sent when the fix fails, using
		// LocationManager's last stored coordinates.
		if (mLocationForConfirmAboard != null) {
			reqConfirmAboard();
		}

		mMyLocation.setText("当前位置：定位失败");
		routeTrackManager.onChanged();
	}

	@Override
	public void onDriverTaped(RouteDriver driver) {

		// Logged-in passengers without an order see the driver's info overlay; passengers who are
		// not logged in are sent to the login screen instead.
		if (CustomerManager.instance().isCustomerLogin()) {

			if (!mHaveOrder) {

				try {
					mEDJMapView.showDriverInfoOverlay(driver);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);

		}
	}

	@Override
	public void onDriverInfoTaped(RouteDriver driver) {
		// The tapped driver becomes the only entry in currentRouteDrivers before the detail screen
		// opens with type "driverIcon" and request code 4.
		singleDriverOrderOverlay(driver);

		Bundle bd = new Bundle();
		bd.putSerializable("driver", driver);
		bd.putString("type", "driverIcon");
		Intent intent = new Intent(mActivity, ShuttleBusDriverDetail.class);
		intent.putExtras(bd);
		mActivity.startActivityForResult(intent, 4);
	}

	@Override
	public void onAddressChanged(Address address) {

	}

	@Override
	protected void initView() {

		super.initView();
		mDriverBasicInfo = (DriverInfoView) mView
				.findViewById(R.id.driver_basic_info);
		mButton = (Button) mView.findViewById(R.id.button);
		mButton.setOnClickListener(this);
		setOnMenuClickListener(null);
		mRightButton = getRightButton();
		mRightButton.setText(mActivity.getResources().getString(
				R.string.order_cancel_title));
		mRightButton.setVisibility(View.GONE);
		// Cancel only works in order mode; handleCancelOrder then decides by status.
		mRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mHaveOrder == true) {
					handleCancelOrder();
				}
			}
		});

		mRightImg = getRightImg();
		// The right icon first tells the host activity the drawer changed, then toggles the nearby
		// list, or opens login when not logged in.
		mRightImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				invokeDrawerChanged();

				if (CustomerManager.instance().isCustomerLogin()) {
					reqCarList();
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});

		mEDJMapView = (EDJMapView) mView.findViewById(R.id.mapview);

		// Centers the map on the last known address, if there is one, before any new fix arrives.
		if (LocationManager.getAddress() != null) {
			LatLng latLng = new LatLng(LocationManager.getAddress().getLat(),
					LocationManager.getAddress().getLng());
			mEDJMapView.moveToPoint(latLng);
		}

		mEDJMapView.showLocationOverlay();
		mEDJMapView.setListener(this);
		mEDJMapView.setViewType(0);
		setOnMenuClickListener(null);
		mMyLocation = (TextView) mView.findViewById(R.id.tx_address);
		mFindNearbyCars = (FrameLayout) mView.findViewById(R.id.find_nearby_cars);
		mFindNearbyCars.setVisibility(View.GONE);
		mFindCarsListView = (PincheListView) mView
				.findViewById(R.id.find_cars_listview);
		mFindCarsListView
				.setonRefreshListener(new PincheListView.OnRefreshListener() {

					// Pull-to-refresh empties the adapter and reloads nearby drivers from
					// LocationManager's stored address into the list listener.
					public void onRequestLatest() {
						mFindNearbyCarsAdapter.getRouteDriverList().clear();
						showWaiting();
						reqNearbyDriver(LocationManager.getAddress().getPoint().longitude,
								LocationManager.getAddress().getPoint().latitude,
								mApiRequestListenerForClickRightBtn);

					}

					@Override
					public void onLoadMore() {

					}
				});

		mFindCarsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is ignored; only rows from position 1 on are treated as drivers.
				if (position > 0) {
					RouteDriver routeDriver = (RouteDriver) parent
							.getItemAtPosition(position);

					singleDriverOrderOverlay(routeDriver);

					if (CustomerManager.instance().isCustomerLogin()) {
						Intent intent = new Intent(mActivity,
								ShuttleBusDriverDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("driver", routeDriver);
						bundle.putString("type", "driverList");
						intent.putExtras(bundle);
						mActivity.startActivityForResult(intent, 4);
					} else {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(intent);
					}
				}
			}
		});

		mFindNearbyCarsAdapter = new FindNearbyCarsAdapter(getActivity());
		mFindCarsListView.setAdapter(mFindNearbyCarsAdapter);
		mEmptyView = (EDJEmptyView) mView.findViewById(R.id.empty_view);

		mLocationCallBack = new EDJMapView.LocationCallBack() {

			@Override
			public void onLocationCallBack() {
				mNeedSetCenter = true;
				mMyLocation.setText("当前位置：定位中...");

				if (Util.isNetworkConnected(mActivity) == false) {
					noNetworkDialog();
				}
			}
		};

		mNoRoutes = mView.findViewById(R.id.no_routes);
		mAllRoutes = (TextView) mView.findViewById(R.id.all_routes);

		mAllRoutes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				((MainFragmentActivity) mActivity).mMenuFragment.openAllRoutes();

				if (routeTrackManager != null) {
					routeTrackManager.onChanged();
				}
			}
		});

		mClose = (TextView) mView.findViewById(R.id.close);
		mClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mNoRoutes.setVisibility(View.GONE);

				if (routeTrackManager != null) {
					routeTrackManager.onChanged();
				}
			}
		});

		mEDJMapView.setLocationCallBack(mLocationCallBack);
		mNeedSetCenter = true;

		// The cover overlay shows only until the "display" preference is written, which happens
		// the first time it is shown.
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(mActivity,
				"displayCover");

		if (!"display".equals(sharePreferenceUtil.getStringValue("display", null))) {
			getCover().setVisibility(View.VISIBLE);
			sharePreferenceUtil.writeStringValue("display", "display");
		}
	}

	/**
	 * Toggles between map and nearby list. Opening the list needs a known address, otherwise a
	 * location-failure toast is shown; closing restores the app-name title and list icon.
	 */
	private void reqCarList() {

		if (Util.isNetworkConnected(mActivity) == false) {
			noNetworkDialog();
		} else {
			mNoRoutes.setVisibility(View.GONE);

			if (mFindNearbyCars.getVisibility() == View.VISIBLE) {
				mFindNearbyCars.setVisibility(View.GONE);
				mRightImg.setImageResource(R.drawable.icon_list);
				setTitle(mActivity.getResources().getString(R.string.app_name));
			} else {

				if (LocationManager.getAddress() != null) {
					setTitle(mActivity.getResources().getString(
							R.string.menu_nearby_cars));
					mFindNearbyCars.setVisibility(View.VISIBLE);
					mRightImg.setImageResource(R.drawable.icon_map);
					showWaiting();
					reqNearbyDriver(LocationManager.getAddress().getPoint().longitude,
							LocationManager.getAddress().getPoint().latitude,
							mApiRequestListenerForClickRightBtn);
				} else {
					AppInfo.showToast(getActivity(),
							getString(R.string.location_fail));
				}
			}
		}
	}

	/**
	 * Only the waiting-for-boarding status opens the cancel screen; the matching and grabbing
	 * statuses do nothing here.
	 */
	public void handleCancelOrder() {
		if (mOrder.getStatus() == Order.eOrderStatusMatchingDriverType) {
		} else if (mOrder.getStatus() == Order.eOrderStatusGrabingType) {
		} else {
			if (mOrder.getStatus() == Order.eOrderStatusWaitingCustomerInCarType) {
				Intent intent = new Intent(mActivity,
						OrderCancelActivity.class);
				intent.putExtra("order", mOrder);
				mActivity.startActivity(intent);
			}
		}
	}

	/**
	 * The confirm choice only installs the one-shot boarding hook and relocates, so the confirm
	 * request goes out with the next location result.
	 */
	private void okGetinCar() {

		BaseManager baseManager = new BaseManager(getActivity());
		baseManager.showDialog(null, "确认上车", "取消", "确认",
				new IOnClickListener() {

					public void onLeftClick() {

					}

					@Override
					public void onRightClick() {
						mLocationForConfirmAboard = new LocationForConfirmAboard() {

							@Override
							public void onLocationForConfirmAboard(LatLng latLng) {
								reqConfirmAboard();
							}
						};
						mEDJMapView.relocation();
					}
				});
	}

	public void onClick(View view) {
		// Only the confirm button is handled, and only for the waiting-for-boarding status.
		switch (view.getId()) {
		case R.id.button:

			switch (mOrder.getStatus()) {
			case Order.eOrderStatusWaitingCustomerInCarType:
				okGetinCar();
				break;
			case Order.eOrderStatusCustomerConfirmInCarType:
			default:
				break;
			}

		default:
			break;
		}
	}

	/**
	 * Shown when there is no network on resume, on a location callback or on the list toggle.
	 */
	private void noNetworkDialog() {
		String title = getString(R.string.location_fail);
		String msg = getResources().getString(R.string.check_network);
		BaseManager baseManager = new BaseManager(getActivity());
		baseManager
				.showDialog(title, msg, getString(R.string.cancel),
						getString(R.string.retry), null);
	}

	/**
	 * Static, so it is shared by all instances: set just before enqueueing and cleared on success
	 * or error, which blocks overlapping confirm requests.
	 */
	private static boolean isConfirmAboardRunning = false;

	private void reqConfirmAboard() {
		// The hook is cleared first so later location fixes don't send the request again.
		mLocationForConfirmAboard = null;

		if (isConfirmAboardRunning == false) {
			showWaiting();
			ApiJsonRequest apiRequest = RequestFactory.order
					.creatConfirmAboardRequest(mOrder.getId(),
							Double.parseDouble(LocationManager.getLng()),
							Double.parseDouble(LocationManager.getLat()));
			apiRequest
					.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

						@Override
						public void onRequestSuccess(JSONObject response) {
							hideWaiting();
							// On success the status is set to riding locally and redrawn at once,
							// without waiting for the next poll.
							mOrder.setStatus((short) Order.eOrderStatusCustomerConfirmInCarType);
							showOrder(mOrder);
							isConfirmAboardRunning = false;
						}

						@Override
						public void onRequestError(EDJError error) {
							hideWaiting();
							isConfirmAboardRunning = false;
							showEDJErro(error);
						}
					});
			isConfirmAboardRunning = true;
			AppProxyFactory.getProxy().getNetworkManager()
					.enqueueRequest(apiRequest);
		}
	}

	private void reqGetPassengerCurrentOrder() {
		showWaiting();
		ApiObjectRequest<CurrentOrderList> apiRequest = RequestFactory.order
				.createQueryCurrentOrderRequest();
		apiRequest
				.setListener(new ApiRequest.ApiRequestListener<CurrentOrderList>() {

					@Override
					public void onRequestSuccess(CurrentOrderList order) {
						hideWaiting();

						// The first order in the list is taken as the current one. It switches to
						// order mode only from NO_ORDER, starts polling, caches the order and
						// starts the location service.
						if (order.orderList.size() > 0) {
							mOrderId = order.orderList.get(0).getId();
							
							if(mHaveOrderStatue ==NO_ORDER){
								switchInterface(HAVE_ORDER);
							}
							
							createOrderHelper.pullCurrentOrder(order.orderList.get(0)
									.getId());
							CustomerManager.instance().setOrder(order.orderList.get(0));
							LocationManager.startLocService();
							hasSynchOrder = true;
						} else {
							createOrderHelper.stopPullPassengerOrder();
							switchInterface(NO_ORDER);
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
	 * Broadcast action that tells this fragment to reset to no-order mode.
	 */
	public interface IIntentFilter {
		public final static String REINIT_LIST_CREATEORDER_STATE = "reint_list_createorder_state";
	}

	protected void onIgnoreOrdered(boolean success) {

	}

	/**
	 * The listener decides where results go: the main-page listener updates the map overlay, the
	 * right-button listener fills the nearby list.
	 */
	private void reqNearbyDriver(double longitude, double latitude,
			ApiRequestListener<DriverList> listener) {
		ApiObjectRequest<DriverList> apiRequet = RequestFactory.route
				.createQueryNearbyDriverRequest(longitude, latitude);
		apiRequet.setListener(listener);
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequet);
	}

	private void reqGpsLocation(double longitude, double latitude) {
		ApiJsonRequest apiRequet = RequestFactory.location
				.createGetGpsLocationRequest(longitude, latitude);
		apiRequet.setListener(new ApiRequestListener<JSONObject>() {
			@Override
			public void onRequestSuccess(JSONObject response) {

				// Shows the address field from the response; optString gives an empty string when
				// the field is missing.
				if (response != null) {
					mMyLocation.setText("当前位置："
							+ response.optString("address"));
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequet);
	}

	/**
	 * Results that arrive while the fragment is not in front are dropped, and any exception while
	 * updating the overlay is swallowed.
	 */
	private ApiRequest.ApiRequestListener<DriverList> mDriverListApiRequestListenerForMainPage = new ApiRequest.ApiRequestListener<DriverList>() {
		@Override
		public void onRequestSuccess(DriverList response) {
			try {
				
				if (mIsFront == true) {
					mCurrentRouteDriverList.clear();
					mCurrentRouteDriverList.addAll(response.driverList);

					if (mEDJMapView != null) {
						mEDJMapView.updateDriverOverlay(mCurrentRouteDriverList);
					}
				}
				
			} catch (Throwable e) {
			}
		}

		@Override
		public void onRequestError(EDJError error) {
			showEDJErro(error);
		}
	};

	/**
	 * An empty result and a failed request both end with the empty view; an error also shows the
	 * error.
	 */
	private ApiRequest.ApiRequestListener<DriverList> mApiRequestListenerForClickRightBtn = new ApiRequest.ApiRequestListener<DriverList>() {
		@Override
		public void onRequestSuccess(DriverList response) {
			hideWaiting();

			if (response.driverList.size() > 0) {
				showCarListView(response);
			} else {
				showCarListEmptyView();
			}
		}

		@Override
		public void onRequestError(EDJError error) {
			hideWaiting();
			showCarListEmptyView();
			showEDJErro(error);

		}
	};

	private DealBroadcastReceiver dealBroadcastReceiver;

	/**
	 * Creates the receiver only once, so later register and unregister calls always use the same
	 * instance.
	 */
	void initDealBroadcastReceiver() {

		if (dealBroadcastReceiver == null) {
			dealBroadcastReceiver = new DealBroadcastReceiver();
		}
	}

	void registerDealBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(IIntentFilter.REINIT_LIST_CREATEORDER_STATE);

		if (dealBroadcastReceiver != null) {
			// Registered with AppConstant.BROADCAST_PERMISSION, so only senders holding that
			// permission can deliver the reset action.
			getActivity().registerReceiver(dealBroadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
		}
	}

	void unRegisterDealBroadcastReceiver() {

		if (dealBroadcastReceiver != null) {
			getActivity().unregisterReceiver(dealBroadcastReceiver);
		}
	}

	/**
	 * On the reset action it closes the nearby list, switches to no-order mode and relocates so
	 * the map recenters on the next fix.
	 */
	class DealBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (IIntentFilter.REINIT_LIST_CREATEORDER_STATE.equals(action)) {

				if (mFindNearbyCars.getVisibility() == View.VISIBLE) {
					mFindNearbyCars.setVisibility(View.GONE);
				}

				switchInterface(NO_ORDER);

				if (mEDJMapView != null) {
					mEDJMapView.relocation();
				}
			}
		}
	}

	/**
	 * Drivers in focus: filled with one driver by singleDriverOrderOverlay or with one route's
	 * drivers by routeOrderOverlay.
	 */
	private List<RouteDriver> currentRouteDrivers = new ArrayList<RouteDriver>();
	private RouteTrackManager routeTrackManager;
	/**
	 * Starts as an empty Route and is replaced when a route item is clicked; the no-driver status
	 * branch reads its driver count.
	 */
	private Route callbackRoute = new Route();

	boolean hasSynchOrder = false;

	/**
	 * The route tip shows the no-routes panel when it has no data, hides the empty view when it
	 * has data, and a clicked route becomes callbackRoute.
	 */
	private void initRouteTip(View view) {
		routeTrackManager = new RouteTrackManager(getActivity(), view);
		routeTrackManager.setViewStateCallback(new ViewStateCallback() {

			@Override
			public void noHasData() {
				mNoRoutes.setVisibility(View.VISIBLE);
			}

			@Override
			public void hasData() {
				hideEmptyView();
			}

			@Override
			public void onItemClick(Route route, boolean isRouteOrder) {
				callbackRoute = route;
				routeOrderOverlay();
			}
		});

	}

	/**
	 * Only tells the host about a drawer change when it is a MainFragmentActivity.
	 */
	private void invokeDrawerChanged() {
		final Activity activity = getActivity();

		if (activity != null) {

			if (activity instanceof MainFragmentActivity) {
				((MainFragmentActivity) activity).onDrawerChanged();
			}
		}

	}

	private void orderStateChanged(boolean drawerVisible) {

		if (routeTrackManager != null) {
			routeTrackManager.hasOrderDrawerState(drawerVisible);
		}

	}

	/**
	 * Public relocation that also toggles the route tracker through onChanged; each part is
	 * skipped if it is not yet created.
	 */
	public void relocation() {
		if (mEDJMapView != null) {
			mEDJMapView.relocation();
		}

		if (routeTrackManager != null) {
			routeTrackManager.onChanged();
		}
	}

	private void singleDriverOrderOverlay(RouteDriver driver) {
		currentRouteDrivers.clear();
		currentRouteDrivers.add(driver);
	}

	/**
	 * Keeps only the nearby drivers on the selected route; for example, a route id of 12 keeps the
	 * drivers whose routeId is 12.
	 */
	private void routeOrderOverlay() {
		currentRouteDrivers.clear();

		int currentRouteId = callbackRoute.getId();

		for (RouteDriver routeDriver : mCurrentRouteDriverList) {
			int routeId = routeDriver.getRouteId();

			if (currentRouteId == routeId) {
				currentRouteDrivers.add(routeDriver);
			}

		}

	}

	public boolean getHaveOrder() {
		return mHaveOrder;
	}

	public void setCheckVersionModalLisener(
			CheckVersionModalLisener checkVersionModalLisener) {
		this.checkVersionModalLisener = checkVersionModalLisener;
	}

	private boolean hasDrawlayerShowing() {
		return routeTrackManager.hasOpenedFocus();
	}

	/**
	 * Returns false after closing an open route drawer through onChanged, and true when no drawer
	 * was open so the caller can handle the event itself.
	 */
	public boolean closeDrawlayer() {
		boolean isCenterFragment = true;

		if (hasDrawlayerShowing()) {
			routeTrackManager.onChanged();
			isCenterFragment = false;
		}

		return isCenterFragment;
	}

}
