/*
 * Collects free-text feedback on a screen whose title-bar right button acts as submit, with a live
 * character counter under the text box. Submitting checks that the text is not blank, then queues
 * a commit-feedback request. A waiting indicator covers the request and is hidden in both
 * outcomes. Success shows a thank-you toast and sends an app-wide broadcast, and failure shows the
 * returned error. The widget lookups in init read mView, so they depend on onCreateView having
 * stored the root view first.
 */
package com.valrelia.client.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.network.api.RequestFactory;

public class FeedbackFragment extends BaseFragment {

	/**
	 * Root view returned by the base class; init and the submit click look up the edit box through
	 * it.
	 */
	View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		// The returned view is the one the base class built, with the feedback layout handed to it
		// through setView.
		setView(R.layout.activity_feedback);
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	protected void initView() {
		super.initView();

		setTitle(getActivity().getResources().getString(R.string.feedback));
		setOnMenuClickListener(null);

		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void init() {
		EditText edit = (EditText) mView.findViewById(R.id.edit_feedback);
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = edit.getText().toString();
				TextView tx_txnumber = (TextView) getView().findViewById(
						R.id.tx_txnumber);
				// The 100 is fixed display text and the number is the full text length, so 37
				// typed characters read "37/100".
				tx_txnumber.setText(text.length() + "/100");
			}

		});
		getRightButton().setTextColor(getResources().getColor(R.color.white));
		setRightButtonText("提交");
		getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Re-reads the field at click time, so the latest text is what gets sent.
				EditText edit = (EditText) mView.findViewById(R.id.edit_feedback);
				String text = edit.getText().toString();
				// Whitespace-only input counts as empty, so "   " trims to "" and shows the prompt
				// instead; the untrimmed text is what gets sent.
				if(!TextUtils.isEmpty(text.trim())){
					reqFeedback(text);
				}else{
					AppInfo.showToast(getActivity(),"请输入内容！");
				}
			}
		});
	}

	private void reqFeedback(String text) {
		// The indicator is shown before queuing, and each listener branch hides it again.
		showWaiting();
		ApiJsonRequest apiRequest = RequestFactory.feedback
				.createCommitFeedbackRequest(text);
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {

			@Override
			public void onRequestSuccess(Object response) {
				hideWaiting();
				AppInfo.showToast(getActivity(), "感谢您的宝贵意见");
				Intent intent = new Intent();
				intent.setAction("com.valrelia.client.app.BROADCAST_ACTION_LOGIN_CHANGED");
				// Sent with a permission, so only receivers holding
				// AppConstant.BROADCAST_PERMISSION get this action.
				EDJApp.getInstance().sendBroadcast(intent, AppConstant.BROADCAST_PERMISSION);
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		// Queuing returns at once; the result arrives later through the listener set above.
		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(apiRequest);
	}
}
