/*
 * Plays a layered searching animation: a rotating direction view, two circles that grow and pulse
 * in opacity, and a fading text, all from view_find_driver_anim. initView loads the animations and
 * attaches them to their views without starting them. startAnim starts them all, but delays the
 * second circle by one second through the supplied Handler so the two circles pulse out of step.
 * stopAnim cancels every animation and drops that delayed start. setHandler has to be called
 * before startAnim or stopAnim, since both use the handler.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelia.client.app.R;

public class FindDriverAnimView extends RelativeLayout { 
        
    ImageView imgCircle,imgCircle1;
    View viewDirection;
    TextView tvFind;

    /**
     * Supplied from outside; it is used only to post and remove the delayed start of the second
     * circle.
     */
    private Handler handler;
    
    public void setHandler(Handler handler){
    	this.handler = handler;
    }
    
    private Animation toastAnim,rotateAnim;
    private AnimationSet circleAnimationSet,circle1AnimationSet;
    public FindDriverAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_find_driver_anim,this);
        imgCircle = (ImageView)findViewById(R.id.img_circle);
        imgCircle1 = (ImageView)findViewById(R.id.img_circle1);
        viewDirection = findViewById(R.id.view_direction);
        tvFind = (TextView)findViewById(R.id.tv_find);
        //旋转动画
        rotateAnim  = AnimationUtils.loadAnimation(getContext(), R.anim.rotate360);
        LinearInterpolator lir  = new LinearInterpolator();
        rotateAnim.setInterpolator(lir);
        //alpha变换动画
        toastAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha1to0);
        //初始化动画
        viewDirection.setAnimation(rotateAnim);
        circleAnimationSet = createCircelAnimation();
        circle1AnimationSet = createCircelAnimation();
        imgCircle.setAnimation(circleAnimationSet);
        imgCircle1.setAnimation(circle1AnimationSet);
        tvFind.setAnimation(toastAnim);
    }

    public void startAnim(){
      rotateAnim.start();
      circleAnimationSet.start();
      // The view itself is the token, so stopAnim can remove exactly this runnable. With a 3000 ms
      // cycle, the one-second delay leaves the second circle a third of a cycle behind the first.
      handler.postAtTime(new Runnable() {
		
		@Override
		public void run() {
			circle1AnimationSet.start();	
		}
	}, this, SystemClock.uptimeMillis() + 1000);
   
      toastAnim.start();
    }
    
    public void stopAnim(){
      // Removing the pending runnable first keeps a stop within the first second from having the
      // second circle restart after it was cancelled.
      handler.removeCallbacksAndMessages(this);
      rotateAnim.cancel();
      toastAnim.cancel();
      circle1AnimationSet.cancel();
      circleAnimationSet.cancel();
    }
    
    /**
     * Each call builds a new set, so the two circles get independent instances that can be started
     * at different times. Each circle scales from 0 to full size around its centre over 3000 ms
     * and restarts endlessly.
     */
    private AnimationSet createCircelAnimation(){
      ScaleAnimation scaleAnim = new ScaleAnimation(  0.0f, 1.0f, 0.0f, 1.0f,  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      scaleAnim.setDuration(3000);
      scaleAnim.setFillAfter(true);
      scaleAnim.setRepeatCount(Animation.INFINITE);
      scaleAnim.setRepeatMode(Animation.RESTART);
      
      AlphaAnimation alphaAnim= new AlphaAnimation(0,1);
      alphaAnim.setDuration(3000);
      // This forms a triangle curve. An input of 0.25 gives 0.5, 0.5 gives 1.0 and 0.75 gives 0.5,
      // so the circle fades in over the first 1.5 s and out over the last 1.5 s.
      alphaAnim.setInterpolator(new Interpolator(){

		@Override
		public float getInterpolation(float input) {
			if (input < 0.5) {
		        return input * 2;
		    } else {
		        return (1.0f - input) * 2;
		    }
		}
    	  
      });
      alphaAnim.setFillAfter(true);
      alphaAnim.setRepeatCount(Animation.INFINITE);
      alphaAnim.setRepeatMode(Animation.RESTART);
      // Passing false lets each child keep its own interpolator, so the set does not replace the
      // triangle curve of the alpha animation.
      AnimationSet set = new AnimationSet(false);
      set.addAnimation(scaleAnim);
      set.addAnimation(alphaAnim);
      set.setFillAfter(true);
      set.setRepeatMode(Animation.RESTART);
      set.setRepeatCount(Animation.INFINITE);
      return set;
    }
    
}
