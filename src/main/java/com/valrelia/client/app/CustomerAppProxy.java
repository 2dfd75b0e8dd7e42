/*
 * Passenger-side app proxy that adds an AppConfig to the shared AppProxy setup. EDJApp registers
 * this class with AppProxyFactory, which creates it and calls init. getProxy then casts the
 * factory's single proxy back to this type.
 */
package com.valrelia.client.app;

import android.content.Context;

import com.valrelia.client.app.common.app.AppProxy;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.app.IAppConfig;

/**
 * 乘客端的应用代理，提供本应用的配置
 */
public class CustomerAppProxy extends AppProxy {

    private AppConfig mAppConfig;

    public static CustomerAppProxy getProxy() {
        return (CustomerAppProxy) AppProxyFactory.getProxy();
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);
        // Built after super.init; getAppConfig returns null until init has run.
        mAppConfig = new AppConfig(ctx);
    }

    @Override
    public IAppConfig getAppConfig() {
        return mAppConfig;
    }
}
