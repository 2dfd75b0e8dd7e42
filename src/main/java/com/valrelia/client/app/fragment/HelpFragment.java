/*
 * Builds a help screen whose rows each open a web page in WebViewActivity, passing the page
 * address and heading as the string extras "url" and "title". One more row hands a service number
 * to Util.callPhone instead. onCreateView stores the base-class view in mView and sets the help
 * layout. initView then finds each row inside mView and attaches its click listener, so it depends
 * on onCreateView having run first.
 */
package com.valrelia.client.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.WebViewActivity;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.utils.Util;

public class HelpFragment extends BaseFragment {
	/**
	 * Root view returned by the base class; every findViewById in initView goes through it, so it
	 * must be assigned before initView runs or those lookups throw a NullPointerException.
	 */
	private View mView;
	/**
	 * These row views are assigned in initView and are only used there, to attach their click
	 * listeners.
	 */
	private View mCommonQuestion;
	private View mUseIntroduce;
	private View mCostIntroduce;
	private View mUserProtocol;
	private View mRideProtocol;
	private View mCallServicePhone;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class supplies the returned view, and setView then applies the help layout
		// whose row ids initView looks up.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setView(R.layout.help_layout);
		return mView;
	}
	
	public void initView() {
		super.initView();
		setTitle(mActivity.getResources().getString(R.string.menu_help));
		// A null listener is passed here, so this screen registers no menu click handling of its
		// own.
		setOnMenuClickListener(null);
		mCommonQuestion = mView.findViewById(R.id.layout_common_question);
		mCommonQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each web row repeats this pattern: a new Intent for WebViewActivity whose Bundle
				// carries a "url" and a "title" string, started from the host activity.
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.carpool.example/h5/11.html");
				bundle.putString("title", "常见问题");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		
		mUseIntroduce = mView.findViewById(R.id.use_introduce);
		mUseIntroduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.carpool.example/h5/10.html");
				bundle.putString("title", "使用说明");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		
		mCostIntroduce = mView.findViewById(R.id.cost_introduce);
		mCostIntroduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.carpool.example/h5/3.html");
				bundle.putString("title", "计费说明");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		
		mUserProtocol = mView.findViewById(R.id.user_protocol);
		mUserProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.carpool.example/h5/7.html");
				bundle.putString("title", "用户协议");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		
		mRideProtocol = mView.findViewById(R.id.ride_protocol);
		mRideProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.carpool.example/h5/8.html");
				bundle.putString("title", "搭乘协议");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		
		mCallServicePhone = mView.findViewById(R.id.call_service_phone);
		mCallServicePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the other rows, this one opens no page; it passes a label and the number
				// directly to Util.callPhone.
				Util.callPhone(getActivity(), "客服电话", "4000000000");
			}
		});
	}

	/**
	 * onResume, onCreate and onDestroy only call the superclass and add no behaviour.
	 */
	@Override
	public void onResume() {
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
}
