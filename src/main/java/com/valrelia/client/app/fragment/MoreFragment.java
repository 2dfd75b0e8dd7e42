/*
 * Builds the "more" settings screen: it shows the app version and wires up four actions: update
 * check, feedback, logout, and the logout button's visibility. The update check needs a resolved
 * location, asks UpgradeManager, and either shows the upgrade dialog or marks the app as newest.
 * Feedback opens the feedback screen for logged-in customers and the login screen otherwise.
 * Logout asks for confirmation, sends a logout request, and only on success clears the local
 * session, hides the button and broadcasts the login change. onResume keeps the logout button in
 * step with the login state.
 */
package com.valrelia.client.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.LoginActivity;
import com.valrelia.client.app.activity.system.FeedBackActivity;
import com.valrelia.client.app.beans.PromoteVersionInfo;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.manager.UpgradeManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.actions.Action1;
import com.valrelia.client.app.view.SelectDialog;

public class MoreFragment extends BaseFragment {
	/**
	 * Root view from the base onCreateView; every findViewById in initView reads through it, so
	 * initView depends on onCreateView having stored it first.
	 */
	private View mView;	
	
	
	private View mCheckNewVersion;	
	
	private View mEvaluateUs;
	
	private View mFeedBack;
	
	private View mAbout;
	
	private TextView mLogout;
	
	private TextView mVersionNo;
	
	/**
	 * Status line under the check-new-version entry; it is set at setup and again by the
	 * update-check callback.
	 */
	private TextView mVersionCheckDetailTV;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setView(R.layout.more_layout);
		return mView;
	}

	@Override
	public void initView() {
		super.initView();
		
		setTitle(mActivity.getResources().getString(R.string.menu_more));
		setOnMenuClickListener(null);
		
		mVersionNo = (TextView)mView.findViewById(R.id.version_no);
		mVersionNo.setText(AppInfo.getAppVersion());
		
		
		mCheckNewVersion = mView.findViewById(R.id.check_new_version);
		mVersionCheckDetailTV = (TextView)mView.findViewById(R.id.tv_version_detail);
		// AppInfo.isAppVersionNewest is a static flag: it is read here at setup and written by the
		// callback below, so the label reflects the latest check result.
		if (AppInfo.isAppVersionNewest) {
			mVersionCheckDetailTV.setText("已经是最新版本");
		} else {
			mVersionCheckDetailTV.setText("当前版本：" + AppInfo.getAppVersion());
		}
		mCheckNewVersion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The update check needs the current location point; without a resolved address it
				// shows a toast and stops before getPoint could be called on null.
				if (LocationManager.getAddress() == null) {
					AppInfo.showToast(mActivity, "尚未获取到地理位置");
					return;
				}
				UpgradeManager.checkAndNotify(getActivity(), LocationManager.getAddress().getPoint(), new Action1<PromoteVersionInfo>() {
					
					@Override
					public void run(PromoteVersionInfo item) {
						// Any up_status other than dontUpgrade counts as an available upgrade and
						// opens the dialog; only dontUpgrade marks the app as newest and updates
						// the label in place.
						if(item.up_status != UpgradeManager.dontUpgrade){
							AppInfo.isAppVersionNewest = false;
							UpgradeManager.showNewVersionDialog(item, getActivity());
						}else{
							AppInfo.isAppVersionNewest = true;
							mVersionCheckDetailTV.setText("已经是最新版本");
						}
					}
				});			
			}
		});
		
		mFeedBack = mView.findViewById(R.id.feedback);
		mFeedBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				// Customers who are not logged in are sent to the login screen instead of the
				// feedback screen.
				if(CustomerManager.instance().isCustomerLogin()) {
					intent = new Intent(mActivity, FeedBackActivity.class);
				} else {
					intent = new Intent(mActivity, LoginActivity.class);
				}
				mActivity.startActivity(intent);
			}
		});
		
		mLogout = (TextView)mView.findViewById(R.id.logout);
		mLogout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {	
				// Logout goes through a confirmation dialog, and the cancel button only dismisses
				// it.
				final SelectDialog dialog = new SelectDialog(mActivity);
				dialog.showHintMessage("确认退出当前账号么");
				dialog.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("确认", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The request is queued and the dialog is closed at once without waiting
						// for a reply; both response paths hide the waiting indicator.
						showWaiting("");
						ApiJsonRequest apiRequest = RequestFactory.system.creatLogoutRequest();
						apiRequest.setListener(new ApiRequest.ApiRequestListener() {
							
							@Override
							public void onRequestSuccess(Object response) {
								hideWaiting();
								//clear client status
								CustomerManager.instance().logout();
								mLogout.setVisibility(View.GONE);
								//send broadcast
								Intent intent = new Intent("com.valrelia.client.app.BROADCAST_ACTION_LOGIN_CHANGED");
								EDJApp.getInstance().sendBroadcast(intent, AppConstant.BROADCAST_PERMISSION);
							}
							
							@Override
							public void onRequestError(EDJError error) {
								hideWaiting();
								showEDJErro(error);
							}
						});
						AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
						dialog.dismiss();
					}
				});
				dialog.show();

			}});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Re-syncs the logout button on every resume, because the login state can change while
		// this fragment is hidden, for example after the login screen opened from feedback.
		if(CustomerManager.instance().isCustomerLogin()){
			mLogout.setVisibility(View.VISIBLE);
        }else{
        	mLogout.setVisibility(View.GONE);
        }
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
