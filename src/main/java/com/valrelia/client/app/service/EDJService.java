/*
 * Handles queued intents one at a time on a background worker thread and ignores any intent
 * without an action. Any action string that begins with the upgrade-manager prefix goes to the
 * shared UpgradeManager, which onCreate fetches. Toasts are posted through a handler bound to the
 * thread that built the service.
 */
package com.valrelia.client.app.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.valrelia.client.app.manager.UpgradeManager;

/**
 * 后台服务处理类
 *      
 */
public class EDJService extends IntentService {

	/** 保存通话记录 **/
	public static final String ACTION_SAVE_CALL_LOG = "cn.edaijia.android.ACTION_SAVE_CALL_LOG";

	/** 初始化数据存储 **/
	public static final String ACTION_INIT_DATA_STORAGE = "cn.edaijia.android.ACTION_INIT_DATA_STORAGE";

	/** 上传通话记录 **/
	public static final String ACTION_UPLOAD_CALL_LOG = "cn.edaijia.android.ACTION_UPLOAD_CALL_LOG";
	
	/** 获取服务端新的splash **/
	public static final String ACTION_UPDATE_APP_SPLASH = "cn.edaijia.android.ACTION_UPDATE_APP_SPLASH";
	/**
	 * 提示消息
	 */
	private static final int MSG_SHOW_INFO = 1;

	/**
	 * 点短信消息，刷新短信界面认证码
	 */
	public static Handler refresh_sms_handler;
	
	UpgradeManager upgradeManager;

	private boolean cancelUpdate = false;
	
	public EDJService() {
		super("EDJService");
		// With redelivery on, if the process is killed before onHandleIntent returns, the system
		// restarts the service and delivers the last intent again.
		setIntentRedelivery(true); // 重传Intent.
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, because onHandleIntent uses it with no null
		// check.
		upgradeManager = UpgradeManager.getInstance(getApplicationContext());

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}

		String gotAction = intent.getAction();
		if (ACTION_UPLOAD_CALL_LOG.equals(gotAction)) {
			
		} else if (ACTION_SAVE_CALL_LOG.equals(gotAction)) {
			
		} else if (ACTION_INIT_DATA_STORAGE.equals(gotAction)) {
			
		} 
		
		// This test runs on its own, apart from the chain above, and checks a prefix rather than
		// the whole string. So every action that starts with this text reaches the upgrade
		// manager.
		if (gotAction.startsWith("cn.edaijia.android.UpgradeManager")) {
			upgradeManager.onHandleIntent(intent);
		}

	}

	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}

			switch (msg.what) {
			case MSG_SHOW_INFO:
				// msg.obj must be non-null for MSG_SHOW_INFO; its toString() gives the toast text.
				Toast.makeText(EDJService.this,msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
}
