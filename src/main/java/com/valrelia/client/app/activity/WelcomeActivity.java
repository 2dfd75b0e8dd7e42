/*
 * Launch screen that decides where the app goes first. On the first start of each app version it
 * opens the guide and stores a per-version flag so the guide appears once. On any other start it
 * reads the ad image address cached by CustomerManager. After one second it opens WelcomeActivity2
 * with that address, or shows the built-in start image and opens the main screen. The ad request
 * fired at the start of onCreate only caches an address for a later launch, because this launch
 * reads the cached value synchronously.
 */
package com.valrelia.client.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.activity.system.GuideInterfaceActivity;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.service.EDJSPreferences;
import com.valrelia.client.app.utils.ImageLoaderUtil;
import com.valrelia.client.app.utils.ImageLoaderUtilListener;
import com.valrelia.client.app.utils.Util;
import com.nostra13.universalimageloader.core.assist.FailReason;

import org.json.JSONObject;

/**
 * <p>Package: com.valrelia.client.app.activity</p>
 *
 * <p>FileName: WelcomeActivity.java</p>
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Always true here, so isFirstSetupVersion depends only on the stored preference.
     */
    boolean isShowGuideInterface = true;

    ImageView img_splash;

    /**
     * Runs the delayed navigation; onDestroy removes whatever is still pending.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fired before layout; its result is used on a later launch, not this one.
        reqAd();
        showTopBar();
        setView(R.layout.welcome);
        getTittleBar().setVisibility(View.GONE);
        // The key has the app version appended and defaults to true, so each new version counts as
        // a first start once.
        if (isFirstSetupVersion()) {
            jumpPage(GuideInterfaceActivity.class);
            SharedPreferences.Editor editor = EDJSPreferences.edit();
            editor.putBoolean("com.valrelia.client.app.SP_IS_FIRST" + Util.getAppVersion(this), false);
            // commit() writes synchronously, so the flag is stored before the activity finishes.
            editor.commit();
            finish();
        } else {

            final String loadUrl = CustomerManager.instance().getAd();

            Log.e("loader", "loadUrl: " + loadUrl);

            // Only addresses starting with "http:" go to the ad screen; anything else, including
            // an empty value, uses the built-in image.
            if (!TextUtils.isEmpty(loadUrl) && loadUrl.startsWith("http:")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WelcomeActivity.this, WelcomeActivity2.class);
                        intent.putExtra("loadUrl", loadUrl);
                        startActivity(intent);
                        WelcomeActivity.this.finish();
                    }
                }, 1000);

            } else {

                img_splash.setImageResource(R.drawable.start_page);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoMain();
                        WelcomeActivity.this.finish();
                    }
                }, 1000);

            }


        }
        // Runs on every path, including the first-start branch after finish() has been requested.
        CustomerManager.instance().initreCoveredUserState();
    }

    @Override
    protected void initView() {
        super.initView();
        img_splash = (ImageView) findViewById(R.id.img_splash);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending navigation runnables so a destroyed activity starts no other screen.
        handler.removeCallbacksAndMessages(null);
        recycleImage(img_splash);
    }

    /**
     * 判断是否为当前版本首次启动
     */
    private boolean isFirstSetupVersion() {
        if (isShowGuideInterface) {
            return EDJSPreferences.instance().getBoolean("com.valrelia.client.app.SP_IS_FIRST" + Util.getAppVersion(this), true);
        }
        return false;
    }

    /**
     * Detaches the bitmap from the view and recycles it. Any Throwable, including a cast failure
     * when the drawable is not a BitmapDrawable, is swallowed, and a GC request is made in every
     * case.
     */
    public void recycleImage(ImageView view) {
        try {
            if (view != null && view.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                view.setImageDrawable(null);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        } catch (OutOfMemoryError e) {

        } catch (Throwable e) {

        } finally {
            System.gc();
        }
    }

    //请求广告图片
    private void reqAd() {
        ApiJsonRequest apiRequest = RequestFactory.system.createAdvertisementRequest();
        apiRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                if (response == null) {
                    return;
                } else {

                    // optString returns an empty string when "url" is absent, and that empty
                    // address is still handed to the loader.
                    final String loadUrl = response.optString("url");

                    ImageLoaderUtil.getImageLoader().loadImage(loadUrl, EDJApp.options, new ImageLoaderUtilListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The address is cached only after its image loads; a failed load
                            // leaves the previous cached value in place.
                            CustomerManager.instance().setAd(loadUrl);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }
                    });


                }
            }

            // Request errors are ignored, so launch continues with whatever address was cached
            // before.
            @Override
            public void onRequestError(EDJError error) {
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    /**
     * Does not finish this activity; the posting runnable does that right after.
     */
    private void gotoMain() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        startActivity(intent);
    }
}
