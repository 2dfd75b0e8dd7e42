/*
 * Handles a tap on an order push notification and never stays on screen: both branches end in
 * finish(). When the customer is logged in, it reads the "status" extra as a PushStatusType. For
 * any of the listed order statuses it opens MainFragmentActivity, but only when the inherited
 * isNewApp flag is set. When no one is logged in, it closes without reading the intent.
 */
package com.valrelia.client.app.receiver.push.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.receiver.push.PushStatusType;
import com.valrelia.client.app.utils.BackgroundUtils;

public class OrderNotificationActivity extends PushBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Account setup runs before the login check below, so a logged-in customer is initialised
		// even when the status matches no case.
		if (isNewApp && CustomerManager.instance().isCustomerLogin()) {
			// 注册client相关信息
			CustomerManager.instance().initCustomerDriverAccount();
		}

		if (!CustomerManager.instance().isCustomerLogin()) {
			finish();
		} else {
			Intent intent = getIntent();
			
			// A missing extra falls back to Unknown, which no case handles, so the activity just
			// finishes.
			PushStatusType pushType = PushStatusType.valueOf(intent.getIntExtra("status", PushStatusType.Unknown.getValue()));
			
			switch (pushType) {
			case NoDriverGrabingPush: // 户主下单无司机
			case DriverAcceptPush: // 司机接单
			case DriverRejectPush:// 司机拒接
			case DriverAcceptTimeout:// 下单后无司机接单流程
			case DriverCancelBeforeAbordPush:// 司机未到接乘客前取消订单
			case DriverConfirmArrivePush:// 司机到达，请确认离开当前位置
			case DriverOfflineTimeOut:// 司机下线
				handPassengerOrder(intent);
				break;
			}

			finish();
		}
		
	}

	private void handBindCouponPush(Intent intent) {
		if (!BackgroundUtils.couponActivityOnForeground()) {
			
		}
		
	}

	/**
	 * When isNewApp is false nothing is started and the intent is ignored.
	 */
	private void handPassengerOrder(Intent intent) {
		if (isNewApp) {
			startActivity(new Intent(this, MainFragmentActivity.class));
		}
	}
	
}
