/*
 * Logs a user in with a phone number and an SMS code. Typing exactly 11 digits enables the
 * get-code button. A successful code request starts a 60-second countdown that keeps the button
 * disabled. A content observer on the SMS store, registered from onResume to onPause, can fill in
 * the code by itself. Login needs the agreement flag, a valid phone and a 4-digit code. On success
 * it stores the token, starts the account setup and closes the screen. mCountDownTimer is created
 * in initView and used by the text watcher, the requests, the SMS listener and onDestroy, so
 * initView has to run before any of them.
 */
package com.valrelia.client.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.activity.system.AgreementActivity;
import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.receiver.push.PushManager;
import com.valrelia.client.app.utils.AuthCodeReceiver;
import com.valrelia.client.app.view.EditTextWithDel;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener {

    private EditTextWithDel edtPhone;
    private EditText edtVerifycode;
    private Button btnLogin;
    private Button btnGetVerifyCode;

    private CheckBox mCheckBox;
    /**
     * Starts true and is flipped on each checkbox click, so it matches the box only if the box
     * starts checked.
     */
    private boolean mCheckStatus = true;

    private String token;

    /**
     * The starting intent's MIME type. The value "menu_login" makes a successful login return
     * RESULT_OK.
     */
    private String mType;

    private CountDownTimer mCountDownTimer;

    /**
     * Countdown length in milliseconds; the timer ticks once per second.
     */
    private static final int WAITING_TIME = 60000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.fragment_login);

        setTopTopic("登录");
        mType = getIntent().getType();

    }

    public void onResume() {
        super.onResume();

        // A new observer is created on each resume and removed on pause, so codes are only
        // auto-filled while the screen is in front.
        registerVerifyCodeReceiver();
    }

    public void onPause() {
        super.onPause();

        unregisterVerifyCodeReceiver();
    }

    public void onDestroy() {
        super.onDestroy();

        // Stops pending ticks so they don't touch the button after the screen is gone.
        mCountDownTimer.cancel();
    }

    protected void initView() {

        findViewById(R.id.firstfocus).requestFocus();

        edtPhone = (EditTextWithDel) findViewById(R.id.edt_phone);
        edtVerifycode = (EditText) findViewById(R.id.edt_verifycode);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnGetVerifyCode = (Button) findViewById(R.id.btn_get_verifycode);

        btnGetVerifyCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        mCheckBox = (CheckBox) findViewById(R.id.agreement_check);
        mCheckBox.setOnClickListener(this);
        TextView tx_read_agreement = (TextView) findViewById(R.id.tx_read_agreement);
        String html = "<font color='#666666'>" + "我已阅读并同意遵守" + "</font>";
        tx_read_agreement.setText(Html.fromHtml(html + "<font color='#53acdb'>" + "《易途用户使用协议》" + "</font>"));
        findViewById(R.id.tx_read_agreement).setOnClickListener(this);

        findViewById(R.id.btn_logout).setVisibility(View.GONE);
        initTextEvent();

        // Starts disabled until the phone field holds 11 digits.
        btnGetVerifyCode.setTextColor(Color.GRAY);
        btnGetVerifyCode.setEnabled(false);

        mCountDownTimer = new CountDownTimer(WAITING_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast binds before the division. For example, 59000 ms becomes 59000 / 1000 =
                // 59 seconds in the label.
                btnGetVerifyCode.setText(getString(R.string.getting_verifycode) + (int) millisUntilFinished / 1000);
                btnGetVerifyCode.setEnabled(false);
                btnGetVerifyCode.setTextColor(getResources().getColor(R.color.c666));
            }

            @Override
            public void onFinish() {
                btnGetVerifyCode.setText(getString(R.string.get_verifycode));
                btnGetVerifyCode.setTextColor(getResources().getColor(R.color.btn_blue));
                btnGetVerifyCode.setEnabled(true);
            }
        };
    }

    private void initTextEvent() {
        // Caps input at 11 characters, the only length the pattern below accepts.
        edtPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit cancels a running countdown, so a new number can request a code at
                // once.
                mCountDownTimer.cancel();
                String str = s.toString();
                if (str.matches("^\\d{11}$")) {
                    // Only a full 11-digit value resets the label and enables the button. Other
                    // values just grey it out and leave its text as it was.
                    btnGetVerifyCode.setText(getString(R.string.get_verifycode));
                    btnGetVerifyCode.setTextColor(getResources().getColor(R.color.btn_blue));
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
                // Login is blocked until the agreement flag is set, with a toast instead.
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
                Bundle bundle = new Bundle();
                bundle.putString("title", "用户协议");
                bundle.putString("agreement", "http://api.carpool.example/agreement/yhxy.html");
                jumpPage(AgreementActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Accepts exactly 11 ASCII digits, with no prefix or separators, and shows a toast otherwise.
     */
    private boolean checkPhone(String phoneNum) {
        if (phoneNum.matches("^\\d{11}$")) {
            return true;
        } else {
            AppInfo.showToast(this, "请输入正确的手机号码");
            return false;
        }
    }

    /**
     * A code must be exactly 4 digits.
     */
    private boolean checkVerifycode(String verifycode) {
        if (verifycode.matches("^\\d{4}$")) {
            return true;
        } else {
            AppInfo.showToast(this, "请输入正确的验证码");
            return false;
        }
    }

    private void reqVerifycode() {
        String phone = edtPhone.getText().toString().trim();
        if (checkPhone(phone)) {
            // Disabled before the request so a second tap can't send another one; the callbacks
            // below either start the countdown or enable it again.
            btnGetVerifyCode.setEnabled(false);
            showWaiting();
            ApiJsonRequest apiJsonRequest = RequestFactory.system.creatPreloginRequest(phone);
            apiJsonRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    hideWaiting();
                    AppInfo.showToast(getActivity(), "验证码已发送，请查收");
                    // The countdown starts only once the server accepts, and its ticks keep the
                    // button disabled.
                    mCountDownTimer.start();
                }

                @Override
                public void onRequestError(EDJError error) {
                    hideWaiting();
                    // Failure enables the button again at once, so the user can retry.
                    mCountDownTimer.cancel();
                    btnGetVerifyCode.setEnabled(true);
                    showEDJErro(error);
                }
            });
            AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiJsonRequest);
        }
    }

    private void reqLogin() {
        final String phone = edtPhone.getText().toString().trim();
        String verifycode = edtVerifycode.getText().toString().trim();
        if (checkPhone(phone) && checkVerifycode(verifycode)) {
            // With no known address, the login sends 0,0 as coordinates.
            double lng = 0, lat = 0;
            Address address = LocationManager.getAddress();
            if (address != null) {
                lng = address.getLng();
                lat = address.getLat();
            }

            showWaiting("");
            // Blocks repeat taps until a callback arrives; both callbacks enable it again.
            btnLogin.setEnabled(false);

            ApiJsonRequest apiJsonRequest = RequestFactory.system.creatLoginRequest(phone, verifycode, lng, lat);
            apiJsonRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    btnLogin.setEnabled(true);
                    try {
                        // If the response has no token, getString throws, nothing below is saved,
                        // and the catch only hides the waiting dialog.
                        token = response.getString("token");

                        // 保存token
                        CustomerManager.instance().saveToken(token);
                        // 上传推送token
                        PushManager.instance().uploadToken();
                        // 登录成功，保存用户账号
                        CustomerManager.instance().savePhone(phone);
                        // 初始化账户
                        CustomerManager.instance().initCustomerDriverAccount();
                        // 获取乘客信息
                        CustomerManager.instance().reqGetPassenger(R.id.rl_longIn);

                        // Only the "menu_login" entry path reports RESULT_OK to the caller.
                        if ("menu_login".equals(mType)) {
                            setResult(RESULT_OK);
                        }
                    } catch (Exception e) {
                        hideWaiting();
                    }
                    // Runs whether or not the token was read, so the screen closes after any
                    // successful response.
                    finish();
                }

                @Override
                public void onRequestError(EDJError error) {
                    btnLogin.setEnabled(true);
                    showEDJErro(error);
                    hideWaiting();
                }
            });
            AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiJsonRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 监听短信内容，自动填入验证码
    AuthCodeReceiver authCodeReceiver;

    private void registerVerifyCodeReceiver() {
        authCodeReceiver = new AuthCodeReceiver(this, EDJApp.handler);
        authCodeReceiver.setListener(new AuthCodeReceiver.AuthCodeListener() {
            @Override
            public void onReceiveAutoCode(String autoCode) {
                // An auto-filled code also ends the countdown and enables the get-code button
                // again.
                mCountDownTimer.cancel();
                edtVerifycode.setText(autoCode);
                btnGetVerifyCode.setText(getString(R.string.get_verifycode));
                btnGetVerifyCode.setTextColor(getResources().getColor(R.color.btn_blue));
                btnGetVerifyCode.setEnabled(true);
            }
        });
        Uri smsUri = Uri.parse("content://sms");
        // Passing true also reports changes to child URIs under the SMS root.
        getContentResolver().registerContentObserver(smsUri, true, authCodeReceiver);
    }

    private void unregisterVerifyCodeReceiver() {
        // The listener is cleared before unregistering, so a change delivered late can't write
        // into the fields.
        authCodeReceiver.setListener(null);
        getContentResolver().unregisterContentObserver(authCodeReceiver);
    }
}
