/*
 * Collects free-text feedback, shows a running character count against 100, and sends nonblank
 * text to the server when the title bar's right button is tapped. Submission shows a waiting
 * indicator, queues a JSON request through the shared network manager, and hides the indicator in
 * both callbacks, closing the screen only on success.
 */
package com.valrelia.client.app.activity.system;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;

public class FeedBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTextTitle().setText("意见反馈");
		this.setView(R.layout.activity_feedback);
	}
	
	@Override
	protected void initView() {
		super.initView();
		// Declared final so the anonymous listeners below can read it.
		final EditText edit = (EditText) this.findViewById(R.id.edit_feedback);
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The count is rebuilt from the whole text on each edit, so pasting ten characters
				// at once shows "10/100".
				String s = edit.getText().toString();
				TextView tx_txnumber = (TextView) FeedBackActivity.this.findViewById(R.id.tx_txnumber);
				tx_txnumber.setText(s.length() + "/100");
			}
		});
		
		Button rightButton = this.getBtnRight();
		rightButton.setTextColor(getResources().getColor((R.color.white)));
		rightButton.setText("提交");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String s = edit.getText().toString();
				// Trimming makes whitespace-only input such as "   " count as empty, but the
				// untrimmed text is what gets sent.
				if(!TextUtils.isEmpty(s.trim())){
					// 请求意见反馈的接口
					reqFeedback(s);
				}else{
					AppInfo.showToast(getActivity(), "请输入内容！");
				}
				
			}
		});
	}

	private void reqFeedback(String content) {
		showWaiting();
		ApiJsonRequest apiRequest = RequestFactory.feedback.createCommitFeedbackRequest(content);
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {
			
			@Override
			public void onRequestSuccess(Object res) {
				hideWaiting();
				// 反馈提交成功
				AppInfo.showToast(getActivity(), "感谢您的宝贵意见");
				// Closing only on success keeps the typed text on screen after an error, so the
				// user can retry.
				FeedBackActivity.this.finish();
			}
			
			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
}
