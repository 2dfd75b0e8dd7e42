/*
 * Screen listing routes near the current location. initView wires the list to RouteAdapter, which
 * renders mRoutes, then sends one request. The request's success callback refills mRoutes and
 * switches between the list and an empty view. Tapping a row opens RouteDetailActivity for that
 * route. mRoutes is the only data store and is shared by the adapter and the click handler.
 */
package com.valrelia.client.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.RouteDetailActivity;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.route.Route;
import com.valrelia.client.app.beans.shuttlebus.array.RouteList;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.network.api.RequestFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部路线：当前位置附近的路线列表，点击进入路线详情
 */
public class LookAllRoutesFragment extends BaseFragment {
	/**
	 * Root view from BaseFragment; initView looks up the list inside it.
	 */
	private View mView;
	private List<Route> mRoutes = new ArrayList<Route>();
	private RouteAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setView(R.layout.route_list_view);
		return mView;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle(mActivity.getResources().getString(R.string.menu_all_routes));
		setOnMenuClickListener(null);
		ListView listView = (ListView) mView.findViewById(R.id.route_listview);
		mAdapter = new RouteAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, RouteDetailActivity.class);
				// position indexes mRoutes directly because this list has no header views. The
				// chosen route travels as an Intent extra.
				intent.putExtra("route", mRoutes.get(position));
				// Started from the host activity, so the 2116 result goes to the activity's
				// onActivityResult rather than this fragment's.
				mActivity.startActivityForResult(intent, 2116);
			}
		});
		reqQueryRoutes();
	}

	private void reqQueryRoutes() {
		// Without a known address there is no point to search around. The location-failure empty
		// view is shown and no request is sent.
		if (LocationManager.getAddress() == null) {
			showEmptyView(getString(R.string.location_fail), R.drawable.icon_others_noroute);
			return;
		}
		LatLng point = LocationManager.getAddress().getPoint();
		showWaiting();
		// 一次取全部（最多100条）
		ApiObjectRequest<RouteList> apiRequest = RequestFactory.route.creatQueryNearbyRouteRequest(
				point.longitude, point.latitude, 0, 100);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<RouteList>() {
			@Override
			public void onRequestSuccess(RouteList response) {
				hideWaiting();
				// Clearing before adding replaces old results. A null response or null list leaves
				// the list empty instead of throwing.
				mRoutes.clear();
				if (response != null && response.routeList != null) {
					mRoutes.addAll(response.routeList);
				}
				mAdapter.notifyDataSetChanged();
				// Decided from the refilled list: zero routes shows the "no routes nearby"
				// message, otherwise the empty view is hidden.
				if (mRoutes.isEmpty()) {
					showEmptyView("附近暂无路线", R.drawable.icon_others_noroute);
				} else {
					hideEmptyView();
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				// On error the previously shown routes stay as they were.
				hideWaiting();
				showEDJErro(error);
			}
		});
		// Queued on the proxy's network manager; the callbacks above run when it completes.
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}

	private class RouteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRoutes.size();
		}

		@Override
		public Object getItem(int position) {
			return mRoutes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row when the list passes one and inflates only when needed.
			if (view == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.item_nearroute, parent, false);
			}
			Route route = mRoutes.get(position);
			((TextView) view.findViewById(R.id.start_station)).setText(route.getBstationName());
			((TextView) view.findViewById(R.id.destination)).setText(route.getEstationName());
			TextView carCount = (TextView) view.findViewById(R.id.car_num);
			TextView carUnit = (TextView) view.findViewById(R.id.car_unit);
			View usableCar = view.findViewById(R.id.usable_car);
			// A null or zero driver count means no car. For a count of 3 the row shows "3" with
			// the unit "辆". For 0, the count and usable-car views are hidden and the unit view
			// shows the no-cars text instead.
			boolean hasCar = route.getDriverCount() != null && route.getDriverCount() > 0;
			// With a null count this text reads "null", but hasCar is false so the view is hidden.
			carCount.setText(route.getDriverCount() + "");
			carUnit.setText(hasCar ? "辆" : "暂无可用车辆");
			carCount.setVisibility(hasCar ? View.VISIBLE : View.GONE);
			usableCar.setVisibility(hasCar ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
