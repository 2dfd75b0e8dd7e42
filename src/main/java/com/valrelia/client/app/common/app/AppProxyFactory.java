/*
 * Holds the single app proxy for the process. registerProxy instantiates the given class and
 * initialises it with the context; getProxy returns that instance, or null before registration.
 */
package com.valrelia.client.app.common.app;

import android.content.Context;

/**
 * 应用代理的注册与获取
 *
 */
public class AppProxyFactory {

    private static IAppProxy sProxy;

    public static void registerProxy(Context ctx, Class<? extends IAppProxy> cls) {
        try {
            // Needs a public no-argument constructor. A creation failure becomes
            // IllegalArgumentException and leaves the previous proxy in place.
            sProxy = cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        sProxy.init(ctx);
    }

    public static IAppProxy getProxy() {
        return sProxy;
    }
}
