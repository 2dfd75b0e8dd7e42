/*
 * Runs a swipeable intro of three pages with a row of dot indicators while it prefetches an
 * advertisement. onCreate sends the ad request first, inflates each layout in pics into views for
 * the GuideAdapter, and wires the start button on the last page. Page changes go through
 * setCurDot, which keeps the dots and currentIndex in step. The ad URL is stored in
 * CustomerManager only after its image loads, and the start button reads that stored value to
 * choose between the ad screen and the main screen.
 */
package com.valrelia.client.app.activity.system;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.WelcomeActivity2;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.service.EDJSPreferences;
import com.valrelia.client.app.utils.ImageLoaderUtil;
import com.valrelia.client.app.utils.ImageLoaderUtilListener;
import com.valrelia.client.app.view.GuideAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuideInterfaceActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private SharedPreferences pre;
	private ViewPager vp;

	private GuideAdapter vpAdapter;

	private List<View> views;

	/**
	 * Array order is page order; the last layout must contain btn_start, and
	 * guide_interface_layout needs at least this many children for the dots.
	 */
	private static final int[] pics = { R.layout.layout_guide_interface_1,
			R.layout.layout_guide_interface_2,
			R.layout.layout_guide_interface_4 };

	private ImageView[] dots;
	private int currentIndex;
	boolean isShowGuideInterface = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setView supplies the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The request is sent before the pages are built so the download overlaps the intro.
		reqAd();
		this.setView(R.layout.activity_guide_interface);
		hideTopBar();
		pre = EDJSPreferences.instance();
		views = new ArrayList<View>();
		for (int i = 0; i < pics.length; i++) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(pics[i], null);
			views.add(layout);
		}
		// Only the last page has a start button, so it is looked up in that inflated view rather
		// than in the activity.
		Button btnStart = (Button) views.get(views.size() - 1).findViewById(
				R.id.btn_start);
		btnStart.setOnClickListener(this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new GuideAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
		initDots();

	}

	private void initDots() {
		LinearLayout guide_layout = (LinearLayout) findViewById(R.id.guide_interface_layout);
		int length = pics.length;
		dots = new ImageView[length];
		for (int i = 0; i < length; i++) {
			// The dots are the first pics.length children of the layout, in order, and each dot's
			// tag holds its page index.
			dots[i] = (ImageView) guide_layout.getChildAt(i);
			dots[i].setImageResource(R.drawable.dot_current);
			dots[i].setTag(i);
		}
		// Every dot starts as dot_current and dot 0 is then switched to dot_normal, so here
		// dot_normal marks the selected page.
		currentIndex = 0;
		dots[currentIndex].setImageResource(R.drawable.dot_normal);
	}

	private void setCurDot(int positon) {
		// The method returns early for a negative position or for the page already marked.
		// Example: moving from page 0 to page 2 sets dot 2 to dot_normal, sets dot 0 back to
		// dot_current, and sets currentIndex to 2.
		if (positon < 0 || positon > pics.length || currentIndex == positon) {
			return;

		}
		dots[positon].setImageResource(R.drawable.dot_normal);
		dots[currentIndex].setImageResource(R.drawable.dot_current);

		currentIndex = positon;

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	public void onPageSelected(int position) {
		setCurDot(position);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			initAd();
			break;
		}

	}

	private void initAd() {
		// This is the URL that reqAd stores once the ad image has loaded; if the user taps before
		// then, it may be empty.
		String loadUrl = CustomerManager.instance().getAd();
		Log.e("loader", "loadUrl: "+loadUrl);
		
		// Only a non-empty URL starting with "http:" opens WelcomeActivity2 with it under
		// "loadUrl"; an empty value or an "https:" address goes to the main screen. Both branches
		// finish this activity.
		if(!TextUtils.isEmpty(loadUrl)&&loadUrl.startsWith("http:")){
			Intent intent = new Intent(this, WelcomeActivity2.class);
			intent.putExtra("loadUrl", loadUrl);
			startActivity(intent);
			finish();
		}else{
			gotoMain();
		}
		
	}
	private void reqAd() {
		final ApiJsonRequest apiRequest = RequestFactory.system.createAdvertisementRequest();
		apiRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
			
			@Override
			public void onRequestSuccess(JSONObject jsonObject) {
				// A null response is ignored; optString returns an empty string when "url" is
				// absent.
				if(jsonObject==null) return;
				final String loadUrl = jsonObject.optString("url");
				// the ad URL is only remembered once its image has been cached
				ImageLoaderUtil.getImageLoader().loadImage(loadUrl, EDJApp.options,
						new ImageLoaderUtilListener() {

							// A failed image load leaves the stored ad unchanged.
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								CustomerManager.instance().setAd(loadUrl);
							}
						});
			}
			
			@Override
			public void onRequestError(EDJError edjError) {
			}
		});
		// The request is queued and answers later, so whether the start button sees the ad depends
		// on timing.
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}

	private void gotoMain() {
		Intent intent = new Intent(this, MainFragmentActivity.class);
		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}
}
