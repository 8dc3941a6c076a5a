/*
 * A centered loading indicator built entirely in the constructor from XML attributes. It shows one
 * animated image and, when a second drawable is given, another image layered on top of it.
 * Duration defaults to 1000 ms and clockdirection to true; that flag chooses which of the two
 * animation resources each image gets.
 */
package com.qihoo.domo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.wifi4G.R;

public class Loading extends RelativeLayout {
	
	public Loading(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Domo_Loading);
		Drawable img = a.getDrawable(R.styleable.Domo_Loading_domo_src);
		Drawable img1 = a.getDrawable(R.styleable.Domo_Loading_src1);
		int duration = a.getInteger(R.styleable.Domo_Loading_duration, 1000);
		boolean clockdirection = a.getBoolean(R.styleable.Domo_Loading_clockdirection, true);
		a.recycle();
		
		setGravity(Gravity.CENTER);
		// Both images share one LayoutParams instance, and CENTER_IN_PARENT stacks them at the
		// same spot.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(lp);
		imageView.setImageDrawable(img);
		Animation animation;
		if(clockdirection) animation = AnimationUtils.loadAnimation(context, R.anim.domo_loading_anim);
		else animation = AnimationUtils.loadAnimation(context, R.anim.domo_loading1_anim);
		// The duration attribute overrides whatever duration the animation resource defines.
		animation.setDuration(duration);
		imageView.startAnimation(animation);
		addView(imageView);
		
		// The second image is optional, and it always gets the other animation resource from the
		// first.
		if(img1 != null){
			ImageView imageView1 = new ImageView(context);
			imageView1.setLayoutParams(lp);
			imageView1.setImageDrawable(img1);
			Animation animation1;
			if(clockdirection) animation1 = AnimationUtils.loadAnimation(context, R.anim.domo_loading1_anim);
			else animation1 = AnimationUtils.loadAnimation(context, R.anim.domo_loading_anim);
			animation1.setDuration(duration);
			imageView1.startAnimation(animation1);
			addView(imageView1);
		}
	}
}
