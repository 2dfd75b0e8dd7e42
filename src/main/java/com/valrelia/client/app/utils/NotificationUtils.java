/*
 * Builds the custom view for a message notification from the notification_msg layout, filling in
 * only its subtitle.
 */
package com.valrelia.client.app.utils;

import android.content.Context;
import android.widget.RemoteViews;

import com.valrelia.client.app.R;

/**
 * 用于生成Notification
 */
public class NotificationUtils {

    public static RemoteViews createMsgNotificationView(Context context, String subtitle) {

        // The context's package name tells the notification system which app's resources the
        // layout id belongs to.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_msg);
        remoteView.setTextViewText(R.id.tv_sub_title, subtitle);
        return remoteView;
    }
}
