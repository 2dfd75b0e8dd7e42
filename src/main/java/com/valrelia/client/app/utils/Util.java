/*
 * Gathers static helpers used across screens: checking the active network, rounding scores,
 * loading images, reading the app version, measuring distances, showing error toasts and
 * confirming a phone call with a dialog.
 */
package com.valrelia.client.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.common.network.EDJNetworkError;
import com.valrelia.client.app.view.SelectDialog;

/**
 * 常用工具
 */
public class Util {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo can give null when no network is up, hence the check before
        // isConnected.
        return info != null && info.isConnected();
    }

    /**
     * 评分保留一位小数，无评分为0
     */
    public static float switchScore(Double score) {
        if (score == null) {
            return 0f;
        }
        // Rounds to one decimal: 4.26 times 10 is 42.6, rounded to 43, divided by 10 gives 4.3.
        return Math.round(score * 10) / 10f;
    }

    public static void showImageBitmap(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoaderUtil.getImageLoader().displayImage(url, imageView, listener);
    }

    /**
     * 头像
     */
    public static Bitmap convertHeadPicture(Bitmap bitmap) {
        return bitmap;
    }

    public static Bitmap convertViewToBitmap(View view) {
        return EDJUtils.convertViewToBitmap(view);
    }

    public static String getAppVersion(Context context) {
        try {
            // Answers an empty string if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 两点间距离，单位米
     */
    public static double getLongDistance(double lng1, double lat1, double lng2, double lat2) {
        // Multiplies the GISHelper result by 1000 to give metres.
        return GISHelper.getDistance(lng1, lat1, lng2, lat2) * 1000;
    }

    public static void showEDJErro(Context context, EDJError error) {
        // Network errors, a null error and an error without a message all fall back to the generic
        // network toast; only other errors show their own message.
        if (error instanceof EDJNetworkError || error == null || error.getMessage() == null) {
            AppInfo.showToast(context, "网络不给力，请稍后再试");
        } else {
            AppInfo.showToast(context, error.getMessage());
        }
    }

    /**
     * 确认后拨打电话
     */
    public static void callPhone(final Context context, String title, final String number) {
        final SelectDialog dialog = new SelectDialog(context);
        dialog.showHintMessage(title + "：" + number);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("拨打", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before dialing, so it closes even if the call fails.
                dialog.dismiss();
                // Any exception from dialing is caught and shown as a toast instead of ending the
                // app.
                try {
                    PhoneFunc.callPhone(context, number);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppInfo.showToast(context, "暂时无法拨打电话");
                }
            }
        });
        dialog.show();
    }
}
