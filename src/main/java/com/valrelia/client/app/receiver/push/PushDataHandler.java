/*
 * Turns a parsed push status into app-side effects. These are permission-guarded broadcasts to
 * in-app listeners, a system notification that opens OrderNotificationActivity and, for some
 * types, a toast. One shared instance is created by initialize(context) and keeps that context;
 * getInstance returns null until then. handle maps the numeric status to a PushStatusType and
 * picks a path. handleNormalMessage adds a toast to normalMessage, which broadcasts an
 * order-status change and posts a notification. notifyRouteChanged broadcasts a route-status
 * change and posts a notification. Each notification wakes the screen and releases the wake lock 5
 * seconds later.
 */
package com.valrelia.client.app.receiver.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.receiver.push.activity.OrderNotificationActivity;
import com.valrelia.client.app.utils.Logger;
import com.valrelia.client.app.utils.NotificationUtils;
import com.valrelia.client.app.utils.WakeLookUtil;

public class PushDataHandler {
	private static PushDataHandler instance = null;
	private Context context;

	public PushDataHandler(Context context) { 
		this.context = context;
	}

	public static void initialize(Context context) {
		instance = new PushDataHandler(context);
	}

	public static PushDataHandler getInstance() {
		return instance;
	}

	public void handle(PushOrderStatus notify) {
		// The type lookup runs before the login check, so it happens for every status.
		PushStatusType type = PushStatusType.valueOf(notify.status);
		if (!CustomerManager.instance().isCustomerLogin()) {
			Logger.d("user not login, ignore notify");
		} else {
			// 根据类型广播不同的事情出去
			switch (type) {
			case NorMalMessagePush:
				handleNormalMessage(notify);
				break;
			// Sends an extra notice broadcast with no extras before the usual toast, broadcast and
			// notification.
			case PromotionPush: // 优惠券优惠码
			{
				Intent intent = new Intent();
				intent.setAction("com.valrelia.client.app.BROADCAST_ACTION_NOTICE");
				EDJApp.getInstance().sendBroadcast(intent, AppConstant.BROADCAST_PERMISSION);
				handleNormalMessage(notify);
			}
				break;
			case BindCouponPush:
				handleNormalMessage(notify);
				break;
			case MessagePush:
				normalMessage(notify);
				break;
			case NoDriverGrabingPush:
				normalMessage(notify);
				break;
			case DriverAcceptPush:
				handleNormalMessage(notify);
				 
				break;
			case DriverRejectPush:		
				notifyRouteChanged(notify);
				break;		
			case DriverAcceptTimeout:
				notifyRouteChanged(notify);
				break;
			case DriverCancelBeforeAbordPush: // 司机在接驾前取消订单
				handleNormalMessage(notify);
				break;
			case DriverConfirmArrivePush: // 多行程 司机确认到达,准备出发
				handleNormalMessage(notify);
				break;
			case DriverOfflineTimeOut:
				handlePassengerOrderMessage(notify);				
				break;			 
			}
		}

	}
	private void notifyRouteChanged(PushOrderStatus notify) {
		sendBroadcast("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ROUTE_STATUS_CHANGED", notify);
		checkAndShowNotification(notify);
	}
	private void handleNormalMessage(PushOrderStatus notify) {
		showTipState(notify.content);
		normalMessage(notify);
	}

	private void normalMessage(PushOrderStatus notify) {
		sendBroadcast("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ORDER_STATUS_CHANGED", notify);
		checkAndShowNotification(notify);
	}

	private void handlePassengerOrderMessage(PushOrderStatus notify) {
		// Here the notification is posted before the order-status broadcast, the reverse of
		// normalMessage.
		if(notify.status == PushStatusType.DriverOfflineTimeOut.getValue()) {
			checkAndShowNotification(notify);
			sendBroadcast("com.valrelia.client.app.BROADCAST_ACTION_PUSH_ORDER_STATUS_CHANGED", notify);
		}
	}
	
	private void checkAndShowNotification(PushOrderStatus notify) {
		// notification点击后，跳转到相应的地方
		// status为0是普通消息
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String tickerText = context.getResources().getString(R.string.app_name);
		Notification notification = new Notification(
				R.drawable.small_icon,
				tickerText, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 指示设备指示灯亮起(如果硬件支持)
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_LIGHTS; // 音效 默认使用系统的通知音效
		// The custom view shows the push content, while the ticker shows the app name.
		notification.contentView = NotificationUtils.createMsgNotificationView(context, notify.content);

		Intent intent = new Intent(EDJApp.getInstance().getApplicationContext(), OrderNotificationActivity.class);
		intent.putExtra("status", notify.status);
		if (notify.orderId != null) {
			intent.putExtra("orderId", notify.orderId);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String tag = notify.orderId;
		// Notification id and PendingIntent request code are both timestamp mod 1000000. For
		// example, 1234567 gives 234567, and a missing timestamp gives 0. Pushes with equal ids
		// share a PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras with the newest
		// status and orderId.
		int id = (int) (notify.timestamp % 1000000);
		PushStatusType.valueOf(notify.status);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		manager.cancel(id);
		// A later notify with the same orderId tag and id replaces this notification in place.
		manager.notify(tag, id, notification);

		WakeLookUtil.wakeUpScreen(context);
		// Releases the wake lock after 5000 ms on the app's main handler, using the context held
		// by this instance.
		EDJApp.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				WakeLookUtil.releaseWakeLock(context);
			}
		}, 5000);
	}

	private void showTipState(String msg) {
		AppInfo.showToast(context, msg);;
	}

	/**
	 * Listeners read the status from the "push_message" extra and must hold
	 * AppConstant.BROADCAST_PERMISSION to receive it.
	 */
	private void sendBroadcast(String action, PushOrderStatus pushOrderStatus) {
		Intent intent = new Intent(action);
		intent.putExtra("push_message", pushOrderStatus);
		context.sendBroadcast(intent, AppConstant.BROADCAST_PERMISSION);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		context = null;
	}

}
