/*
 * Shows the ad image whose address arrives in the "loadUrl" extra, then opens the main screen.
 * That happens after two seconds, or at once if the image fails to load. gotoMain clears the
 * handler, so an early exit cancels the timed one.
 */
package com.valrelia.client.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.utils.ImageLoaderUtil;
import com.valrelia.client.app.utils.ImageLoaderUtilListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * <p>Package: com.valrelia.client.app.activity</p>
 *
 * <p>FileName: WelcomeActivity2.java</p>
 */
public class WelcomeActivity2 extends BaseActivity {

    boolean isShowGuideInterface = true;

    private ImageView img_splash;
    private String loadUrl;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set up, since initView hands it to the image loader.
        loadUrl = getIntent().getStringExtra("loadUrl");
        showTopBar();
        setView(R.layout.welcome2);
        getTittleBar().setVisibility(View.GONE);

        // The ad stays on screen for 2000 ms unless loading fails first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMain();
            }
        }, 2000);
    }

    @Override
    protected void initView() {
        super.initView();
        img_splash = (ImageView) findViewById(R.id.img_splash);

        Log.e("loader", "to ; loadUrl: " + loadUrl);

        ImageLoaderUtil.getImageLoader().loadImage(loadUrl, EDJApp.options, new ImageLoaderUtilListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The bitmap is shown only if it loaded and the view exists; otherwise the timer
                // still moves on.
                if (loadedImage != null && img_splash != null) {
                    img_splash.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load skips the rest of the delay and goes straight to the main screen.
                gotoMain();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Pending runnables are cleared before the displayed bitmap is recycled.
        recycleImage(img_splash);
    }

    /**
     * Same release routine as in WelcomeActivity: detach, recycle, swallow any Throwable, then
     * request a GC.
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

    void gotoMain() {
        // Removing pending callbacks first stops the 2000 ms runnable from calling gotoMain a
        // second time after an early failure exit.
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, MainFragmentActivity.class);
        startActivity(intent);
        WelcomeActivity2.this.finish();
    }

}
