/*
 * Declares the app-wide access point: init receives a Context, and the getters return the context,
 * network manager, push manager and configuration.
 */
package com.valrelia.client.app.common.app;

import android.content.Context;

import com.valrelia.client.app.common.network.INetworkManager;
import com.valrelia.client.app.common.push.IPushMessageManager;

/**
 * 应用接口集合
 *
 */
public interface IAppProxy {

    void init(Context ctx);

    Context getContext();

    INetworkManager getNetworkManager();

    IPushMessageManager getPushManager();

    IAppConfig getAppConfig();
}
