/*
 * Shows a web page whose address and title come from the launch bundle under the keys "agreement"
 * and "title". onCreate sets the title, attaches a client that keeps link navigation inside this
 * view and a chrome client, applies initSettings, and only then loads the address. onKeyDown steps
 * back through the page history before letting Back reach the activity.
 */
package com.valrelia.client.app.activity.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;

public class AgreementActivity extends BaseActivity {

	private WebView mWebView;
	/**
	 * An address that starts with "tel" opens the dialer with that address, and every other
	 * address loads into this same view. Returning true tells the WebView the app has handled the
	 * navigation itself.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("tel")) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			} else {
				view.loadUrl(url);
			}
			return true;
		};
		
		// Any certificate error cancels the load instead of proceeding.
		public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) { 
			handler.cancel() ; 
		} 
	};
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
    	public void onProgressChanged(WebView view, int newProgress) {
    	}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The empty defaults are used only when no bundle arrives; a bundle that lacks a key still
		// yields null from getString.
		String url = "";
		String title = "";
		setView(R.layout.activity_agreement);
		Bundle bundle = getBundle();
		if(bundle != null) {
			url = bundle.getString("agreement");
			title = bundle.getString("title");
		}

		getTextTitle().setText(title);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.requestFocus();
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setInitialScale(100);
		// Settings are applied before loadUrl so the first page already uses them.
		initSettings();
		mWebView.loadUrl(url);
	}

	private void initSettings() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);//支持缩放
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// Cache and database storage go into the app's private "cache" and "database" directories;
		// the cache limit is 1024 * 1024 * 10 bytes, that is 10 MB.
		String appCacheDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		String databaseDir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(databaseDir);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		// While an earlier page exists, Back goes back to it and the key counts as handled;
		// otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			rtn = true;
		}else{
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}
}
