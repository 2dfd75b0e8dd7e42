/*
 * Screen with no content of its own. It sets its title, clears the menu action and shows the empty
 * view with the application message and phone number. Tapping anywhere on that view starts a call
 * through Util.callPhone.
 */
package com.valrelia.client.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrelia.client.app.R;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.utils.Util;

/**
 * 成为KK车主：提示拨打客服电话申请，点击即拨打
 */
public class RegisterKKDriverFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(mActivity.getResources().getString(R.string.menu_kk_driver));
		setOnMenuClickListener(null);
		showEmptyView("申请成为KK车主，请拨打客服电话 4000000000", R.drawable.icon_sidebar_applyselected);
		mEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number dialled here must match the number shown in the message above.
				Util.callPhone(mActivity, "客服电话", "4000000000");
			}
		});
		return view;
	}
}
