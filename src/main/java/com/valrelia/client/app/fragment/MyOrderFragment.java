/*
 * Shows the customer's order history as a paged list with pull-to-refresh and load-more. A refresh
 * clears the list and requests the first page; load-more requests the next page from the current
 * offset. Each successful page is appended to one shared list, which the adapter reads directly
 * for its count and rows. A page shorter than the page size removes the load-more footer, and an
 * empty result swaps the list for a placeholder. Tapping a row opens the order detail screen with
 * that order attached.
 */
package com.valrelia.client.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.order.OrderDetailActivity;
import com.valrelia.client.app.beans.array.HistoryOrderList;
import com.valrelia.client.app.beans.order.HistoryOrder;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Util;
import com.valrelia.client.app.view.PincheListView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment {
	/**
	 * The base onCreateView must return a RelativeLayout here, or this cast fails.
	 */
	private RelativeLayout mView;
	
	private LinearLayout mNoOrderPage;
	
	private PincheListView mXListView;
	
	private HistoryOrderAdapter mHistoryOrderAdapter;
	
	/**
	 * Backing list shared with the adapter: it is appended only by notifyPassengerOrder and
	 * emptied only by refreshPassengerOrder.
	 */
	private List<HistoryOrder> mPassengerOrders;
	
	/**
	 * Offset of the next page, equal to the number of orders received since the last refresh;
	 * after two full pages it is 20.
	 */
	private int startPassengerIndex = 0;
	
	/**
	 * Page size sent with each request, and also the threshold that marks the last page.
	 */
	private int pageSizePassenger = 10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
		setView(R.layout.my_order_layout);
		return mView;
	}

	@Override
	public void initView() {
		super.initView();
		
		setTitle(mActivity.getResources().getString(R.string.menu_my_order));
		setOnMenuClickListener(null);
		
		// The list must exist before the adapter is attached and the first load runs, since
		// getCount reads it.
		mPassengerOrders = new ArrayList<HistoryOrder>();
		
		mXListView = (PincheListView) mView.findViewById(R.id.history_order_listview);
		mXListView.setVisibility(View.VISIBLE);
		mHistoryOrderAdapter =  new HistoryOrderAdapter(mActivity);
		mXListView.setAdapter(mHistoryOrderAdapter);
		mXListView.setOnItemClickListener(mItemClickListener);
		mXListView.setonRefreshListener(new PincheListView.OnRefreshListener() {
			
			@Override
			public void onRequestLatest() {
				refreshPassengerOrder();
			}
			
			@Override
			public void onLoadMore() {
				reqQueryHistoryOrder(startPassengerIndex, pageSizePassenger);
			}
		});
		
		mNoOrderPage = (LinearLayout) mView.findViewById(R.id.ll_history_bg);
		
		
		refreshPassengerOrder();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 *  刷新数据
	 */
	private void refreshPassengerOrder(){
		// Clearing and notifying at once stops stale rows from showing while the new first page
		// loads; the offset is reset to match.
		mPassengerOrders.clear();
		mHistoryOrderAdapter.notifyDataSetChanged();
		startPassengerIndex = 0;
		reqQueryHistoryOrder(startPassengerIndex, pageSizePassenger);
	}
	
	
	/**
	 * request history order
	 */
	private void reqQueryHistoryOrder(Integer startIndex, Integer pageSize){
		showWaiting();
		ApiObjectRequest<HistoryOrderList> apiRequest = RequestFactory.order.createQueryHistoryOrderRequest(
				startIndex, pageSize);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<HistoryOrderList>() {

			@Override
			public void onRequestSuccess(HistoryOrderList historyOrderList) {
				// Both the success and error paths end the refresh and footer loading states so
				// the list can accept the next gesture.
				hideWaiting();
				mXListView.onRefreshComplete();
				mXListView.finishFootView();
				// The footer is re-added on every success and removed again below when the page is
				// the last one, so a refresh restores load-more.
				mXListView.addFootView();
				if(historyOrderList != null){
					notifyPassengerOrder(historyOrderList.orderList);
				}
				
				if (historyOrderList != null) {
					// Example: a full page of 10 from offset 0 moves the offset to 10; a following
					// page of 7 moves it to 17 and ends paging, since 7 is less than 10.
					startPassengerIndex += historyOrderList.orderList.size();
				}
				if (historyOrderList == null || historyOrderList.orderList.size() < pageSizePassenger) {
					mXListView.removeFootView();
				}
				// With no orders at all, the list is hidden and the placeholder page shown;
				// otherwise only the placeholder is hidden.
				if(mPassengerOrders.size()<= 0){
					mXListView.setVisibility(View.GONE);
				    mNoOrderPage.setVisibility(View.VISIBLE);
				}
				else{
					mNoOrderPage.setVisibility(View.GONE);
				}
				
			    mHistoryOrderAdapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				mXListView.onRefreshComplete();
				// On error the offset is left unchanged, so the next load-more asks for the same
				// page again.
				mXListView.finishFootView();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
	
	private void notifyPassengerOrder(List<HistoryOrder> orderlist) {
		mPassengerOrders.addAll(orderlist);
		mHistoryOrderAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Row adapter that reads the fragment's order list directly instead of holding its own copy.
	 */
	class HistoryOrderAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;

		
		public HistoryOrderAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mPassengerOrders.size();
		}

		@Override
		public Object getItem(int arg) {
			return mPassengerOrders.get(arg);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View  getView(final int position, View v, ViewGroup arg2) {
			final HistoryOrder historyOrder = mPassengerOrders.get(position);
			ViewHolder viewHolder;
			// A new row is inflated once and its child views are cached in the tag; recycled rows
			// reuse that holder.
			if (v == null) {
				v = mLayoutInflater.inflate(R.layout.item_history_order_layout,
						null);
				viewHolder = new ViewHolder();
				viewHolder.headImg = (ImageView) v.findViewById(R.id.head_img);
				viewHolder.brandModel = (TextView) v
						.findViewById(R.id.brand_model);
				viewHolder.carNo = (TextView) v.findViewById(R.id.car_no);
				viewHolder.date = (TextView) v.findViewById(R.id.date);
				viewHolder.costNum = (TextView) v.findViewById(R.id.cost_num);
				viewHolder.statusTV = (TextView) v.findViewById(R.id.status);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
				// A recycled row's image is reset to the default first, so an order without an
				// avatar does not show the previous row's picture.
				viewHolder.headImg.setImageDrawable(getResources()
						.getDrawable(R.drawable.default_pic));
			}
			if (historyOrder.getDriverAvatar() != null) {
					Util.showImageBitmap(historyOrder.getDriverAvatar()+"_sbox", viewHolder.headImg, null);
			}
				viewHolder.brandModel.setText(historyOrder.getModelName());
			
				viewHolder.carNo.setText(historyOrder.getPlateNumber());
				viewHolder.date.setText(historyOrder.getOrderedTime());
			
				// Math.rint rounds half to even before the int cast: 12.5 shows as 12 and 13.5 as
				// 14.
				viewHolder.costNum.setText(""+(int)Math.rint(historyOrder.getActualAmount().doubleValue()));
				// An unfinished order shows the cancelled label. A finished order paid online or
				// offline shows cancelled if its status code is 14 or more, and paid otherwise. A
				// finished unpaid order shows no label.
				if(historyOrder.getIsFinished()){
					if(historyOrder.getIsOnlinePaid() || historyOrder.getIsOfflinePaid()){
						 if(historyOrder.getStatus().shortValue() >= 14){
							 viewHolder.statusTV.setText("已取消");
						}else{
						     viewHolder.statusTV.setText("已支付");
						}
					}else{
						viewHolder.statusTV.setText("");
					}
				}else{
					 viewHolder.statusTV.setText("已取消");
				}
				
			
			
			return v;
		}

	}
	
	private  AdapterView.OnItemClickListener mItemClickListener = new  AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HistoryOrder historyOrder = (HistoryOrder)parent.getItemAtPosition(position);
			Intent intent = new Intent(mActivity, OrderDetailActivity.class);
			// The order travels to the detail screen as an intent extra under the key
			// "historyOrder".
			intent.putExtra("historyOrder", historyOrder);
			mActivity.startActivity(intent);
		}
		
	};
	
	public static class ViewHolder {
		ImageView headImg;
		TextView costNum;
		TextView carNo;
		TextView date;
		TextView brandModel;
		TextView statusTV;
		TextView time;
	}
	
}
