/*
 * Base activity for screens opened from push notifications. After super.onCreate, subclasses can
 * read isNewApp, taken from isTaskRoot, to learn whether nothing else was in the task.
 */
package com.valrelia.client.app.receiver.push.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 点击推送通知打开的页面的基类
 */
public class PushBaseActivity extends Activity {

    /** 应用是否由这次点击才启动（任务里没有别的页面） */
    protected boolean isNewApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNewApp = isTaskRoot();
    }
}
