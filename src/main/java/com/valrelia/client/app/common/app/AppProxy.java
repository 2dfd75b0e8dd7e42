/*
 * Holds the Context passed to init and builds one NetworkManager from it on the first
 * getNetworkManager call, then returns that same instance afterwards.
 */
package com.valrelia.client.app.common.app;

import android.content.Context;

import com.valrelia.client.app.common.network.INetworkManager;
import com.valrelia.client.app.common.network.NetworkManager;
import com.valrelia.client.app.common.push.IPushMessageManager;

public class AppProxy implements IAppProxy {

    private Context mContext;

    private NetworkManager mNetworkManager;

    @Override
    public void init(Context ctx) {
        mContext = ctx;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public INetworkManager getNetworkManager() {
        // The manager is built from whatever Context init stored, so init should run before the
        // first call; if it has not, the Context passed is null.
        if (mNetworkManager == null) {
            mNetworkManager = new NetworkManager(mContext);
        }
        return mNetworkManager;
    }

    @Override
    public IPushMessageManager getPushManager() {
        return null;
    }

    @Override
    public IAppConfig getAppConfig() {
        return null;
    }
}
