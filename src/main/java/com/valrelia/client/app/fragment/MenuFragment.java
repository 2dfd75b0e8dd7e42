/*
 * Builds and drives the side-drawer menu. It inflates the menu layout and wires a click listener
 * to each entry. It tracks which entry is highlighted (its row, icon view and the icon to restore
 * later) and asks MainFragmentActivity to swap the content fragment when a different entry is
 * tapped. Coupon, order, notice and feedback entries open a LoginFragment tagged with the entry id
 * when no customer is logged in. Login-change broadcasts refresh the header, which shows either
 * name and phone or a login prompt. For the other-login action, the broadcast's attach_MenuId
 * extra picks the destination to open. onCreateView must run init, then initLogin, then
 * reInitLoginState, because the last uses fields set by the first two.
 */
package com.valrelia.client.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.beans.passenger.Passenger;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.manager.CustomerManager;

public class MenuFragment extends BaseFragment implements View.OnClickListener {
	View view;
	private LinearLayout mHomePage;
	private LinearLayout mCoupon;
	private LinearLayout mMyOrder;
	private RelativeLayout mMyNotice;
	private LinearLayout mSignUpkkDriver;
	private LinearLayout mLookAllRoutes;
	private LinearLayout mMore;
	private LinearLayout mHelp;
	/**
	 * Row that is currently highlighted. Handlers compare it by reference with the tapped row: a
	 * match only closes the drawer, anything else switches content and moves the highlight here.
	 */
	private ViewGroup mLastItem;
	/**
	 * Icon view of the highlighted row, plus the unselected drawable to put back on it when the
	 * highlight moves away. Both are updated together in each branch.
	 */
	private ImageView mLastImageView;
	private int mLastImageResId;
	private ImageView mMyNoticeDot;
	final String TAG = "MenuFragment";// 输出日志
	CustomerManager customerManager;

	private LinearLayout ll_feedback;
	private RelativeLayout rl_login;
	private TextView tv_username;
	private TextView tv_phome;

	private RelativeLayout rl_longIn;// 登录

	/**
	 * Intent extra key carrying the menu entry id on a login broadcast. The receiver reads 0 when
	 * the extra is absent, which reInitFragment ignores.
	 */
	public static final String attach_MenuId = "attach_MenuId";

	/**
	 * Home content fragment, created lazily in loginInUi and then reused on every switch back
	 * home.
	 */
	public BaseFragment mHomePageFragment;
	/**
	 * Cached on the first logged-in tap on My Order so later taps show the same instance.
	 * reInitFragment builds a new one instead.
	 */
	private MyOrderFragment mMyOrderFragment = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params on the XML root are not applied. The
		// framework attaches the returned view itself.
		view = inflater
				.inflate(com.valrelia.client.app.R.layout.menu_layout, null);
		// init sets customerManager and the initial highlight, and initLogin finds the header
		// views. reInitLoginState dereferences both, so this order is required.
		init();
		initLogin();
		reInitLoginState();
		return view;
	}

	/**
	 * Shows the home fragment and moves the highlight to the home row. The old icon is reset
	 * before mLastImageView is reassigned, otherwise the previous row would keep its selected
	 * icon.
	 */
	private void loginInUi() {
		if (mHomePageFragment == null) {
			mHomePageFragment = new PassengerOrderFragment();
		}
		((MainFragmentActivity) mActivity).switchFragment(mHomePageFragment);
		mLastImageView.setImageResource(mLastImageResId);
		mLastItem.setBackgroundColor(mActivity.getResources().getColor(
				R.color.transparent));
		mHomePage.setBackgroundColor(mActivity.getResources().getColor(
				R.color.twenty_percent_alpha_black));
		mLastItem = mHomePage;
		mLastImageView = (ImageView) mLastItem.findViewById(R.id.home_page_icon);
		mLastImageView
				.setImageResource(R.drawable.icon_sidebar_mainpageselected);
		mLastImageResId = R.drawable.icon_sidebar_mainpageunselected;
	}

	/**
	 * Called after a login change. If logged in and not on home, it jumps home. If already home,
	 * it only closes the drawer. If logged out, it shows the login prompt.
	 */
	public void updateMenuAfterLogin() {
		if (customerManager.isCustomerLogin()) {
			if (mLastItem != mHomePage) {
				loginInUi();
			} else {
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		} else {
			hasTipVisiable(false);
		}
	}

	/**
	 * Shows the user header (rl_login) when true and the login prompt (rl_longIn) when false. The
	 * two are always set to opposite visibilities.
	 */
	private void hasTipVisiable(boolean isvisibility) {
		rl_login.setVisibility(isvisibility ? View.VISIBLE : View.GONE);
		rl_longIn.setVisibility(isvisibility ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Paired with the unregister in onDestroy, so the receiver lives from activity creation
		// until this fragment is destroyed.
		registerLoginChangedBroadcastReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads login state on every resume so changes made while the menu was hidden show up.
		reInitLoginState();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterLoginChangedBroadcastReceiver();
	}

	public LinearLayout getHomePage() {
		return mHomePage;
	}

	public ViewGroup getLastItem() {
		return mLastItem;
	}

	/**
	 * A positive count shows the unread dot. Zero or a negative count hides it with INVISIBLE,
	 * which keeps its layout space.
	 */
	public void updateMyNoticeDotByUnreadCount(int unreadnum) {
		if (unreadnum > 0) {
			mMyNoticeDot.setVisibility(View.VISIBLE);
		} else {
			mMyNoticeDot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Lets other code open the routes screen with the same highlight steps as tapping the routes
	 * entry. If routes is already highlighted, it just closes the drawer.
	 */
	public void openAllRoutes() {
		if (mLastItem != mLookAllRoutes) {
			((MainFragmentActivity) mActivity).switchFragment(new LookAllRoutesFragment());
			mLastImageView.setImageResource(mLastImageResId);
			mLookAllRoutes.setBackgroundColor(mActivity.getResources().getColor(
					R.color.twenty_percent_alpha_black));
			mLastItem.setBackgroundColor(mActivity.getResources().getColor(
					R.color.transparent));
			mLastItem = mLookAllRoutes;
			mLastImageView = (ImageView) mLastItem
					.findViewById(R.id.look_all_routes_icon);
			mLastImageView
					.setImageResource(R.drawable.icon_sidebar_routerselected);
			mLastImageResId = R.drawable.icon_sidebar_routerunselected;
		}else{
			((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Each case follows one pattern: the same row closes the drawer, while a new row switches
	 * content, resets the old icon, clears the old background, moves mLastItem, and sets the
	 * selected icon while remembering the unselected one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_longIn:
			// Opens LoginFragment tagged with this prompt's id. Here mLastItem becomes the prompt
			// row, but no highlight color is set and mLastImageView is left pointing at the
			// previous row's icon.
			if (mLastItem != rl_longIn) {
				LoginFragment loginFragment = new LoginFragment();
				loginFragment.setFragmentType(R.id.rl_longIn);
				mLastItem.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
				mLastItem = rl_longIn;
				((MainFragmentActivity) mActivity).switchFragment(loginFragment);
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
	        break;
		case R.id.rl_login:
			// The logged-in header opens personal information. The previous icon is restored, but
			// the header gets no highlight color and mLastImageView is not moved.
			if (mLastItem != rl_login) {
				mLastImageView.setImageResource(mLastImageResId);
				mLastItem.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.transparent));
				mLastItem = rl_login;
				((MainFragmentActivity) getActivity())
						.switchFragment(new PersonalInformationFragment());
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;
		case R.id.home_page:
			// mHomePageFragment is passed as is here. It is only created in loginInUi.
			if (mLastItem != mHomePage) {
				((MainFragmentActivity) mActivity).switchFragment(mHomePageFragment);
				mLastImageView.setImageResource(mLastImageResId);
				mLastItem.setBackgroundColor(mActivity.getResources().getColor(
						R.color.transparent));
				mHomePage.setBackgroundColor(mActivity.getResources().getColor(
						R.color.twenty_percent_alpha_black));
				mLastItem = mHomePage;
				mLastImageView = (ImageView) mLastItem
						.findViewById(R.id.home_page_icon);
				mLastImageView
						.setImageResource(R.drawable.icon_sidebar_mainpageselected);
				mLastImageResId = R.drawable.icon_sidebar_mainpageunselected;
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;
		// Example: on home, logged out, tapping coupon opens LoginFragment typed coupon. The home
		// icon reverts to mainpageunselected, coupon gets the 20% black background, mLastItem
		// becomes mCoupon, and mLastImageResId becomes couponunselected. A later broadcast with
		// that id lets reInitFragment open CouponFragment without moving the highlight.
		case R.id.coupon:
			if (mLastItem != mCoupon) {
				if(CustomerManager.instance().isCustomerLogin()){
					((MainFragmentActivity) mActivity).switchFragment(new CouponFragment());
				}else{
					LoginFragment loginFragment = new LoginFragment();
					loginFragment.setFragmentType(R.id.coupon);
					((MainFragmentActivity) mActivity).switchFragment(loginFragment);
				}
				mLastImageView.setImageResource(mLastImageResId);
				mCoupon.setBackgroundColor(mActivity.getResources().getColor(
						R.color.twenty_percent_alpha_black));
				mLastItem.setBackgroundColor(mActivity.getResources().getColor(
						R.color.transparent));
				mLastItem = mCoupon;
				mLastImageView = (ImageView) mLastItem
						.findViewById(R.id.coupon_icon);
				mLastImageView
						.setImageResource(R.drawable.icon_sidebar_couponselected);
				mLastImageResId = R.drawable.icon_sidebar_couponunselected;
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;
		case R.id.my_order:
			if (mLastItem != mMyOrder) {
				if(CustomerManager.instance().isCustomerLogin()){
					// Created only once and reused on later logged-in taps.
					if(mMyOrderFragment == null){
						mMyOrderFragment = new MyOrderFragment();
					}
					((MainFragmentActivity) mActivity).switchFragment(mMyOrderFragment);
				}else{
					LoginFragment loginFragment = new LoginFragment();
					loginFragment.setFragmentType(R.id.my_order);
					((MainFragmentActivity) mActivity).switchFragment(loginFragment);
				}
				mLastImageView.setImageResource(mLastImageResId);
				mMyOrder.setBackgroundColor(mActivity.getResources().getColor(
						R.color.twenty_percent_alpha_black));
				mLastItem.setBackgroundColor(mActivity.getResources().getColor(
						R.color.transparent));
				mLastItem = mMyOrder;
				mLastImageView = (ImageView) mLastItem
						.findViewById(R.id.my_order_icon);
				mLastImageView
						.setImageResource(R.drawable.icon_sidebar_orderselected);
				mLastImageResId = R.drawable.icon_sidebar_orderunselected;
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;
		case R.id.my_notice:
			if (mLastItem != mMyNotice) {
				if(CustomerManager.instance().isCustomerLogin()){
					((MainFragmentActivity) mActivity).switchFragment(new MessageFragment());
				}else{
					LoginFragment loginFragment = new LoginFragment();
					loginFragment.setFragmentType(R.id.my_notice);
					((MainFragmentActivity) mActivity).switchFragment(loginFragment);
				}
				mLastImageView.setImageResource(mLastImageResId);
				mMyNotice.setBackgroundColor(mActivity.getResources().getColor(
						R.color.twenty_percent_alpha_black));
				mLastItem.setBackgroundColor(mActivity.getResources().getColor(
						R.color.transparent));
				mLastItem = mMyNotice;
				mLastImageView = (ImageView) mLastItem
						.findViewById(R.id.my_notice_icon);
				mLastImageView
						.setImageResource(R.drawable.icon_sidebar_messageselected);
				mLastImageResId = R.drawable.icon_sidebar_messageunselected;
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;
		// Driver sign-up is not gated on login, unlike coupon, order, notice and feedback.
		case R.id.sign_up_kk_driver:
			if (mLastItem != mSignUpkkDriver) {
				((MainFragmentActivity) mActivity).switchFragment(new RegisterKKDriverFragment());
				mLastImageView.setImageResource(mLastImageResId);
				mSignUpkkDriver.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.twenty_percent_alpha_black));
				mLastItem.setBackgroundColor(mActivity.getResources().getColor(
						R.color.transparent));
				mLastItem = mSignUpkkDriver;
				mLastImageView = (ImageView) mLastItem
						.findViewById(R.id.sign_up_kk_driver_icon);
				mLastImageView
						.setImageResource(R.drawable.icon_sidebar_applyselected);
				mLastImageResId = R.drawable.icon_sidebar_applyunselected;
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;
		case R.id.look_all_routes:
			if (mLastItem != mLookAllRoutes) {
				((MainFragmentActivity) mActivity).switchFragment(new LookAllRoutesFragment());
				mLastImageView.setImageResource(mLastImageResId);
				mLookAllRoutes.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.twenty_percent_alpha_black));
				mLastItem.setBackgroundColor(mActivity.getResources().getColor(
						R.color.transparent));
				mLastItem = mLookAllRoutes;
				mLastImageView = (ImageView) mLastItem
						.findViewById(R.id.look_all_routes_icon);
				mLastImageView
						.setImageResource(R.drawable.icon_sidebar_routerselected);
				mLastImageResId = R.drawable.icon_sidebar_routerunselected;
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;
		case R.id.ll_feedback:
			if (mLastItem != ll_feedback) {
				if(CustomerManager.instance().isCustomerLogin()){
					((MainFragmentActivity)mActivity).switchFragment(new FeedbackFragment());
				}else{
					LoginFragment loginFragment = new LoginFragment();
					loginFragment.setFragmentType(R.id.ll_feedback);
					((MainFragmentActivity) mActivity).switchFragment(loginFragment);
				}

				mLastImageView.setImageResource(mLastImageResId);
				ll_feedback.setBackgroundColor(mActivity.getResources().getColor(R.color.twenty_percent_alpha_black));
				mLastItem.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
				mLastItem = ll_feedback;
				// Feedback reuses the order selected and unselected drawables for its icon.
				mLastImageView = (ImageView)mLastItem.findViewById(R.id.img_feedback);
				mLastImageView.setImageResource(R.drawable.icon_sidebar_orderselected);
				mLastImageResId = R.drawable.icon_sidebar_orderunselected;
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;
		case R.id.more:
			// More gets no highlight background, and its selected and unselected drawable are the
			// same one. Help below works the same way.
			if (mLastItem != mMore) {
				((MainFragmentActivity) mActivity).switchFragment(new MoreFragment());
				mLastImageView.setImageResource(mLastImageResId);
				mLastItem.setBackgroundColor(mActivity.getResources().getColor(
						R.color.transparent));
				mLastItem = mMore;
				mLastImageView = (ImageView) mLastItem
						.findViewById(R.id.more_icon);
				mLastImageView
						.setImageResource(R.drawable.icon_sidebar_more);
				mLastImageResId = R.drawable.icon_sidebar_more;
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;
		case R.id.help:
			if (mLastItem != mHelp) {
				((MainFragmentActivity) mActivity).switchFragment(new HelpFragment());
				mLastImageView.setImageResource(mLastImageResId);
				mLastItem.setBackgroundColor(mActivity.getResources().getColor(
						R.color.transparent));
				mLastItem = mHelp;
				mLastImageView = (ImageView) mLastItem
						.findViewById(R.id.help_icon);
				mLastImageView
						.setImageResource(R.drawable.icon_sidebar_help);
				mLastImageResId = R.drawable.icon_sidebar_help;
			}else{
				((MainFragmentActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Finds every menu row and registers this fragment as its listener. The initial highlight is
	 * the home row with its unselected icon recorded. Click handlers dereference mLastItem and
	 * mLastImageView, so this must run before any tap.
	 */
	private void init() {
		customerManager = CustomerManager.instance();
		mHomePage = (LinearLayout) view.findViewById(R.id.home_page);
		mHomePage.setOnClickListener(this);
		mCoupon = (LinearLayout) view.findViewById(R.id.coupon);
		mCoupon.setOnClickListener(this);
		mMyOrder = (LinearLayout) view.findViewById(R.id.my_order);
		mMyOrder.setOnClickListener(this);
		mMyNotice = (RelativeLayout) view.findViewById(R.id.my_notice);
		mMyNoticeDot = (ImageView) view.findViewById(R.id.my_notice_unread_icon);
		mMyNotice.setOnClickListener(this);
		mSignUpkkDriver = (LinearLayout) view.findViewById(R.id.sign_up_kk_driver);
		mSignUpkkDriver.setOnClickListener(this);
		mLookAllRoutes = (LinearLayout) view.findViewById(R.id.look_all_routes);
		mLookAllRoutes.setOnClickListener(this);
		mMore = (LinearLayout) view.findViewById(R.id.more);
		mMore.setOnClickListener(this);
		mHelp = (LinearLayout) view.findViewById(R.id.help);
		mHelp.setOnClickListener(this);
		// Assumes home is the first screen shown. No background color is applied here.
		mLastItem = mHomePage;
		mLastImageView = (ImageView) view.findViewById(R.id.home_page_icon);
		mLastImageResId = R.drawable.icon_sidebar_mainpageunselected;

		ll_feedback = (LinearLayout) view.findViewById(R.id.ll_feedback);
		ll_feedback.setOnClickListener(this);

		return;
	}

	/**
	 * Finds the header views. Both the prompt row and the user header route taps to onClick.
	 */
	private void initLogin() {
		rl_login = (RelativeLayout) view.findViewById(R.id.rl_login);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_phome = (TextView) view.findViewById(R.id.tv_phone);

		rl_longIn = (RelativeLayout) view.findViewById(R.id.rl_longIn);
		rl_longIn.setOnClickListener(this);

		rl_login.setOnClickListener(this);

		return;
	}

	/**
	 * Logged in with a passenger: shows the header and hides the name or phone view when its value
	 * is empty. Logged in with a null passenger, or not logged in: shows the login prompt instead.
	 */
	private void reInitLoginState() {
		if (customerManager.isCustomerLogin()) {
			hasTipVisiable(true);

			Passenger passenger = customerManager.getPassenger();
			if (passenger != null) {
				String username = passenger.getName();
				String phone = passenger.getPhone();

				tv_username
						.setVisibility(TextUtils.isEmpty(username) ? View.GONE
								: View.VISIBLE);
				tv_phome.setVisibility(TextUtils.isEmpty(phone) ? View.GONE
						: View.VISIBLE);
				tv_username.setText(passenger.getName());
				tv_phome.setText(passenger.getPhone());
			}else {
				hasTipVisiable(false);
			}
		} else {
			hasTipVisiable(false);
		}

		return;
	}
	
	/**
	 * Opens the destination tied to a menu id after a login broadcast. rl_longIn goes home through
	 * loginInUi. Coupon, order, notice and feedback get a fresh fragment. Any other id, including
	 * 0, does nothing. It does not change the highlight, which onClick already moved when the
	 * login screen was opened.
	 */
	private void reInitFragment(int menuId) {
	    BaseFragment fragment = null;
		// Only the four login-gated entries and the prompt row have cases, matching the ids passed
		// to setFragmentType in onClick.
		switch (menuId) {
			case R.id.rl_longIn:
				loginInUi();
		        break;

			case R.id.coupon:
				fragment = new CouponFragment();
				((MainFragmentActivity)getActivity()).switchFragment(fragment);
			    break;

			case R.id.my_order:
				fragment = new MyOrderFragment();
				((MainFragmentActivity)getActivity()).switchFragment(fragment);
			    break;

			case R.id.my_notice:
				fragment = new MessageFragment();
				((MainFragmentActivity)getActivity()).switchFragment(fragment);
			    break;

			case R.id.ll_feedback:
				fragment = new FeedbackFragment();
				((MainFragmentActivity)getActivity()).switchFragment(fragment);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Registered on the application context with AppConstant.BROADCAST_PERMISSION. Android then
	 * delivers only from senders holding that permission, and onReceive runs on the main thread
	 * since no handler is given.
	 */
	private void registerLoginChangedBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valrelia.client.app.BROADCAST_ACTION_LOGIN_CHANGED");
		intentFilter.addAction("com.valrelia.client.app.BROADCAST_ACTION_OTHER_LOGIN_CHANGED");
		EDJApp.getInstance().registerReceiver(loginChangedBroadcastReceiver, intentFilter, AppConstant.BROADCAST_PERMISSION, null);
	}
	
	private void unRegisterLoginChangedBroadcastReceiver() {
		// Unregistered from the same application context it was registered on in
		// registerLoginChangedBroadcastReceiver.
		EDJApp.getInstance().unregisterReceiver(loginChangedBroadcastReceiver);
	}
	
	private BroadcastReceiver loginChangedBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Read before the action check and logged with it. Defaults to 0 when the sender
			// omitted the extra.
			int menuId = intent.getIntExtra(attach_MenuId, 0);
			
			String action = intent.getAction();
			Log.e(TAG, "action: " + action + " menuId:" + menuId);
			
			// A null or empty action is ignored, so the equals calls below never see null.
			if (TextUtils.isEmpty(action)) {
				return ;
			}
			
			// A plain login change refreshes the header, then either goes home or, when logged
			// out, shows the prompt.
			if (action.equals("com.valrelia.client.app.BROADCAST_ACTION_LOGIN_CHANGED")) {
				reInitLoginState();
				updateMenuAfterLogin();
			} else if (action.equals("com.valrelia.client.app.BROADCAST_ACTION_OTHER_LOGIN_CHANGED")) {
				reInitLoginState();
				reInitFragment(menuId);
			}
		}
	};
}
