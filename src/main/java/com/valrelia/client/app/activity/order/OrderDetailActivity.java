/*
 * Shows one past trip: the driver, fare, distance and cancellation state come at once from the
 * summary order passed in the intent, and the full order is fetched from the server on every
 * resume. That fetched order fills in the addresses, payment state, car details and ride times. It
 * also decides whether the evaluate button or the comment-detail link is shown. Comment labels are
 * fetched once at creation and held in a shared list, which both click handlers pass to the next
 * screen along with the fetched order.
 */
package com.valrelia.client.app.activity.order;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.CustomerAppProxy;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.EvaluateDetailActivity;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.activity.comment.CommentDriverActivity;
import com.valrelia.client.app.beans.array.CommentLabelList;
import com.valrelia.client.app.beans.comment.CommentLabel;
import com.valrelia.client.app.beans.order.HistoryOrder;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.TimeUtil;
import com.valrelia.client.app.utils.Util;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.ArrayList;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * Summary order passed by the caller under "historyOrder". Its status alone decides whether
	 * the trip is shown as cancelled.
	 */
	private HistoryOrder mHistoryOrder = null;
	private View mOrderSuccess;
	private View mOrderFail;
	private ImageView mHeadImg;
	private TextView mDriverName;
	private TextView mScore;
	private ImageView mStar1, mStar2, mStar3, mStar4, mStar5;
	private TextView mMiles;
	private TextView mCostNum;
	private TextView mBeginStation;
	private TextView mEndStation;
	private TextView mPayType;
	private ImageView mFailImg;
	private TextView mFailReason;
	private TextView mFailDesc;
	private TextView mEvaluate;

	private TextView tv_carName;
	private TextView tv_carNo;
	private TextView tv_takeRoute;
	private TextView tv_getup;
	private TextView tv_getdown;
	/**
	 * Stays null until the first successful fetch in onResume, and is replaced by each later
	 * fetch.
	 */
	private Order mCurrentOrder = null;
	private TextView tv_comment_detail;
	/**
	 * Starts empty, so the click handlers pass a non-null list even if the label request has not
	 * answered or has failed.
	 */
	private ArrayList<CommentLabel> labels = new ArrayList<CommentLabel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before the view setup, because initView calls reHistoryOrder, which
		// dereferences this field.
		mHistoryOrder = (HistoryOrder) getIntent().getSerializableExtra(
				"historyOrder");
		setView(R.layout.order_detail_layout);
		setTopTopic(getResources().getString(R.string.order_detail));

		// Requested only once per creation, unlike the order, which is refetched on every resume.
		reqGetCommentLabels();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so after returning from another screen the payment text and
		// buttons are recomputed from fresh server data.
		showWaiting();
		ApiObjectRequest<Order> apiRequest = RequestFactory.order
				.creatGetPassengerOrderRequest(mHistoryOrder.getId());
		apiRequest.setListener(new ApiRequest.ApiRequestListener<Order>() {
			@Override
			public void onRequestSuccess(Order response) {
				hideWaiting();
				if (response != null) {
					mCurrentOrder = response;

					mBeginStation.setText(response.getAboardAddress());
					mEndStation.setText(response.getArrivedAddress());
					boolean online = response.getIsOnlinePaid();
					boolean isOffline = response.getIsOfflinePaid();
					// If both flags are true, the cash text wins because it is set last.
					if (online || isOffline) {
						if (online) {
							mPayType.setText("已线上");
						}
						if (isOffline) {
							mPayType.setText("已现金");
						}
					} else {
						mPayType.setText("等待");
					}

					boolean isNeedCommend = !mCurrentOrder.getIsCommented()
							&& !mCurrentOrder.getIsCancelled();

					// Same as isNeedCommend && (online || isOffline): the order is paid, not yet
					// commented and not cancelled, so the evaluate button replaces the detail
					// link.
					if ((isNeedCommend && online) || (isNeedCommend && isOffline)) { //已付款，并且未评价，未取消
						mEvaluate.setVisibility(View.VISIBLE);
						tv_comment_detail.setVisibility(View.GONE);
					} else if (isOrderValid()) {
						mEvaluate.setVisibility(View.GONE);
						// 已评价
						if (mCurrentOrder.getIsCommented()
								&& !mCurrentOrder.getIsCancelled()) {
							tv_comment_detail.setVisibility(View.VISIBLE);
						} 
						// 未评价或已取消
						else {
							tv_comment_detail.setVisibility(View.GONE);
						}
					}
					else {
						mEvaluate.setVisibility(View.GONE);
						tv_comment_detail.setVisibility(View.GONE);
					}

					// Car, route, times and score are filled only after a non-null response has
					// set mCurrentOrder, which reInitText dereferences.
					reInitText();
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(apiRequest);
	}

	@Override
	protected void initView() {
		super.initView();
		mHeadImg = (ImageView) findViewById(R.id.car_img);
		mDriverName = (TextView) findViewById(R.id.driver_name);
		mStar1 = (ImageView) findViewById(R.id.star1);
		mStar2 = (ImageView) findViewById(R.id.star2);
		mStar3 = (ImageView) findViewById(R.id.star3);
		mStar4 = (ImageView) findViewById(R.id.star4);
		mStar5 = (ImageView) findViewById(R.id.star5);
		mScore = (TextView) findViewById(R.id.driver_score);

		mOrderSuccess = findViewById(R.id.order_success);
		// Default state until reHistoryOrder below picks the success or failure panel.
		mOrderSuccess.setVisibility(View.GONE);
		mOrderFail = findViewById(R.id.order_fail);
		mOrderFail.setVisibility(View.VISIBLE);

		mMiles = (TextView) findViewById(R.id.ride_miles_num);
		mCostNum = (TextView) findViewById(R.id.order_cost_num);
		mBeginStation = (TextView) findViewById(R.id.start_station);
		mEndStation = (TextView) findViewById(R.id.end_station);
		mPayType = (TextView) findViewById(R.id.type);

		mFailImg = (ImageView) findViewById(R.id.fail_img);
		mFailReason = (TextView) findViewById(R.id.order_cancelled);
		mFailDesc = (TextView) findViewById(R.id.cancel_reason);
		mEvaluate = (TextView) findViewById(R.id.give_evaluate);
		this.tv_comment_detail = (TextView) this
				.findViewById(R.id.tv_comment_detail);

		// Stays hidden until the fetch in onResume decides whether evaluation is allowed.
		mEvaluate.setVisibility(View.GONE);
		mEvaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taps before the first fetch succeeds do nothing.
				if (mCurrentOrder != null) {
					if (!mCurrentOrder.getIsCommented()) {
						Intent intent = new Intent(OrderDetailActivity.this,
								CommentDriverActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("currentOrder", mCurrentOrder);
						intent.putExtras(bundle);
						intent.putParcelableArrayListExtra("labelsCache",
								labels);
						startActivity(intent);
					} else {
						AppInfo.showToast(getActivity(),
								"已评价过，无须再评价");
					}

				}
			}
		});

		tv_comment_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						EvaluateDetailActivity.class);
				intent.putParcelableArrayListExtra("labelsCache", labels);
				Bundle bundel = new Bundle();
				bundel.putSerializable("order", mCurrentOrder);
				intent.putExtras(bundel);
				startActivity(intent);
			}
		});

		Typeface tf = AppInfo.getTypeface(OrderDetailActivity.this);
		mCostNum.setTypeface(tf);

		// init must bind the car and time views before reInitText writes to them. reHistoryOrder
		// fills the summary fields straight away, without waiting for the network.
		init();
		reHistoryOrder();
	}

	/**
	 * Returns true when there is no summary order. It returns false only for the seven
	 * cancellation statuses below, the same set the switch in reHistoryOrder explains.
	 */
	private boolean isOrderValid() {

		if (mHistoryOrder == null) {
			return true;
		}

		// 11-16, 31: 订单已取消
		if (mHistoryOrder.getStatus() == Order.eOrderStatusCustomerCancelWhenMathType || mHistoryOrder.getStatus() == Order.eOrderStatusCustomerCancelWhenGrabingType
				|| mHistoryOrder.getStatus() == Order.eOrderStatusCustomerCancelWhenWaitingInCar
				|| mHistoryOrder.getStatus() == Order.eOrderStatusDriverCancelWhenWaitingInCar
				|| mHistoryOrder.getStatus() == Order.eOrderStatusWaitingInCarOverTimer
				|| mHistoryOrder.getStatus() == Order.eOrderStatusDriverCancelAfterOffLine
				|| mHistoryOrder.getStatus() == Order.eOrderStatusServiceConfirmInvalidType) {
			return false;
		}
		return true;
	}

	/**
	 * Fills whole stars, then one half star if there is a fraction. For 3.5: star_level is 3,
	 * stars 0 to 2 turn yellow, i ends at 3 and star 3 turns half. For 5.0, i ends at 5, so there
	 * is no half star, and values above 5 are capped at five stars.
	 */
	private void showStar(float star) {
		int star_level = (int) star;
		ImageView[] imageViewArray = { mStar1, mStar2, mStar3, mStar4, mStar5 };
		int i = 0;
		for (i = 0; i < star_level && i < 5; i++) {
			imageViewArray[i]
					.setImageResource(R.drawable.icon_others_smallyellowstar);
		}
		// The i < 5 check keeps the half star inside the array when star_level is already 5 or
		// more.
		if ((star - star_level) > 0.0) {
			if (i < 5) {
				imageViewArray[i]
						.setImageResource(R.drawable.icon_others_smallhalfstar);
			}

		}
	}

	private void init() {
		tv_carName = (TextView) findViewById(R.id.tv_carName);
		tv_carNo = (TextView) findViewById(R.id.tv_carNo);
		tv_takeRoute = (TextView) findViewById(R.id.tv_takeRoute);
		tv_getdown = (TextView) findViewById(R.id.tv_getdown);
		tv_getup = (TextView) findViewById(R.id.tv_getup);
	}

	private void reInitText() {
		tv_carName.setText(mCurrentOrder.getBrandName() + "-"
				+ mCurrentOrder.getModelName());
		tv_carNo.setText(mCurrentOrder.getPlateNumber());
		String route = getString(R.string.ride_fromto,
				mCurrentOrder.getBstationName(),
				mCurrentOrder.getEstationName());
		tv_takeRoute.setText(route);
		// 上下车时间
		String aboardTime = TimeUtil.convertToPointHM(mCurrentOrder
				.getAboardTime());
		String arrivedTime = TimeUtil.convertToPointHM(mCurrentOrder
				.getArrivedTime());
		tv_getup.setText(aboardTime);
		tv_getdown.setText(arrivedTime);
		// Overwrites the score set earlier from the summary order with the fetched order's driver
		// star.
		mScore.setText(Util.switchScore(mCurrentOrder.getDriverStar()) + "分");
	}

	private void reHistoryOrder() {
		if (mHistoryOrder.getDriverAvatar() != null) {
			Util.showImageBitmap(mHistoryOrder.getDriverAvatar() + "_sbox",
					mHeadImg, null);
		} else {
			mHeadImg.setImageBitmap(Util.convertHeadPicture(NBSBitmapFactoryInstrumentation
					.decodeResource(getResources(), R.drawable.default_pic)));
		}
		mDriverName.setText(mHistoryOrder.getDriverName());
		showStar(Util.switchScore(mHistoryOrder.getDriverStar()));
		mScore.setText(Util.switchScore(mHistoryOrder.getDriverStar()) + "分");

		// Distances below 1 show "<1". Otherwise the value is rounded, so 2.4 shows 2 and 2.5
		// shows 3.
		if (mHistoryOrder.getRidingDistance() < 1) { // <1时的特殊处理
			mMiles.setText(getString(R.string.ride_miles_num, "<1"));
		} else {
			mMiles.setText(getString(R.string.ride_miles_num, ""
					+ Math.round(mHistoryOrder.getRidingDistance())));
		}
		mCostNum.setText("" + Math.round(mHistoryOrder.getActualAmount()));

		// Only valid orders show the success panel. Cancelled ones show the cancel icon and a
		// reason, and both comment entries are hidden.
		if (isOrderValid()) {
			mOrderFail.setVisibility(View.GONE);
			mOrderSuccess.setVisibility(View.VISIBLE);

			if (mHistoryOrder.getRidingDistance() < 1) { // <1时的特殊处理
				mMiles.setText(getString(R.string.ride_miles_num, "<1"));
			} else {
				mMiles.setText(getString(R.string.ride_miles_num, ""
						+ Math.round(mHistoryOrder.getRidingDistance())));
			}
			mCostNum.setText("" + Math.round(mHistoryOrder.getActualAmount()));
		} else {
			mOrderFail.setVisibility(View.VISIBLE);
			mOrderSuccess.setVisibility(View.GONE);
			mEvaluate.setVisibility(View.GONE);
			tv_comment_detail.setVisibility(View.GONE);
			mFailImg.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_others_cancel));
			mFailReason.setText("订单已取消");
			// Any status reaching here is one of the seven cancellation statuses from
			// isOrderValid, so each case sets a reason text.
			switch (mHistoryOrder.getStatus()) {
			case Order.eOrderStatusCustomerCancelWhenMathType:
			case Order.eOrderStatusCustomerCancelWhenGrabingType:
			case Order.eOrderStatusCustomerCancelWhenWaitingInCar:
			case Order.eOrderStatusDriverCancelWhenWaitingInCar:
				// Uses the server's cancel reason when there is one, otherwise the generic
				// passenger-cancel text.
				if (!TextUtils.isEmpty(mHistoryOrder.getCancelledReason())) {
					mFailDesc.setText("取消原因：" + mHistoryOrder.getCancelledReason());
				} else {
					mFailDesc.setText("取消原因：乘客取消了该订单");
				}
				break;
			case Order.eOrderStatusWaitingInCarOverTimer:
				mFailDesc.setText("取消原因：由于您30分钟未上车，系统已自动取消该订单");
				break;
			case Order.eOrderStatusDriverCancelAfterOffLine:
				mFailDesc.setText("取消原因：由于司机异常情况，系统已自动取消该订单");
				break;
			case Order.eOrderStatusServiceConfirmInvalidType:
				mFailDesc.setText("取消原因：客服处理");
				break;
			}
		}
	}

	// ------------------------------查询评价标签-----------------------------
	private void reqGetCommentLabels() {
		ApiObjectRequest<CommentLabelList> request = RequestFactory.comment
				.createGetCommentLabelRequest();
		request.setListener(new ApiRequest.ApiRequestListener<CommentLabelList>() {

			@Override
			public void onRequestSuccess(CommentLabelList result) {
				// Replaces the empty default list. The cast requires labelList to be an ArrayList
				// at runtime.
				labels = (ArrayList<CommentLabel>) result.labelList;
			}

			// On failure the label list stays as it was, so the next screens receive an empty
			// list.
			@Override
			public void onRequestError(EDJError error) {
			}
		});
		CustomerAppProxy.getProxy().getNetworkManager()
				.enqueueRequest(request);
	}
}
