/*
 * Shows and edits the logged-in passenger's name and sex, along with the phone number used to log
 * in. On every resume, the passenger cached in CustomerManager fills the form. The save button
 * first checks the name and sends a save request. If the save succeeds, it fetches the passenger
 * again, stores the result back into CustomerManager, broadcasts a login-changed action and
 * refreshes the form from that copy. mView must hold the root view before initView looks up the
 * widgets in it.
 */
package com.valrelia.client.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.passenger.Passenger;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.common.utils.StringUtils;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.view.SelectDialog;

public class PersonalInformationFragment extends BaseFragment {
    /**
     * The shared passenger store, taken from CustomerManager.instance() in onCreateView. It is
     * read on every resume and written after a successful reload.
     */
    CustomerManager customerManager;
    private TextView mMobileTV;
    private EditText mEditText;
    private RadioGroup mRadioGroup;
    private RadioButton mManRadioButton;
    private RadioButton mWomanRadioButton;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is kept in mView, which initView searches for every widget, so it must be
        // assigned before those lookups run.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        customerManager = CustomerManager.instance();
        setView(R.layout.personal_information_layout);
        return mView;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(mActivity.getResources().getString(R.string.your_name));
        setOnMenuClickListener(null);
        mMobileTV = (TextView) mView.findViewById(R.id.tv_personinfo_mobil);
        mEditText = (EditText) mView.findViewById(R.id.edit_name);
        mRadioGroup = (RadioGroup) mView.findViewById(R.id.radiogroup_sex);
        mManRadioButton = (RadioButton) mView.findViewById(R.id.radio_sex_man);
        mWomanRadioButton = (RadioButton) mView.findViewById(R.id.radio_sex_woman);

        getRightButton().setText("保存");
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEditText.getText().toString();
                // Accepts 1 to 4 characters that StringUtils.checkChineseName also accepts. A
                // 5-character name fails the length test and only shows a hint dialog, and no
                // request is sent.
                if (StringUtils.checkChineseName(name) && name.length() <= 4 && name.length() >= 1) {
                    Short sex;
                    // Sex is coded 1 for the man button and 2 for anything else, including when no
                    // button is checked. setText maps 1 back to man and any other value to woman.
                    if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_sex_man) {
                        sex = 1;
                    } else {
                        sex = 2;
                    }
                    // No city id is sent, so only the name and sex are saved.
                    reqSavePassenger(null, name, sex);
                } else {
                    new SelectDialog(getActivity()).showOnlyOneHintMessage("姓名仅支持1-4个汉字");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached passenger is written into the form on every resume, which overwrites any
        // edits left unsaved when the fragment paused.
        Passenger passenger = customerManager.getPassenger();
        setText(passenger);
    }

    /**
     * Expects a non-null passenger with a non-null sex, because shortValue is called on it. An
     * empty or null phone shows the unknown-number text instead.
     */
    private void setText(Passenger passenger) {
        mEditText.setText(passenger.getName());
        if (passenger.getSex().shortValue() == 1) {
            mRadioGroup.check(R.id.radio_sex_man);
        } else {
            mRadioGroup.check(R.id.radio_sex_woman);
        }
        if (!TextUtils.isEmpty(passenger.getPhone())) {
            mMobileTV.setText("您正使用" + passenger.getPhone() + "手机号登录");
        } else {
            mMobileTV.setText("您正使用未知号码登录");
        }
    }

    private void reqGetPassenger() {
        ApiObjectRequest<Passenger> apiRequest = RequestFactory.passenger.creategetPassengerRequest();
        apiRequest.setListener(new ApiRequest.ApiRequestListener<Passenger>() {
            @Override
            public void onRequestSuccess(Passenger response) {
                // The cached passenger is replaced before the broadcast, so receivers and later
                // resumes read the saved values. Errors are ignored, and the form keeps what the
                // user typed.
                customerManager.setPassenger(response);
                Intent intent = new Intent();
                intent.setAction("com.valrelia.client.app.BROADCAST_ACTION_LOGIN_CHANGED");
                // Because the intent is sent with AppConstant.BROADCAST_PERMISSION, only receivers
                // holding that permission get it.
                EDJApp.getInstance().sendBroadcast(intent, AppConstant.BROADCAST_PERMISSION);
                setText(response);
            }

            @Override
            public void onRequestError(EDJError error) {

            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    /**
     * The waiting indicator stays up until either callback hides it. A successful save does not
     * update the cache directly; it reloads the passenger through reqGetPassenger.
     */
    private void reqSavePassenger(Integer cityId, String name, Short sex) {
        showWaiting();
        ApiObjectRequest request = RequestFactory.passenger.createSavePassengerRequest(cityId, name, sex);
        request.setListener(new ApiRequest.ApiRequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                hideWaiting();
                AppInfo.showToast(getActivity(), "保存成功");
                reqGetPassenger();
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
                showEDJErro(error);
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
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
