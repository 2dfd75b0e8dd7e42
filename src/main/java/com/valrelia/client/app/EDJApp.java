/*
 * Application entry point that exposes itself through getInstance and runs startup setup in
 * onCreate: app proxy, server environment, phone helpers, crash handler, push handling and image
 * options. A lifecycle callback keeps mActivities ordered so its last element is the most recently
 * resumed live activity. getLastActivity reads that element. exit dismisses the dialogs callers
 * put in the dialogs list and then finishes every tracked activity. The map manager is created
 * lazily and then reused.
 */
package com.valrelia.client.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.mapapi.BMapManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.receiver.push.PushDataHandler;
import com.valrelia.client.app.utils.CrashHandler;
import com.valrelia.client.app.utils.ImageLoaderUtil;
import com.valrelia.client.app.utils.PhoneFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化代理、配置、推送、崩溃日志和图片加载，并记录打开的界面
 */
public class EDJApp extends Application {

    private static EDJApp sInstance;

    public static Handler handler;

    public static DisplayImageOptions options;

    public List<Dialog> dialogs = new ArrayList<Dialog>();

    public boolean hasGoToPay = false;

    public boolean hasGoToOrderState = false;

    private List<Activity> mActivities = new ArrayList<Activity>();

    private BMapManager mBMapMan;

    public static EDJApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment, so it comes before the setup calls.
        sInstance = this;
        handler = new Handler();
        // Creates a CustomerAppProxy and runs its init with this application context.
        AppProxyFactory.registerProxy(this, CustomerAppProxy.class);
        AppConfig.loadContextMode(this);
        PhoneFunc.init(this);
        CrashHandler.init(this);
        PushDataHandler.initialize(this);
        // Shared image options that cache both in memory and on disk.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderUtil.getImageLoader();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only destruction removes an entry, so paused and stopped activities stay
                // tracked.
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Remove-then-add moves an already tracked activity to the end, so the list stays
                // free of duplicates and ordered by last resume. For example, A, B with A resumed
                // again becomes B, A.
                mActivities.remove(activity);
                mActivities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public BMapManager getmBMapMan() {
        // Lazy: the manager is built on the first call and the same instance is returned
        // afterwards.
        if (mBMapMan == null) {
            mBMapMan = new BMapManager(this);
        }
        return mBMapMan;
    }

    /**
     * 最近显示的界面
     */
    public Activity getLastActivity() {
        // Null when no activity is tracked.
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /**
     * 关闭所有界面和对话框；进程保留，强制升级的下载在其后继续
     */
    public void exit() {
        // Only dialogs that callers placed in the public list are handled: showing ones are
        // dismissed, then the list is emptied.
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
        // Iterates over a copy so removals by the destroy callback cannot disturb the loop. The
        // process keeps running after this.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
    }
}
