/*
 * Shows a promotion page in a WebView under a title from the "title" extra, defaulting to "活动".
 * onCreate reads the "url", "content" and "title" extras, sets the layout, attaches the two
 * clients, applies initSettings and then loads either the HTML in "content" or the address in
 * "url". Links tapped in the page load in the same WebView, except those starting with "tel",
 * which open the dialer. The right title button finishes the screen.
 */
package com.valrelia.client.app.activity.promotion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;

public class PromotionActivity extends BaseActivity {
    private WebView mWebView;
    private WebViewClient mWebViewClient = new WebViewClient()
    {
        // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，
        // 不跳到浏览器那边
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Any address beginning with "tel", such as "tel:123", goes to the dialer, which only
            // fills in the number; the page itself does not navigate.
            if (url.startsWith("tel"))
            {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            }
            else
            {
                view.loadUrl(url);
            }
            // Returning true in both branches marks the URL as handled, so WebView does not also
            // load it on its own.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Cancelling on every certificate error stops that page from loading instead of
            // proceeding.
            handler.cancel();
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        String strUrl = null;
        String strContent = null;
        String strTitle = "活动";
        Intent oIntent = getIntent();
        if (oIntent != null)
        {
            strUrl = oIntent.getStringExtra("url");
            strContent = oIntent.getStringExtra("content");
            // The default title is replaced only when the extra is present.
            if (oIntent.getStringExtra("title") != null)
            {
                strTitle = oIntent.getStringExtra("title");
            }
        }
        setView(R.layout.layout_driver_manual);
        getTextTitle().setText(strTitle);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.requestFocus();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setInitialScale(100);
        initSettings();
        // Non-empty content takes priority; only a null or empty "content" falls back to loading
        // the url.
        if (TextUtils.isEmpty(strContent))
        {
            mWebView.loadUrl(strUrl);
        } else
        {
            // With a null base URL, relative links inside the HTML have no site to resolve
            // against.
            mWebView.loadDataWithBaseURL(null, strContent, "text/html", "UTF-8", null);
        }

        getBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
	}

    private void initSettings()
    {
        // Runs after mWebView has been looked up in onCreate, since it reads that view's settings.
        WebSettings webSettings = mWebView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        //设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        //设置出现缩放工具 是否使用WebView推荐的缩放方案
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启 application Cache功能
        webSettings.setAppCacheEnabled(true);
        // 设置application caches缓存目录
        String appCacheDir = this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        // Cache and database paths are app-private directories returned by getDir, and the app
        // cache below is capped at 1024 * 1024 * 10 = 10,485,760 bytes.
        webSettings.setAppCachePath(appCacheDir);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置应用缓存内容的最大值
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 开启Database storage API 功能
        webSettings.setDatabaseEnabled(true);
        String databaseDir = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databaseDir);
    }
}
