/*
 * Shows the customer's coupons in a pull-to-refresh list loaded page by page, and lets them bind a
 * new coupon by code. Each resume, pull-down or successful bind calls refreshCouponList, which
 * empties mCouponList, resets startCouponIndex to 0 and requests the first page. Load-more
 * requests the next page from startCouponIndex. Successful responses append to mCouponList,
 * advance the index, and decide whether the load-more footer stays and whether the empty
 * background replaces the list. CouponAdapter reads mCouponList directly, and showCouponView
 * styles each row by coupon type.
 */
package com.valrelia.client.app.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelia.client.app.CustomerAppProxy;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.Coupon;
import com.valrelia.client.app.beans.array.CouponList;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.view.EditTextWithDel;
import com.valrelia.client.app.view.PincheListView;
import com.valrelia.client.app.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponFragment extends BaseFragment{
	
	/**
	 * Root view from the base class; every findViewById in initView goes through it.
	 */
	private View mView;
	LinearLayout mCouponBg;
	EditTextWithDel mCouponCodeEt; //优惠券输入框
	Button mAddCouponBtn; //添加优惠券Btn
	PincheListView mXListView; //优惠券
	CouponAdapter mCouponAdapter; //优惠券适配器
	List<Coupon> mCouponList = new ArrayList<Coupon>(); //优惠券数据
	private int startCouponIndex = 0;// 请求开始参数
	private int couponPageSize = 10;// 每页size

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setView(R.layout.coupon_layout);
		return mView;
	}
	
	@Override
	protected void initView() {
		super.initView();
		setTitle(mActivity.getResources().getString(R.string.menu_coupon));
		setOnMenuClickListener(null);
		
		// The adapter reads the mCouponList field on every call, so it sees this replacement list
		// without being re-wired.
		mCouponList = new ArrayList<Coupon>();
		
		mXListView = (PincheListView)mView.findViewById(R.id.list_coupon);
		mXListView.setVisibility(View.VISIBLE);
        mCouponAdapter = new CouponAdapter(mActivity);
		mXListView.setAdapter(mCouponAdapter);
		mXListView.setOnItemClickListener(mItemClickListener);
		mXListView.setonRefreshListener(new PincheListView.OnRefreshListener() {

            @Override
            public void onRequestLatest() {
            	refreshCouponList();
            }

            @Override
            public void onLoadMore() {
                // Continues from the count already received; the list is not cleared, so results
                // are appended.
                reqQueryCouponList(startCouponIndex, couponPageSize);
            }
        });
		
		mCouponBg = (LinearLayout)mView.findViewById(R.id.ll_mycoupon_empty_bg);//啥都没有的时候显示这个
		mCouponCodeEt = (EditTextWithDel)mView.findViewById(R.id.et_bind_coupon_code);
		mCouponCodeEt.setMaxlength(30);
		mAddCouponBtn = (Button)mView.findViewById(R.id.btn_add_coupon);
		mAddCouponBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_add_coupon:
					String code = mCouponCodeEt.getText().toString();
					// Only a non-empty code is sent; an empty field shows a hint dialog instead of
					// a request.
					if(!TextUtils.isEmpty(code)){
						reqbindCouponCode(code);
					}else{
						new SelectDialog(mActivity).showOnlyOneHintMessage("请输入优惠券号码");
					}
					break;
				}
			}
			
		});
		
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page on every resume, so data changed elsewhere shows up on
		// return, at the cost of one request per resume.
		refreshCouponList();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	/**
	 * 刷新优惠券列表
	 */
	private void refreshCouponList(){
		mCouponList.clear();
		// The adapter is told right after clearing, so the list does not keep rows for positions
		// that no longer exist while the request is pending.
		mCouponAdapter.notifyDataSetChanged();//刷新优惠券列表
		startCouponIndex = 0;
		reqQueryCouponList(startCouponIndex, couponPageSize);
	}
	
	// 查询优惠券列表
    private void reqQueryCouponList(Integer startIndex, Integer pageSize) {
        // Every page request shows the waiting indicator, and both listener paths hide it again.
        showWaiting();
        ApiObjectRequest<CouponList> apiRequest = RequestFactory.promotion.creatQueryCouponListRequest(startIndex, pageSize);
        apiRequest.setListener(new ApiRequest.ApiRequestListener<CouponList>() {
            @Override
            public void onRequestSuccess(CouponList response) {
                hideWaiting();
                // The footer is finished and re-added on every success, then removed below if the
                // page was short, so it comes back after a refresh that returns a full page.
                mXListView.onRefreshComplete();
                mXListView.finishFootView();
                mXListView.addFootView();
                if (response != null) {
                	// Advances the start by the number actually received; for example, pages of 10
                	// then 4 move it 0 → 10 → 14.
                	startCouponIndex += response.couponList.size();
                }
               
                // A page shorter than couponPageSize means the end was reached. With size 10, 4
                // items remove the footer, while 10 keep it even if nothing more exists, and the
                // next load-more then returns 0 and removes it.
                if (response == null || response.couponList.size() < couponPageSize) { // 判断下拉到底了
                    mXListView.removeFootView();
                }
                // Checked before addAll, so the empty background appears only when no rows were
                // held and this page brings none; a later empty page leaves the existing rows
                // shown.
                if(mCouponList.isEmpty() && (response == null || response.couponList.size() <= 0)){
                	mXListView.setVisibility(View.GONE);
                	mCouponBg.setVisibility(View.VISIBLE);
                }else if(response != null){
                	mXListView.setVisibility(View.VISIBLE);
                	mCouponBg.setVisibility(View.GONE);
                	mCouponList.addAll(response.couponList);
                }
               
                
                mCouponAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestError(EDJError error) {
                // Index and list stay as they were, so the next load-more repeats the same start.
                hideWaiting();
                mXListView.onRefreshComplete();
                mXListView.finishFootView();
                showEDJErro(error);
            }
        });

        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }
	
	
	/**
	 * 优惠券列表适配器
	 * 
	 */
	public class CouponAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CouponAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return mCouponList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCouponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they are not stable across a refresh.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.coupon_item_view, null);
				
				holder = new ViewHolder();
				
				holder.tv_coupon_money = (TextView)convertView.findViewById(R.id.tv_coupon_money);
				holder.tv_coupon_desc = (TextView)convertView.findViewById(R.id.tv_coupon_desc);
				holder.tv_coupon_endtime = (TextView)convertView.findViewById(R.id.tv_coupon_endtime);
				holder.ll_bg = (LinearLayout)convertView.findViewById(R.id.ll_coupon_bg);
				holder.tv_coupon_promotionname = (TextView)convertView.findViewById(R.id.tv_coupon_promotionname);
				// Hidden on inflation. For a non-null item, showCouponView sets its visibility in
				// every branch, which recycled rows rely on.
				holder.tv_coupon_promotionname.setVisibility(View.GONE);
				holder.coupon_title = (TextView)convertView.findViewById(R.id.coupon_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			showCouponView(holder,mCouponList.get(position));
			return convertView;
		}
	}
	
	public void showCouponView(ViewHolder holder,Coupon item){
		// A null item leaves a recycled row showing whatever it displayed before.
		if(item != null){
			// intValue() drops any fractional part of the amount, so only whole units are shown.
			holder.tv_coupon_money.setText(String.valueOf(item.getAmount().intValue()));
			holder.tv_coupon_desc.setText(item.getName());
			holder.tv_coupon_desc.setTextColor(getCouponColor(item.getType().shortValue()));
			// Shows only the first 10 characters, so a "yyyy-MM-dd HH:mm:ss" value keeps its date
			// part. A value of 10 characters or fewer shows empty text.
			if(!TextUtils.isEmpty(item.getEndValidTime()) && item.getEndValidTime().length() > 10){
				holder.tv_coupon_endtime.setText("有效期截至:"+(item.getEndValidTime().substring(0, 10)));
			}else{
				holder.tv_coupon_endtime.setText("");
			}
			holder.coupon_title.setText(getCouponTitle(item.getType().shortValue()));
			holder.ll_bg.setBackgroundDrawable(getCouponBg(item.getType().shortValue()));//设置背景
			// Prefers the promotion name, falls back to the coupon name, and hides the field when
			// both are empty. Every branch sets visibility because rows are recycled.
			if(!TextUtils.isEmpty(item.getPromotionName())){
				holder.tv_coupon_promotionname.setVisibility(View.VISIBLE);
				holder.tv_coupon_promotionname.setText(item.getPromotionName());
			}else if(!TextUtils.isEmpty(item.getName())){
				holder.tv_coupon_promotionname.setVisibility(View.VISIBLE);
				holder.tv_coupon_promotionname.setText(item.getName());
			}else{
				holder.tv_coupon_promotionname.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 获取优惠券颜色
	 * @param type
	 * @return int
	 */
	private int getCouponColor(int type){
		int color ;
    	// Type 2 gets green, and type 1 and any other type get c39300. An unknown type therefore
    	// shows that color with the title and background of type 2.
    	switch(type){
    	case 1://橙色,通乘券
    		color = getResources().getColor(R.color.c39300);
    		break;
    	case 2://绿色代金券
    		color = getResources().getColor(R.color.green_normal);
    		break;
    	default:	
    		color = getResources().getColor(R.color.c39300);
    		break;
    	}
    	return color;
	}
	
	/**
	 * 获取优惠券标题
	 * @param type
	 * @return String
	 */
	private String getCouponTitle(int type){
		String title;
    	// Any type other than 1 gets the type-2 title.
    	switch(type){
    	case 1://橙色,通乘券
    		title  = "通乘券";
    		break;
    	case 2://绿色代金券
    		title  = "代金券";
    		break;
    		default:
    			title  = "代金券";
    			break;
    	}
    	return title;
	}
	
	/**
	 * 获取优惠券背景
	 * @param type
	 * @return Drawable
	 */
	private Drawable getCouponBg(int type){
		Drawable drawable;
    	// Any type other than 1 gets the green background.
    	switch(type){
    	case 1://橙色,通乘券
    		drawable  = getResources().getDrawable(R.drawable.bg_others_orangecoupon);
    		break;
    	case 2://绿色代金券
    		drawable  = getResources().getDrawable(R.drawable.bg_others_greencoupon);
    		break;
    		default:
    			drawable  = getResources().getDrawable(R.drawable.bg_others_greencoupon);
    			break;
    	}
    	return drawable;
	}
	
	/**
     * 是否记载全部
     * 
     * @return 加载全部为true
     */
    protected boolean isTotal() {
        // Returns false while total is -99; otherwise it compares the loaded count with total, so
        // total 25 with 25 rows loaded gives true.
        return total != -99 && (mCouponList.size() >= total);
    }
	
	/**
	 * 优惠券料模型
	 * 
	 */
	private static class ViewHolder {
		TextView tv_coupon_money; //优惠券面值
		TextView tv_coupon_desc;// 优惠券描述
		TextView tv_coupon_endtime; //优惠券结束时间
		LinearLayout ll_bg;//优惠券背景
		TextView tv_coupon_promotionname;// 优惠券描述
		TextView coupon_title; //优惠券抬头
	}	
	
	
	
	
    /**
     * -99 marks the total as unknown for isTotal.
     */
    private int total = -99;
    
    
    /**
     * 绑定优惠券代码
     * @param code
     */
    private void reqbindCouponCode(String code) {
		
    	// Success starts a full refresh, which shows its own indicator and reloads from index 0,
    	// so the newly bound coupon appears.
    	ApiJsonRequest request = RequestFactory.promotion.creatBindCouponRequest(code);
		showWaiting();
		request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

			@Override
			public void onRequestSuccess(JSONObject response) {
				hideWaiting();
				refreshCouponList();
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				// Nothing is refreshed on failure, and the entered code stays in the field.
				showEDJErro(error);
			}
		});

		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	}
		
}
