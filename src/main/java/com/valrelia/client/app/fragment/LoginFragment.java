/*
 * Runs a phone-plus-SMS-code login screen. The phone field accepts at most 11 characters, and its
 * watcher enables the get-code button only for exactly 11 digits. Requesting a code sends a
 * prelogin request, and on success a 60-second countdown keeps that button disabled. While the
 * fragment is resumed, an observer on the SMS content provider can fill in the code and end the
 * countdown. Login needs the agreement flag, a valid phone and a 4-digit code, sends them with the
 * last known coordinates, stores the returned token, and closes the host when it is a
 * LoginActivity.
 */
package com.valrelia.client.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.LoginActivity;
import com.valrelia.client.app.activity.system.AgreementActivity;
import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.receiver.push.PushManager;
import com.valrelia.client.app.utils.AuthCodeReceiver;
import com.valrelia.client.app.view.EditTextWithDel;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

	private EditTextWithDel edtPhone;
	private EditText edtVerifycode;
	private Button btnLogin;
	private Button btnGetVerifyCode;

	/**
	 * Countdown length in milliseconds; with 1000 ms ticks the button shows roughly 59 down to 1.
	 */
	private static final int WAITING_TIME = 60000;

	private String token;

	private View mView;
	// 协议是否选中
	private CheckBox mCheckBox;
	/**
	 * Starts true and flips on every click of the agreement checkbox; login is refused while it is
	 * false.
	 */
	private boolean mCheckStatus = true;
	private CountDownTimer mCountDownTimer;

	/**
	 * Passed to reqGetPassenger after a successful login, so it must be set before that point.
	 */
	private int mFragmentType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setView(R.layout.fragment_login);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume creates and registers a new SMS observer, and onPause unregisters the
		// current one, so the two stay paired.
		registerVerifyCodeReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterVerifyCodeReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its ticks no longer touch the button after the fragment is gone.
		mCountDownTimer.cancel();
	}

	public void setFragmentType(int mFragmentType) {
		this.mFragmentType = mFragmentType;
	}

	@Override
	protected void initView() {
		setTitle("登录");
		setOnMenuClickListener(null);

		mView.findViewById(R.id.firstfocus).requestFocus();

		edtPhone = (EditTextWithDel) mView.findViewById(R.id.edt_phone);
		edtVerifycode = (EditText) mView.findViewById(R.id.edt_verifycode);
		btnLogin = (Button) mView.findViewById(R.id.btn_login);
		btnGetVerifyCode = (Button) mView.findViewById(R.id.btn_get_verifycode);
		btnGetVerifyCode.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

		mCheckBox = (CheckBox) mView.findViewById(R.id.agreement_check);
		mCheckBox.setOnClickListener(this);
		TextView tx_read_agreement = (TextView) mView
				.findViewById(R.id.tx_read_agreement);
		String htmlString = "<font color='#666666'>我已阅读并同意遵守</font>";
		tx_read_agreement.setText(Html.fromHtml(htmlString
				+ "<font color='#53acdb'>《ACME拼车用户使用协议》</font>"));

		mView.findViewById(R.id.tx_read_agreement).setOnClickListener(this);

		
		// This screen hides the logout button.
		mView.findViewById(R.id.btn_logout).setVisibility(View.GONE);
		
		initTextEvent();
		// The button starts grey and disabled until the watcher sees an 11-digit number.
		btnGetVerifyCode.setTextColor(Color.GRAY);
		btnGetVerifyCode.setEnabled(false);
		// Built once here and shared by the watcher, both request callbacks, the SMS listener and
		// onDestroy.
		mCountDownTimer = new CountDownTimer(WAITING_TIME, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnGetVerifyCode.setText(getString(R.string.getting_verifycode)
						+ (int) millisUntilFinished / 1000);
				btnGetVerifyCode.setEnabled(false);
				btnGetVerifyCode.setTextColor(getResources().getColor(
						R.color.c666));
			}

			@Override
			public void onFinish() {
				btnGetVerifyCode.setText(getString(R.string.get_verifycode));
				btnGetVerifyCode.setTextColor(getResources().getColor(
						R.color.btn_blue));
				btnGetVerifyCode.setEnabled(true);
			}
		};
	}

	private void initTextEvent() {
		// Caps input at 11 characters, the exact length the digit checks below require.
		edtPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		/*
		 * 当电话号码输入结束之后取消计时器 文本编辑框的文本发生了改变,则取消计时器 文本编辑框为空,则取消计时器,按钮无法点击
		 * 如果电话号码格式不正确，则改变计时器按钮颜色
		 */
		edtPhone.addTextChangedListener(new TextWatcher() {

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
				// Any edit cancels a running countdown, so changing the number allows an immediate
				// new request.
				mCountDownTimer.cancel();
				// For example, "12345678901" enables the button, while ten digits or any non-digit
				// character leave it grey and disabled.
				if (s.toString().matches("^\\d{11}$")) {
					btnGetVerifyCode.setText(getString(R.string.get_verifycode));
					btnGetVerifyCode.setTextColor(getResources().getColor(
							R.color.btn_blue));
					btnGetVerifyCode.setEnabled(true);
				} else {
					btnGetVerifyCode.setTextColor(Color.GRAY);
					btnGetVerifyCode.setEnabled(false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_verifycode:
			reqVerifycode();
			break;

		case R.id.btn_login:
			// The agreement flag is checked before any field validation or request.
			if (mCheckStatus) {
				reqLogin();
			} else {
				AppInfo.showToast(getActivity(), "请选择同意并遵守协议");
			}
			break;

		case R.id.agreement_check:
			mCheckStatus = !mCheckStatus;
			break;

		case R.id.tx_read_agreement:
			// Opens the agreement screen and passes the page title and address as extras.
			Intent intent = new Intent(mActivity, AgreementActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "用户协议");
			bundle.putString("agreement", "http://api.carpool.example/agreement/yhxy.html");
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
			break;
		}
	}

	/**
	 * 检查手机号是否正确
	 * 
	 * @param phoneNum
	 * @return true 正确 false 不正确
	 */
	private boolean checkPhone(String phoneNum) {
		/* 检查手机号位数是否正确 */
		if (phoneNum.matches("^\\d{11}$")) {
			return true;
		} else {
			AppInfo.showToast(mActivity, "请输入正确的手机号码");
			return false;
		}
	}

	/**
	 * Accepts exactly four digits, so "12345" or "12a4" shows a toast and returns false.
	 */
	private boolean checkVerifycode(String verifycode) {
		if (verifycode.matches("^\\d{4}$")) {
			return true;
		} else {
			AppInfo.showToast(mActivity, "请输入正确的验证码");
			return false;
		}
	}

	/**
	 * 请求生成验证码
	 */
	private void reqVerifycode() {
		// Trimmed before the check, so surrounding spaces do not fail an otherwise valid number.
		final String phone = edtPhone.getText().toString().trim();
		if (!checkPhone(phone)) {
			return;
		}
		// Disabled before sending to stop repeat taps. The error path re-enables it, and on
		// success it stays disabled until the countdown's onFinish.
		btnGetVerifyCode.setEnabled(false);
		showWaiting();
		ApiJsonRequest apiJsonRequest = RequestFactory.system
				.creatPreloginRequest(phone);
		apiJsonRequest
				.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
					@Override
					public void onRequestSuccess(
							JSONObject response) {
						hideWaiting();
						AppInfo.showToast(getActivity(), "验证码已发送，请查收");
						mCountDownTimer.start();
					}

					@Override
					public void onRequestError(EDJError error) {
						hideWaiting();
						mCountDownTimer.cancel();
						btnGetVerifyCode.setEnabled(true);
						showEDJErro(error);
					}
				});
		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(apiJsonRequest);

	}

	/**
	 * 请求登录
	 */
	private void reqLogin() {
		final String phone = edtPhone.getText().toString().trim();
		String verifycode = edtVerifycode.getText().toString().trim();

		if (!checkPhone(phone) || !checkVerifycode(verifycode)) {
			return;
		}

		// Falls back to 0,0 when LocationManager has no address yet.
		double lng = 0;
		double lat = 0;
		Address address = LocationManager.getAddress();
		if (address != null) {
			lng = address.getLng();
			lat = address.getLat();
		}

		showWaiting("");
		// Stays disabled until either callback re-enables it.
		btnLogin.setEnabled(false);
		ApiJsonRequest apiJsonRequest = RequestFactory.system.creatLoginRequest(
				phone, verifycode, lng, lat);
		apiJsonRequest
				.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
					@Override
					public void onRequestSuccess(
							JSONObject response) {
						hideWaiting();
						btnLogin.setEnabled(true);
						// getString throws when "token" is absent. The catch then only logs, the
						// remaining steps are skipped, and the screen stays open.
						try {
							token = response.getString("token");
							// 保存用户信息
							CustomerManager.instance().saveToken(token);

							//上传推送Token
							PushManager.instance().uploadToken();
							// 保存手机号码
							CustomerManager.instance().savePhone(phone);
							CustomerManager
									.instance()
									.initCustomerDriverAccount();
							// 请求用户常用乘车人
							CustomerManager.instance().reqGetPassenger(
									mFragmentType);
							// Only a LoginActivity host is finished; other hosts keep this
							// fragment on screen.
							if (mActivity instanceof LoginActivity) {
								// 关闭登录界面
								mActivity.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("Catch block",Log.getStackTraceString(e));
						}
					}

					@Override
					public void onRequestError(EDJError error) {
						btnLogin.setEnabled(true);
						showEDJErro(error);
						hideWaiting();
					}
				});
		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(apiJsonRequest);
	}

	/**
	 * Replaced on every resume by registerVerifyCodeReceiver.
	 */
	AuthCodeReceiver authCodeReceiver;

	private void registerVerifyCodeReceiver() {
		authCodeReceiver = new AuthCodeReceiver(mActivity, EDJApp.handler);
		authCodeReceiver
				.setListener(new AuthCodeReceiver.AuthCodeListener() {
					@Override
					public void onReceiveAutoCode(String autoCode) {
						mCountDownTimer.cancel();
						edtVerifycode.setText(autoCode);
						btnGetVerifyCode.setText(getString(R.string.get_verifycode));
						btnGetVerifyCode.setTextColor(getResources().getColor(
								R.color.btn_blue));
						btnGetVerifyCode.setEnabled(true);
					}
				});
		Uri smsUri = Uri.parse("content://sms");
		mActivity.getContentResolver().registerContentObserver(smsUri, true,
				authCodeReceiver);
	}

	private void unregisterVerifyCodeReceiver() {
		// The listener is cleared before unregistering, so a late callback cannot fill the field
		// or restyle the button.
		authCodeReceiver.setListener(null);
		mActivity.getContentResolver().unregisterContentObserver(
				authCodeReceiver);
	}
}
