/*
 * Horizontal strip with one fixed-width button per city name in its list, built once at
 * construction. Private show and hide methods slide the strip in from above or out upward over 300
 * ms and switch its visibility.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;

import java.util.ArrayList;
import java.util.List;

public class CityPickView extends LinearLayout {
    List<String> citys = new ArrayList<String>();

    public CityPickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CityPickView(Context context) {
        this(context, null);
    }

    public CityPickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Cities must be filled before the loop, since it creates one button per entry.
     */
    private void init(Context context){
        initCitys();

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(Color.parseColor("#f5f5f5"));
        // Padding is in raw pixels, not scaled by density.
        this.setPadding(40, 20, 40, 20);
        for (int i = 0; i < citys.size(); i++) {
            Button btn = new Button(this.getContext());
            btn.setText(citys.get(i));
            // The button is added before its layout params are read, so the parent has already
            // supplied the LinearLayout params that the cast expects.
            this.addView(btn);
            LayoutParams lp = (LayoutParams) btn.getLayoutParams();
            float scale = EDJApp.getInstance().getResources().getDisplayMetrics().density;
            // 60 dp is converted to pixels: with density 2.0 the button is 120 px wide.
            lp.width = (int) (60 * scale);
            lp.height = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setTextColor(Color.parseColor("#333333"));
            btn.setBackgroundResource(R.drawable.bg_white_city);
        }
    }

    private void show(){
        // Skips when already visible, so repeated calls do not restart the slide.
        if (this.getVisibility() != View.VISIBLE) {

            // Y moves from minus one own height to zero, sliding down into place.
            TranslateAnimation showAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showAnimation.setDuration(300);
            this.startAnimation(showAnimation);
            this.setVisibility(View.VISIBLE);
        }
    }

    private void hide(){
        if (this.getVisibility() != View.GONE) {

            // Y moves from zero to minus one own height, sliding upward.
            TranslateAnimation hideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f);
            hideAnimation.setDuration(300);
            this.startAnimation(hideAnimation);
            this.setVisibility(View.GONE);
        }
    }

    private void initCitys(){
        citys.add("北京");
    }

}
