/*
 * Shows the customer's coupons from a paged server query and lets them pick one, or none, for the
 * payment flow. The pick is written to CouponManager's targetCouponCode, and the screen then
 * finishes with RESULT_OK. Each response from onRequestList refills dataSource and removes the
 * current target coupon from it. onSuccess then rebuilds a header card for that coupon, or a hint
 * when none is chosen, and a second header appears when the list is empty. Binding a typed code
 * reloads the list through refresh and doRequest. isTotal compares the loaded count with the
 * server total to decide whether paging is complete.
 */
package com.valrelia.client.app.activity.finance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelia.client.app.CustomerAppProxy;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.ListBase;
import com.valrelia.client.app.beans.Coupon;
import com.valrelia.client.app.beans.array.CouponList;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.CouponManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.view.EditTextWithDel;
import com.valrelia.client.app.view.PincheListView;
import com.valrelia.client.app.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponActivity extends ListBase implements OnClickListener {
	PincheListView listView_coupon;
	CouponAdapter couponAdapter;
	/**
	 * Backing list for CouponAdapter; the adapter reads this field on every call, so refresh can
	 * swap in a new list without rebinding.
	 */
	List<Coupon> dataSource = new ArrayList<Coupon>();
	LinearLayout mCouponBg;
    EditTextWithDel mCouponCodeEt;
    Button mAddCouponBtn;
    /**
     * Starts true and nothing here reassigns it, so the selection branches in initView, onSuccess
     * and onRequestList are the ones that run.
     */
    private boolean isSelectMode = true;
    /**
     * -99 means no response has arrived yet; isTotal treats that as not finished, and later
     * responses set it to the server total or 0.
     */
    private int total = -99;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raises the inherited page size to 100 before the layout and list are set up.
        pageSize=100;
        setTopTopic("选择优惠券");
        setView(R.layout.coupon_layout);
    }
    
    @Override
	protected void initView() {
		super.initView();
		findViewById(R.id.exchange_coupon).setVisibility(View.GONE);
		listView_coupon = (PincheListView) findViewById(R.id.list_coupon);
		listView_coupon.setSupportdRefresh(true);
		mCouponBg=(LinearLayout) findViewById(R.id.ll_coupon_bg);
		couponAdapter = new CouponAdapter(this);
		mCouponCodeEt = (EditTextWithDel)findViewById(R.id.et_bind_coupon_code);
        mCouponCodeEt.setMaxlength(30);
        mAddCouponBtn = (Button)findViewById(R.id.btn_add_coupon);
        mAddCouponBtn.setOnClickListener(this);
		initListView(listView_coupon, couponAdapter);
		if(isSelectMode){
		getBtnRight().setVisibility(View.VISIBLE);
			getBtnRight().setText(" 不使用 ");
			getBtnRight().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passing null means no coupon: couponOnclick stores code "-1", clears
					// targetCoupon and closes the screen.
					couponOnclick(null);				
				}
			});
			
			listView_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
						long id) {
					if(!dataSource.isEmpty()){
					// positions up to headnum belong to header views
					int headnum = listView_coupon.getHeaderViewsCount()-1;
					if(position>headnum){
						// The header-wrapping adapter reports CouponAdapter.getItemId, which is
						// the plain data position, so id indexes dataSource without subtracting
						// headers.
						Coupon coupon = dataSource.get((int)id) ;
						couponOnclick(coupon);
					}
					}
				
				}
			}
			);
		}
	}

/**
 * Either result ends the screen with RESULT_OK; the caller reads the choice from CouponManager
 * rather than from an intent.
 */
private void couponOnclick(Coupon coupon){
	if(coupon==null){
		CouponManager.instance().targetCouponCode="-1";
		targetCoupon=null;
	}else{
	// The code is stored before the getTargetCoupon lookup below, and the coupon is appended to
	// the customer list only when that lookup returns null.
	CouponManager.instance().targetCouponCode= coupon.getCode();
	if(CouponManager.instance().getTargetCoupon()==null){// 刚绑定的券还不在支付页的列表里
		CouponManager.instance().getCustomerCoupons().add(coupon);
	}
	}
	setResult(RESULT_OK);
	finish();
}

			
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_coupon:
                String couponCode = mCouponCodeEt.getText().toString();
                // An empty field shows a hint dialog instead of sending a bind request.
                if(!TextUtils.isEmpty(couponCode)){
                    reqbindCouponCode(couponCode);
                }else{
                    new SelectDialog(this).showOnlyOneHintMessage("请输入优惠券号码");
                }
                break;
        }
    }
	  /**
	   * Removes only the first coupon whose code matches; the break is needed because continuing
	   * the for-each after remove would throw ConcurrentModificationException.
	   */
	  private void removeCoupon(Coupon coupon){
    	  for(Coupon item:dataSource){
    		  if(item.getCode().equals(coupon.getCode())){
    			  dataSource.remove(item);
    			  break;
    		  }
    	  }
      }
	  Coupon targetCoupon;
	  View selectCouponLayout;
	  View select_EmptyView;
	    @Override
	    protected void onSuccess() {
	    	super.onSuccess();
	    	if (isSelectMode) {
	    		if (selectCouponLayout != null) {
	    			listView_coupon.removeHeaderView(selectCouponLayout);
	    		}
	    		selectCouponLayout = LayoutInflater.from(getActivity()).inflate(
	    				R.layout.layout_selectcoupon, null);
	    		View empty = selectCouponLayout.findViewById(R.id.empty_view);
	    		View view = selectCouponLayout
	    				.findViewById(R.id.layout_target_coupon_click);
	    		if (targetCoupon != null) {
	    			empty.setVisibility(View.GONE);
	    			holder_targetCoupon = new ViewHolder();
	    			holder_targetCoupon.tv_coupon_money = (TextView) selectCouponLayout
	    					.findViewById(R.id.tv_coupon_money);
	    			holder_targetCoupon.tv_coupon_desc = (TextView) selectCouponLayout
	    					.findViewById(R.id.tv_coupon_desc);
	    			holder_targetCoupon.tv_coupon_endtime = (TextView) selectCouponLayout
	    					.findViewById(R.id.tv_coupon_endtime);
	    			holder_targetCoupon.ll_bg = (LinearLayout) selectCouponLayout
	    					.findViewById(R.id.ll_coupon_bg);
	    			holder_targetCoupon.tv_coupon_promotionname = (TextView) selectCouponLayout
	    					.findViewById(R.id.tv_coupon_promotionname);
	    			// Hidden by default; showCouponView shows it again when the coupon has a
	    			// promotion name or a name.
	    			holder_targetCoupon.tv_coupon_promotionname
	    			.setVisibility(View.GONE);
	    			holder_targetCoupon.coupon_title = (TextView) selectCouponLayout
	    					.findViewById(R.id.coupon_title);
	    			selectCouponLayout.setTag(holder_targetCoupon);
	    			// Tapping the header card re-selects the current target coupon and closes the
	    			// screen.
	    			selectCouponLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							couponOnclick(targetCoupon);
						}
					});

	    			showCouponView(holder_targetCoupon,targetCoupon);
	    		} else {
	    			// With no target coupon the card is hidden and the empty area shows the
	    			// not-selected hint.
	    			view.setVisibility(View.GONE);
	    			TextView empty_tx = (TextView) empty.findViewById(R.id.empty_tx);
	    			ImageView empty_img = (ImageView) empty.findViewById(R.id.empty_img);
	    	        empty_tx.setText("您尚未选择优惠券");
	    	        empty_img.setImageResource(R.drawable.icon_others_nocoupon);
	    		}
	    		listView_coupon.addHeaderView(selectCouponLayout);
	    	}
	  
	    }
	    
	@Override
	protected void onRequestList(int startpage, int pageSize) {
		super.onRequestList(startpage, pageSize);
		showWaiting();
		ApiObjectRequest<CouponList> apiRequest = RequestFactory.promotion
				.creatQueryCouponListRequest( startpage, pageSize);
		apiRequest
				.setListener(new ApiRequest.ApiRequestListener<CouponList>() {

					@Override
					public void onRequestSuccess(CouponList response) {
						// A null response counts as zero coupons, which makes isTotal report
						// paging as complete.
						total = response == null ? 0 : response.total;
						hideWaiting();
						// On a refresh the old items are dropped first; the flag is reset before
						// the append check so the new page is still added.
						if (mIsRefresh) {
							dataSource.clear();
							mIsRefresh = false;
						}						
						if (response != null && response.couponList != null
								&& !mIsRefresh) {
							dataSource.addAll(response.couponList);
						}
							// 选优惠券参数
							if (isSelectMode) {
								//查看指定优惠券参数
								targetCoupon = CouponManager.instance()
										.getTargetCoupon();
								// The target coupon is shown in the header card, so it is taken
								// out of the list to avoid showing it twice.
								if (targetCoupon != null) {
									removeCoupon(targetCoupon);
								}
							} 							
							// Called only after dataSource and targetCoupon are settled, because
							// onSuccess builds the header from targetCoupon.
							onSuccess();
							if(isSelectMode){
								// An empty list gets its own header saying there are no more
								// coupons, with the tips and divider hidden; a list with items
								// removes any such header left from an earlier response.
								if (dataSource.isEmpty()) {
									if(select_EmptyView!=null){
										listView_coupon.removeHeaderView(select_EmptyView);
									}		
									select_EmptyView=LayoutInflater.from(getActivity()).inflate(
											R.layout.layout_selectcoupon, null);
									View empty = select_EmptyView.findViewById(R.id.empty_view);
									select_EmptyView.findViewById(R.id.layout_target_coupon_click)
											.setVisibility(View.GONE);
			    					TextView empty_tx = (TextView) empty.findViewById(R.id.empty_tx);
			    					ImageView empty_img = (ImageView) empty.findViewById(R.id.empty_img);
			    			        empty_tx.setText("无更多优惠券");
			    			        empty_img.setImageResource(R.drawable.icon_others_nocoupon);
			    			    select_EmptyView.findViewById(R.id.tip_useable).setVisibility(View.GONE);
			    			    select_EmptyView.findViewById(R.id.tip_current).setVisibility(View.GONE);
			    			    select_EmptyView.findViewById(R.id.line_div).setVisibility(View.GONE);
								listView_coupon.addHeaderView(select_EmptyView);
								
								} else if (select_EmptyView != null) {
									listView_coupon.removeHeaderView(select_EmptyView);
								}
							}else{
								if (total != 0
										&& response != null
										&& response.couponList != null
										&& response.couponList.size() != 0) {
									 hideEmptyView();
								} else {
									 showEmptyView("暂无优惠券",
												R.drawable.icon_others_nocoupon);
								}
							
							}

					}

					@Override
					public void onRequestError(EDJError error) {
						hideWaiting();
						showEDJErro(error);
						// Ends the pull-to-refresh and the footer loading state even though no
						// data arrived.
						listView_coupon.onRefreshComplete();
						listView_coupon.finishFootView();
					}

				});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);	
	}
	
	public class CouponAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CouponAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the data position; the item click handler relies on this to index
			// dataSource.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates the layout and builds its ViewHolder once, keeping it in the
			// view's tag; recycled rows reuse that holder.
			if (view == null) {
				view = mInflater.inflate(R.layout.coupon_item_view, null);
				holder = new ViewHolder();
				holder.tv_coupon_money = (TextView) view.findViewById(R.id.tv_coupon_money);
				holder.tv_coupon_desc = (TextView)	view.findViewById(R.id.tv_coupon_desc);
				holder.tv_coupon_endtime=	(TextView) view.findViewById(R.id.tv_coupon_endtime);
				holder.ll_bg = (LinearLayout) view.findViewById(R.id.ll_coupon_bg);
				holder.tv_coupon_promotionname = (TextView) view.findViewById(R.id.tv_coupon_promotionname);
				holder.tv_coupon_promotionname .setVisibility(View.GONE);
				holder.coupon_title = (TextView) view.findViewById(R.id.coupon_title);
				view.setTag(holder);			
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Coupon item = dataSource.get(position);
			showCouponView(holder,item);
			return view;
		}

	}

	/**
	 * Shared by list rows and the header card; a null coupon leaves the views as they were.
	 */
	public void showCouponView(ViewHolder holder,Coupon item){
		if (item != null) {
			// intValue drops any fraction, so an amount of 12.5 is shown as 12.
			holder.tv_coupon_money.setText(String.valueOf(item
					.getAmount().intValue()));
			holder.tv_coupon_desc.setText(item.getName());
			holder.tv_coupon_desc.setTextColor(getCouponColor(item.getType()));
			// Only the first ten characters of the end time are shown; a value shorter than ten
			// characters leaves the field blank.
			if (!TextUtils.isEmpty(item.getEndValidTime()) && item.getEndValidTime().length() >= 10) {
			    holder.tv_coupon_endtime.setText("有效期截至:" + item.getEndValidTime().substring(0, 10));
            } else {
			    holder.tv_coupon_endtime.setText("");
            }
			holder.coupon_title.setText(getCouponTitle(item.getType()));
			holder.ll_bg.setBackgroundDrawable(getCouponBg(item.getType()));
			// Falls back to the coupon name when there is no promotion name, and hides the field
			// when both are empty.
			if (!TextUtils.isEmpty(item.getPromotionName())) {
				holder.tv_coupon_promotionname.setVisibility(View.VISIBLE);
				holder.tv_coupon_promotionname.setText(item.getPromotionName());
			} else if (!TextUtils.isEmpty(item.getName())) {
				holder.tv_coupon_promotionname.setVisibility(View.VISIBLE);
				holder.tv_coupon_promotionname.setText(item.getName());
			} else {
				holder.tv_coupon_promotionname.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Type 1 and every unknown type use c39300; only type 2 gets green_normal.
	 */
	private int getCouponColor(int type) {
		int color = 0;
		switch (type) {
		case 1:
			color = getResources().getColor(R.color.c39300);
			break;
		case 2:
			color = getResources().getColor(R.color.green_normal);
			break;
		default:
			color = getResources().getColor(R.color.c39300);
			break;
		}
		return color;
	}

	/**
	 * Only type 1 gets its own title; type 2 and every other type share the second label.
	 */
	private String getCouponTitle(int type) {
		String title = "";
		switch (type) {
		case 1:
			title = "通乘券";
			break;
		case 2:
			title = "代金券";
			break;
		default:
			title = "代金券";
			break;
		}

		return title;
	}
	
	/**
	 * Type 1 gets the orange background; type 2 and every other type get the green one.
	 */
	private Drawable getCouponBg(int type){
		Drawable drawable=null;

		switch(type){
		case 1:
			drawable=getResources().getDrawable(R.drawable.bg_others_orangecoupon);
			break;
		case 2:
			drawable=getResources().getDrawable(R.drawable.bg_others_greencoupon);
			break;
		default:
			drawable=getResources().getDrawable(R.drawable.bg_others_greencoupon);
			break;
		}
			return drawable;
		
	}
	
	/**
	 * Holds the header card's views from the latest onSuccess; it is rebuilt each time the header
	 * is inflated.
	 */
	ViewHolder holder_targetCoupon;
	
	/**
	 * The list rows and the header card share this shape because both layouts use the same view
	 * ids.
	 */
	private static class ViewHolder {
		TextView tv_coupon_money;
		TextView tv_coupon_desc;
		TextView tv_coupon_endtime;
		LinearLayout ll_bg;
		TextView tv_coupon_promotionname;
		TextView coupon_title;
	}
	
	@Override
	protected boolean isTotal() {
		// False until the first response; for example, with total 3 it becomes true once three
		// coupons are loaded, and a total of 0 makes it true at once.
		return ( total!=-99&& dataSource.size() >= total) ;
	}

	 @Override
	    protected void refresh() {
	        // Replaces the list rather than clearing it; the adapter picks up the new list on its
	        // next call.
	        dataSource = new ArrayList<Coupon>();
	        super.refresh();
	    }
	 
	 /**
	     * 绑定优惠卷
	     */
	    private void reqbindCouponCode(String couponCode) {
	        // On success the list is reset and re-queried so the newly bound coupon appears; on
	        // failure the error is shown and the list stays unchanged.
	        ApiJsonRequest request = RequestFactory.promotion.creatBindCouponRequest(couponCode);
	        showWaiting();
	        request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
	            @Override
	            public void onRequestSuccess(JSONObject response) {
	                hideWaiting();
	                refresh();
	                doRequest();
	            }

	            @Override
	            public void onRequestError(EDJError error) {
	                hideWaiting();
	                showEDJErro(error);
	            }
	        });
	        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	    }
}
