/*
 * Keeps the push provider's device token and its binding state in step with the customer's login.
 * The token and a DeviceState are restored from the "push_cache" preferences when the manager is
 * constructed, and each is written back whenever it changes. updateTokenState compares token,
 * login and state, and asks the binder to upload or unbind. The binder's callbacks then move the
 * state to Uploaded, Binded or Unbinded. Login and logout events trigger an upload or an unbind
 * directly, and every request first cancels whatever the binder is still processing.
 */
package com.valrelia.client.app.common.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valrelia.client.app.common.account.AccountManagerListener;
import com.valrelia.client.app.common.account.IAccount;
import com.valrelia.client.app.manager.CustomerManager;

/**
 * 通知消息管理基类
 */
public abstract class AbstractPushMessageManager implements IPushMessageManager {

    private static final String TAG = "PushMessageManager";
    private static final String PUSH_CACHE_PREFERENCE_NAME = "push_cache";
    private static final String PUSH_CACHE_KEY_DEVICE_ID = "device_id";
    private static final String PUSH_CACHE_KEY_STATE = "state";

    /**
     * Null until a token is cached or set; every binder request is guarded by a null check on it,
     * so nothing is sent while it is null.
     */
    private String mDeviceId;
    /**
     * init overwrites this from the cache, whose default is also WaitingUpload.
     */
    private DeviceState mDeviceState = DeviceState.WaitingUpload;
    private Context mContext;

    public AbstractPushMessageManager(Context context) {
        mContext = context;
        // init runs inside this constructor, so getDeviceTokenBinder() and onInit() are called
        // before subclass field initializers and constructor bodies have run; they must not rely
        // on subclass state set there.
        init();
    }

    /**
     * 设置Push提供商提供的Device token
     * 
     * @param deviceToken
     */
    public void setDeviceToken(String deviceToken) {
        Log.d(TAG, "setDeviceToken:" + deviceToken);
        // Comparison ignores case, so a token differing only in case counts as unchanged and
        // triggers nothing. A null token over an existing one passes this test, because
        // equalsIgnoreCase(null) is false, and is stored; updateTokenState then does nothing.
        if (mDeviceId == null || !mDeviceId.equalsIgnoreCase(deviceToken)) {
            mDeviceId = deviceToken;
            // Resetting before updateTokenState lets a new token qualify in both branches: logged
            // in it is not Binded, and logged out it is WaitingUpload. For example, with state
            // Binded, logged out and a new token, skipping the reset would unbind the new token
            // instead of uploading it.
            setDeviceState(DeviceState.WaitingUpload);
            cacheDeviceId(deviceToken);
            updateTokenState();
        }
    }

    @Override
    public String getDeviceToken() {
        return mDeviceId;
    }

    public DeviceState getDeviceState() {
        return mDeviceState;
    }

    public void setDeviceState(DeviceState deviceState) {
        if (mDeviceState != deviceState) {
            mDeviceState = deviceState;
            cacheDeviceState();
        }
    }

    private void init() {
        // The listener is attached only here, so state changes arrive only from callbacks of the
        // binder object returned at this moment.
        getDeviceTokenBinder().setListener(new PushDeviceTokenBinderListenerImpl());
        CustomerManager.instance().addListener(new AccountManagerListenerImpl());
        this.mDeviceId = loadCachedDeviceId();
        this.mDeviceState = loadCachedDeviceState();
        Log.d(TAG, "init,deviceId:" + mDeviceId + ",state:" + mDeviceState);
        // onInit runs after the cached token and state are restored, so subclasses see them, and
        // before the first reconcile.
        onInit();
        // With no cached token there is nothing to upload, so reconciling waits for
        // setDeviceToken.
        if (mDeviceId != null) {
            updateTokenState();
        }
    }

    /**
     * Only three combinations send a request. Logged in and Binded, or logged out and Uploaded or
     * Unbinded, leave the binder idle. The third branch uploads while logged out, and the upload
     * callback then records that as Uploaded rather than Binded.
     */
    private void updateTokenState() {
        Log.d(TAG, "updateTokenState");
        boolean isAccountLogin = CustomerManager.instance().isCustomerLogin();
        if ((getDeviceToken() != null) && isAccountLogin && (getDeviceState() != DeviceState.Binded)) {
            Log.d(TAG, "uploadDeviceToken");
            // 账户已经登录，但是没有绑定，需要绑定
            getDeviceTokenBinder().cancelProcess();
            getDeviceTokenBinder().uploadDeviceToken(getDeviceToken());
        } else if ((getDeviceToken() != null) && (!isAccountLogin) && (getDeviceState() == DeviceState.Binded)) {
            Log.d(TAG, "unbindDeviceToken");
            // 账户未登录，并且已经绑定，需要取消绑定
            getDeviceTokenBinder().cancelProcess();
            getDeviceTokenBinder().unbindDeviceToken(getDeviceToken());
        } else if ((getDeviceToken() != null) && (!isAccountLogin) && (getDeviceState() == DeviceState.WaitingUpload)) {
            Log.d(TAG, "uploadDeviceToken");
            // 账户未登录，需要上传device token
            getDeviceTokenBinder().cancelProcess();
            getDeviceTokenBinder().uploadDeviceToken(getDeviceToken());
        }
    }

    private void cacheDeviceId(String deviceId) {
        SharedPreferences sp = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread. A null id removes the key, so a
        // later load returns null.
        sp.edit().putString(PUSH_CACHE_KEY_DEVICE_ID, deviceId).commit();
    }

    private String loadCachedDeviceId() {
        SharedPreferences sp = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(PUSH_CACHE_KEY_DEVICE_ID, null);
    }

    private void cacheDeviceState() {
        SharedPreferences sp = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Persists the numeric value, not the name, so the numbers in DeviceState must stay stable
        // for cached state to load correctly.
        sp.edit().putInt(PUSH_CACHE_KEY_STATE, this.mDeviceState.getValue()).commit();
    }

    private DeviceState loadCachedDeviceState() {
        SharedPreferences sp = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A missing key defaults to value 0, so a first launch starts as WaitingUpload.
        int value = sp.getInt(PUSH_CACHE_KEY_STATE, DeviceState.WaitingUpload.getValue());
        return DeviceState.valueOf(value);
    }

    @Override
    public abstract IPushDeviceTokenBinder getDeviceTokenBinder();

    @Override
    public abstract IPushMessageHandler getPushMessageHandler();

    protected abstract void onInit();

    private class PushDeviceTokenBinderListenerImpl implements PushDeviceTokenBinderListener {

        @Override
        public void onUploadDeviceTokenSuccess() {
            // Login is checked when the callback arrives, not when the upload started: an upload
            // begun while logged out ends as Binded if the customer logged in meanwhile.
            if (CustomerManager.instance().isCustomerLogin()) {
                Log.d(TAG, "onUploadDeviceTokenSuccess,binded");
                setDeviceState(DeviceState.Binded);
            } else {
                Log.d(TAG, "onUploadDeviceTokenSuccess,Uploaded");
                setDeviceState(DeviceState.Uploaded);
            }
        }

        /**
         * Failure leaves the state unchanged, so the next attempt comes from a later login,
         * logout, token change or new instance.
         */
        @Override
        public void onUploadDeviceTokenFailed(Exception error) {

        }

        @Override
        public void onUnbindDeviceTokenSuccess() {
            Log.d(TAG, "onUnbindDeviceTokenSuccess");
            setDeviceState(DeviceState.Unbinded);
        }

        @Override
        public void onUnbindDeviceTokenFailed(Exception error) {

        }

    }

    private class AccountManagerListenerImpl implements AccountManagerListener {

        @Override
        public void onAccountDidLogin(IAccount account) {
            // Uploads on every login whatever the current state, unlike updateTokenState; the
            // success callback then sets Binded while the customer is still logged in.
            if (getDeviceToken() != null) {
                // 在账户登录成功，上传一次DeviceToken
                Log.d(TAG, "onAccountDidLogin uploadDevice");
                getDeviceTokenBinder().cancelProcess();
                getDeviceTokenBinder().uploadDeviceToken(getDeviceToken());
            }
        }

        @Override
        public void onAccountDidLogout() {
            // Unbinds on every logout whatever the state. On success the state becomes Unbinded,
            // so a later updateTokenState while logged out sends nothing.
            if (getDeviceToken() != null) {
                // 在账户退出之后，取消关联device token
                Log.d(TAG, "onAccountDidLogout unbindDevice");
                getDeviceTokenBinder().cancelProcess();
                getDeviceTokenBinder().unbindDeviceToken(getDeviceToken());
            }
        }

        @Override
        public void onNotifyIdentyChange() {

        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onAccountProfileUpdate(IAccount account) {

        }

        @Override
        public void onCheckStatusChange() {

        }

    }

    private enum DeviceState {
        WaitingUpload(0), Uploaded(1), Binded(2), Unbinded(3);

        private int value;

        private DeviceState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DeviceState valueOf(int value) {
            // Maps a cached int back to a constant, and any number outside 0..3 falls back to
            // WaitingUpload (for example, 7 gives WaitingUpload). This overloads the enum's
            // built-in valueOf(String).
            return value == 0 ? WaitingUpload : (value == 1 ? Uploaded : (value == 2 ? Binded : (value == 3 ? Unbinded : WaitingUpload)));
        }
    }

}
