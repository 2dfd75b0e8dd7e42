/*
 * Lets the user cancel a commute order. It shows the assigned driver's avatar, name, car, plate
 * and star rating, and collects a cancellation reason from five radio options. The fifth option
 * takes free text of up to 30 characters. The order arrives as a Serializable intent extra. The
 * submit button sends a cancel request with the current position; on success it broadcasts a
 * refresh, returns RESULT_OK and closes, and on failure it shows the error.
 */
package com.valrelia.client.app.activity.commute;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.CommuteOrderBase;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Util;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

public class OrderCancelActivity extends CommuteOrderBase implements
		View.OnClickListener {
	private ImageView mDriverImg;
	private TextView mDriverName;
	private ImageView mStar1;
	private ImageView mStar2;
	private ImageView mStar3;
	private ImageView mStar4;
	private ImageView mStar5;
	private TextView mScore;
	private TextView mBrandModel;
	private TextView mPlateNum;
	RadioGroup radioGroup;
	private Order order;
	private ImageView mCall;
	private FrameLayout mCancelReason;
	RadioButton mReasonRadio1;
	RadioButton mReasonRadio2;
	RadioButton mReasonRadio3;
	RadioButton mReasonRadio4;
	RadioButton mReasonRadio5;
	EditText mCancelReasonEdit;
	/**
	 * Latest free-text reason, already cut to 30 characters; the counter and cursor position are
	 * taken from it.
	 */
	String mLeaveMessage = "";
	TextView mMessageNumText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArgs runs before setView, so the order field is already set if setting up the layout
		// reads it.
		getArgs();
		setView(R.layout.activity_order_cancel);
		getTextTitle().setText("取消订单");
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.btn_contact_driver).setOnClickListener(this);
		mDriverImg = (ImageView) findViewById(R.id.head_img);
		mDriverName = (TextView) findViewById(R.id.driver_name);
		mStar1 = (ImageView) findViewById(R.id.star1);
		mStar2 = (ImageView) findViewById(R.id.star2);
		mStar3 = (ImageView) findViewById(R.id.star3);
		mStar4 = (ImageView) findViewById(R.id.star4);
		mStar5 = (ImageView) findViewById(R.id.star5);
		mScore = (TextView) findViewById(R.id.driver_score);
		mBrandModel = (TextView) findViewById(R.id.brand_model);
		mPlateNum = (TextView) findViewById(R.id.car_no);
		mCall = (ImageView) findViewById(R.id.btn_contact_driver);
		mCancelReason = (FrameLayout) findViewById(R.id.ll_cancel_reason);

		if (order != null) {
			// A known avatar is loaded from its URL with "_sbox" appended. Otherwise the bundled
			// default picture is decoded and passed through Util.convertHeadPicture.
			if (order.getDriverAvatar() != null)
				Util.showImageBitmap(order.getDriverAvatar() + "_sbox",
						mDriverImg, null);
			else
				mDriverImg.setImageBitmap(Util.convertHeadPicture(NBSBitmapFactoryInstrumentation
						.decodeResource(getResources(),
								R.drawable.default_pic)));
			mDriverName.setText(order.getDriverName());
			mBrandModel.setText(order.getBrandName() + "-"
					+ order.getModelName());
			mPlateNum.setText(order.getPlateNumber());
			// The converted score drives both the star icons and the number shown beside them.
			showStar(Util.switchScore(order.getDriverStar()));
			mScore.setText(Util.switchScore(order.getDriverStar()) + "");
		}

		Button rightButton = getBtnRight();
		rightButton.setText(getResources().getString(
				R.string.order_cancel_submit));
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Options 1–4 map to fixed string resources, and option 5 takes the typed text. If
				// no button is checked, the reason stays empty and is still sent. Only option 5
				// with empty text is stopped with a prompt.
				int checkedId = radioGroup.getCheckedRadioButtonId();
				String reson = "";
				switch (checkedId) {
				case R.id.rb_cancel_reason1:
					reson = getResources().getString(
							R.string.order_cancel_reason1);
					break;
				case R.id.rb_cancel_reason2:
					reson = getResources().getString(
							R.string.order_cancel_reason2);
					break;
				case R.id.rb_cancel_reason3:
					reson = getResources().getString(
							R.string.order_cancel_reason3);
					break;
				case R.id.rb_cancel_reason4:
					reson = getResources().getString(
							R.string.order_cancel_reason4);
					break;
				case R.id.rb_cancel_reason5:
					reson = mCancelReasonEdit.getText().toString();
					break;
				default:
					break;
				}
				if (checkedId == R.id.rb_cancel_reason5 && TextUtils.isEmpty(reson)) {
					AppInfo.showToast(OrderCancelActivity.this, "请输入取消的原因");
				} else {
					// Longitude and latitude come from LocationManager as strings and are parsed
					// to doubles. On success the list-refresh broadcast goes out before RESULT_OK
					// is set and the screen finishes.
					reqCancelOrder(order.getId(), reson, Double.parseDouble(LocationManager.getLng()), Double.parseDouble(LocationManager.getLat()),
							     new ApiRequest.ApiRequestListener() {

								@Override
								public void onRequestSuccess(
										Object response) {
									send();
									AppInfo.showToast(getActivity(), "订单取消");
									setResult(Activity.RESULT_OK);
									finish();
								}

								@Override
								public void onRequestError(EDJError error) {
									showEDJErro(error);
								}
							});
				}
			}
		});

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Option 5 is checked before the change listener is attached, so this first check does not
		// run the visibility switch. The text panel keeps whatever visibility the layout gives it.
		radioGroup.check(R.id.rb_cancel_reason5);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The id is read back from the group rather than the checkedId parameter.
						// Options 1–4 hide the free-text panel and option 5 shows it.
						int checkedButtonId = group.getCheckedRadioButtonId();
						switch (checkedButtonId) {
						case R.id.rb_cancel_reason1:
						case R.id.rb_cancel_reason2:
						case R.id.rb_cancel_reason3:
						case R.id.rb_cancel_reason4:
							mCancelReason.setVisibility(View.GONE);
							break;

						case R.id.rb_cancel_reason5:
							mCancelReason.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
				});
		mReasonRadio1 = (RadioButton) findViewById(R.id.rb_cancel_reason1);
		mReasonRadio2 = (RadioButton) findViewById(R.id.rb_cancel_reason2);
		mReasonRadio3 = (RadioButton) findViewById(R.id.rb_cancel_reason3);
		mReasonRadio4 = (RadioButton) findViewById(R.id.rb_cancel_reason4);
		mReasonRadio5 = (RadioButton) findViewById(R.id.rb_cancel_reason5);

		mCancelReasonEdit = (EditText) findViewById(R.id.et_cancel_content_after_complete);
		mMessageNumText = (TextView) findViewById(R.id.tv_stastic);
		mCancelReasonEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

				// Cap the free-text reason at 30 characters
				mLeaveMessage = s.toString();
				// Pasting 35 characters cuts the text to its first 30. setText then fires this
				// callback again with 30 characters, which passes the check, so the cutting does
				// not repeat.
				if (mLeaveMessage.length() > 30) {
					mLeaveMessage = mLeaveMessage.substring(0, 30);
					mCancelReasonEdit.setText(mLeaveMessage);
				}
				// Moves the cursor to the end, because setText would otherwise reset it, and
				// updates the counter, for example "12/30".
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mLeaveMessage != null) {
							mCancelReasonEdit
									.setSelection(mLeaveMessage.length());
							mMessageNumText.setText(mLeaveMessage.length()
									+ "/30");
						} else {
							mMessageNumText.setText("0/30");
						}
					}
				});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Fills whole stars, then at most one half star, from the score. A score of 3.5 gives level 3:
	 * stars 1–3 are full, the loop ends with i = 3, and the 0.5 remainder makes star 4 half. A
	 * score of 5.0 fills all five, and i = 5 skips the half star. Stars not set keep the image
	 * from the layout.
	 */
	private void showStar(float star) {
		int star_level = (int) star;
		ImageView imageViewArray[] = new ImageView[] { mStar1, mStar2, mStar3,
				mStar4, mStar5 };
		int i;
		for (i = 0; i < star_level && i < 5; i++) {
			imageViewArray[i]
					.setImageResource(R.drawable.icon_others_smallyellowstar);
		}
		if (star - star_level > 0 && i < 5) {
			imageViewArray[i]
					.setImageResource(R.drawable.icon_others_smallhalfstar);
		}
	}

	/**
	 * Reads the order from the "order" Serializable extra. If it is absent, a toast is shown and
	 * finish is requested.
	 */
	private void getArgs() {
		order = (Order) getIntent().getSerializableExtra("order");
		if (order == null) {
			AppInfo.showToast(getActivity(), "没有传来订单");
			finish();
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// The contact button passes the driver's name and phone from the order to Util.callPhone.
		case R.id.btn_contact_driver:
			Util.callPhone(getActivity(), order.getDriverName(),
					order.getDriverPhone());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the cancel request from RequestFactory and wraps the caller's listener. The waiting
	 * indicator is hidden on both success and error before the callback, which may be null, is
	 * forwarded. The indicator is shown just before the request is queued on the network manager.
	 */
	protected void reqCancelOrder(Long orderId, String reson, Double longitude,
			Double latitude, final ApiRequest.ApiRequestListener listener) {
		ApiJsonRequest apiRequest = RequestFactory.order
				.creatCancelOrderRequest(orderId, reson, longitude, latitude);
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {
			@Override
			public void onRequestSuccess(Object response) {
				hideWaiting();
				if (listener != null)
					listener.onRequestSuccess(response);
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				if (listener != null)
					listener.onRequestError(error);
			}
		});
		showWaiting();
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(
				apiRequest);
	}

	/**
	 * Sends the refresh action through the app instance. Only receivers holding
	 * AppConstant.BROADCAST_PERMISSION get it.
	 */
	void send() {
		EDJApp.getInstance().sendBroadcast(
				new Intent("reint_list_createorder_state"), AppConstant.BROADCAST_PERMISSION);
	}

}
