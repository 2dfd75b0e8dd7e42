/*
 * Keeps the device push token in memory and in a private SharedPreferences file, and registers it
 * with the backend. instance() creates the singleton lazily without locking. setDeviceToken stores
 * non-empty tokens in memory. uploadToken sends the token only when it differs from the cached one
 * and a customer is logged in. A successful response caches the token and marks the state Binded,
 * which isEnable requires. clearDeviceToken removes the cached token and resets the state, so the
 * next uploadToken sends the token again.
 */
package com.valrelia.client.app.receiver.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.FileUtils;
import com.valrelia.client.app.utils.Logger;
import com.valrelia.client.app.utils.actions.Action1;

import org.json.JSONObject;

public class PushManager {
	public static final int PUSH_CHANNEL_GETUI = 2;
	public static final int PUSH_CHANNEL_GOPUSH = 3;
	private enum PushTokenState {
		PushTokenStateWaitingUpload,
		PushTokenStateUploaded,
		PushTokenStateUnBinded,
		PushTokenStateBinded
	};
	
	private static final String PUSH_TOKEND_CACHE_PREFERENCE_NAME = "push_manager_cache";
	private static final String PUSH_TOKEN_CACHED_KEY = "push_token_cached_key";
	private static final String PUSH_TOKEN_STATE_CACHED_KEY = "push_token_state_cached_key";
	
	private String deviceToken = null;
	/**
	 * Held only in this object; this class sets it to WaitingUpload at start and on clear, and to
	 * Binded after a successful upload.
	 */
	private PushTokenState tokenState = PushTokenState.PushTokenStateWaitingUpload;

	private static PushManager instance = null;

	public static PushManager instance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public boolean isEnable() {
		return !TextUtils.isEmpty(deviceToken) && (tokenState == PushTokenState.PushTokenStateBinded);
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		FileUtils.writeToLocationFile("setNewtoken = " + deviceToken, "Token");
		// A null or empty token is logged and ignored, so the previous token stays in memory.
		if (TextUtils.isEmpty(deviceToken)) {
			FileUtils.writeToLocationFile("token = null", "Token");
		} else {
			this.deviceToken = deviceToken;
		}
	}

	public void saveDeviceToken(String token) {
		SharedPreferences sp = getSp();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PUSH_TOKEN_CACHED_KEY, token);
		editor.commit();
	}
	
	public void loadDeviceToken() {
		SharedPreferences sp = getSp();
		// The default "" means no cached token, which loadDeviceToken leaves untouched.
		String deviceToken = sp.getString(PUSH_TOKEN_CACHED_KEY, "");
		if (!TextUtils.isEmpty(deviceToken)) {
			this.deviceToken = deviceToken;
		}
	}
	
	public void clearDeviceToken() {
		SharedPreferences sp = getSp();
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(PUSH_TOKEN_CACHED_KEY);
		editor.commit();
		tokenState = PushTokenState.PushTokenStateWaitingUpload;
	}

	private SharedPreferences getSp() {
		return EDJApp.getInstance().getSharedPreferences(PUSH_TOKEND_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public void uploadToken() {
		SharedPreferences sp = getSp();
		// Within this class the cache is written only after a successful upload, so this is the
		// last token the backend accepted.
		String oldToken = sp.getString(PUSH_TOKEN_CACHED_KEY, "");		
		// 如果有token 而且与已上传成功的不同，需要上传一次
		if (!TextUtils.isEmpty(deviceToken) && !TextUtils.equals(deviceToken,oldToken) && CustomerManager.instance().isCustomerLogin()) {
			
			Logger.d("PUSH upreport");
			uploadGeTuiToken(this.deviceToken, new Action1<Integer>() {

				@Override
				public void run(Integer item) {
					// The callback gets 1 only from onRequestSuccess, so this branch marks a
					// confirmed upload.
					if (item == 1) {						
						FileUtils.writeToLocationFile("个推token上传成功","Token");
						PushManager.this.saveDeviceToken(deviceToken);
						tokenState = PushTokenState.PushTokenStateBinded;
						Logger.d("PUSH isUpOk");
					}
				}
			});
		}
	}
	
	
	private void uploadGeTuiToken( String clientId, final Action1<Integer> callback) {
		// Reports the token on channel PUSH_CHANNEL_GETUI (2).
		ApiJsonRequest apiRequest = RequestFactory.system.creatReportTokenRequest(clientId,PUSH_CHANNEL_GETUI);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

			@Override
			public void onRequestSuccess(JSONObject response) {
				callback.run(1);
			}

			// On failure nothing is cached, so the next uploadToken call tries again.
			@Override
			public void onRequestError(EDJError error) {
			}
		});
		// The request runs asynchronously; the callback fires later, after uploadToken has
		// returned.
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
}
