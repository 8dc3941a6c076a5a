/*
 * Builds a settings row with an icon and title on the left, a divider along the bottom, and on the
 * right a switch made of a Round track and a Circle thumb. The checked state picks the track and
 * thumb colors and the thumb's left margin, 0 or 30 dp. Taps on the row and horizontal flings on
 * the switch only report a value to the OnChangeListener and never change the state. The listener
 * has to call setChecked, which recolors, redraws and slides or places the thumb.
 */
package com.qihoo.domo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.mifi.utils.AnimHelper;
import com.qihoo.wifi4G.R;

public class SimpleListCheck extends RelativeLayout {
	private float density;
	public ImageView imgIcon; 
	public TextView txtTitle; 
	private Round round;
	private Circle circle;
	private GestureDetector gestureDetector;
	private FrameLayout viewLine;
	/**
	 * Current switch state; only the checked attribute and setChecked change it.
	 */
	private boolean checked = false;
	private int enableColor = 0xFFFF0000;
	private int disableColor = 0xFFCCCCCC;
	private String title = "";
	private int titleColor = 0xff000000;
	private float titleSize=14;
	private int titlePadding=5;
	private Drawable icon = null;
	private int lineWidth = 1;
	private int lineColor = 0xff000000;
	private OnChangeListener onChangeListner;
	public interface OnChangeListener {
		public void onChange(boolean check);
	}
	public SimpleListCheck(Context context) {
		super(context);
		init();
	}	
	public SimpleListCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before init because init builds the child views from these fields;
		// the one-argument constructor uses the field defaults.
		TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.Domo_List_Check);
		title = attributes.getString(R.styleable.Domo_List_Check_text);
		titleColor = attributes.getColor(R.styleable.Domo_List_Check_textColor,titleColor);
		titleSize= attributes.getDimension(R.styleable.Domo_List_Check_domo_textSize, titleSize);
		// Dimensions come back in pixels and are truncated to int here.
		titlePadding = (int) attributes.getDimension(R.styleable.Domo_List_Check_textPadding, titlePadding);
		icon = attributes.getDrawable(R.styleable.Domo_List_Check_icon);
		lineWidth = (int) attributes.getDimension(R.styleable.Domo_List_Check_lineWidth, lineWidth);
		lineColor = attributes.getColor(R.styleable.Domo_List_Check_domo_lineColor, lineColor);
		disableColor = attributes.getColor(R.styleable.Domo_List_Check_disableColor, disableColor);
		enableColor = attributes.getColor(R.styleable.Domo_List_Check_enableColor, enableColor);
		checked = attributes.getBoolean(R.styleable.Domo_List_Check_checked, checked);
		attributes.recycle();
		init();
	}

	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		imgIcon = new ImageView(getContext());
		// A fixed id lets the title's RIGHT_OF rule refer to the icon.
		imgIcon.setId(0x90001);
		if(icon!=null)
			imgIcon.setImageDrawable(icon);
		RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		lp1.leftMargin=px(10);
		addView(imgIcon,lp1);
		
		txtTitle=new TextView(getContext());
		txtTitle.setText(title);
		txtTitle.setTextColor(titleColor);
		txtTitle.setPadding(titlePadding, 0, 0, 0);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.addRule(RelativeLayout.RIGHT_OF,imgIcon.getId());
		addView(txtTitle,lp2);
		
		viewLine=new FrameLayout(getContext());
		viewLine.setBackgroundColor(lineColor);
		RelativeLayout.LayoutParams lp3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, lineWidth);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(viewLine,lp3);
		
		RelativeLayout  ck=new RelativeLayout(getContext());
		// The switch container is 60x30 dp. The 58x28 dp track is centered in it vertically, and
		// the 30x30 dp thumb sits at its left edge, or at 30 dp when checked, which puts the
		// thumb's right edge on the container's right edge.
		RelativeLayout.LayoutParams lp4=new RelativeLayout.LayoutParams(px(60), px(30));
		lp4.addRule(RelativeLayout.CENTER_VERTICAL);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp4.rightMargin=px(12);
		addView(ck,lp4);
		
		round=new Round(getContext());
		round.setRadius(px(15));
		RelativeLayout.LayoutParams roundLP=new RelativeLayout.LayoutParams(px(58), px(28));
		roundLP.addRule(RelativeLayout.CENTER_VERTICAL);
		
		circle=new Circle(getContext());
		circle.setBorderWidth(2);
		circle.setCircleColor(Color.WHITE);
		RelativeLayout.LayoutParams circleLP=new RelativeLayout.LayoutParams(px(30), px(30));
		circleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if(checked){
			round.setCircleColor(enableColor);
			circle.setBorderColor(enableColor);
			circleLP.leftMargin=px(30);
		}else{
			round.setCircleColor(disableColor);
			circle.setBorderColor(disableColor);
			circleLP.leftMargin=0;
		}
		ck.addView(round,roundLP);
		ck.addView(circle, circleLP);
		
		setOnClickListener(click);
		gestureDetector=new GestureDetector(getContext(),onGestureListener);
		ck.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				// Stops the parent, such as a scrolling list, from intercepting the move events,
				// so a horizontal swipe on the switch reaches the gesture detector.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return gestureDetector.onTouchEvent(event);
			}
		});
	}
	OnClickListener click=new OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Reports the current state unchanged; toggling is left to the listener.
			if(onChangeListner!=null){
				onChangeListner.onChange(checked);
			}
		}
	};	
	/**
	 * A color given here reaches the children only when it matches the current state; otherwise it
	 * is kept for the next setChecked. Round repaints with it on its next draw() call.
	 */
	public void setDisableColor(int disableColor) {
		this.disableColor = disableColor;
		if(!this.checked){
			round.setCircleColor(this.disableColor);
			circle.setBorderColor(this.disableColor);
		}
	}
	public void setEnableColor(int enableColor) {
		this.enableColor = enableColor;
		if(this.checked){
			round.setCircleColor(this.enableColor);
			circle.setBorderColor(this.enableColor);
		}
	}
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		viewLine.setBackgroundColor(lineColor);
	}
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean c=false;
			// The swipe direction sets the reported value: leftward (e2 left of e1) gives true,
			// and rightward or no movement gives false.
			if(e2.getX()-e1.getX()>0){
				c=false;
			}else if(e2.getX()-e1.getX()<0){
				c=true;
			}			
			if(onChangeListner!=null){
				onChangeListner.onChange(c);
			}
			return true;
		}
	};
	private int px(int x) {
		// Converts dp to pixels, rounding to nearest: at density 1.5, px(15) is 22.5 + 0.5 = 23.
		return (int) (x * density + 0.5f);
	}
	public void setChecked(boolean check){
		setChecked(check,true);
	}
	public void setChecked(boolean check,boolean isAnim){
		// Returns early when the state is unchanged, so repeated calls start no new slide.
		if(this.checked==check){
			return;
		}
		this.checked=check;
		if(isAnim){
			// The thumb slides from its current margin by plus or minus 30 dp with a duration
			// argument of 200, while the colors switch at once.
			AnimationSet anim = new AnimationSet(false);
			if(this.checked){
				round.setCircleColor(enableColor);
				circle.setBorderColor(enableColor);
				anim.addAnimation(AnimHelper.getXTranslate(0,px(30),200));
			}else{
				round.setCircleColor(disableColor);
				circle.setBorderColor(disableColor);
				anim.addAnimation(AnimHelper.getXTranslate(0,px(-30),200));
			}
			round.draw();
			circle.draw();	
			// Cancels any slide still running before starting the new one.
			circle.clearAnimation();
			// Fill-after holds the thumb at the end offset until onAnimationEnd swaps the offset
			// for a real margin, so the thumb does not snap back in between.
			anim.setFillAfter(true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Replace the animated offset with a real margin once the slide ends
					circle.clearAnimation();	
					RelativeLayout.LayoutParams circleLP=new RelativeLayout.LayoutParams(px(30), px(30));
					// Reads the field when the slide ends, so the latest state decides the final
					// margin.
					if(checked){
						circleLP.leftMargin=px(30);
					}else{
						circleLP.leftMargin=0;
					}
					circle.setLayoutParams(circleLP);
				}
			});
			circle.startAnimation(anim);
		}else{
			// Without animation, the colors and the margin change in one step.
			if(this.checked){
				round.setCircleColor(enableColor);
				circle.setBorderColor(enableColor);
			}else{
				round.setCircleColor(disableColor);
				circle.setBorderColor(disableColor);
			}
			round.draw();
			circle.draw();	
			RelativeLayout.LayoutParams circleLP=new RelativeLayout.LayoutParams(px(30), px(30));
			if(checked){
				circleLP.leftMargin=px(30);
			}else{
				circleLP.leftMargin=0;
			}
			circle.setLayoutParams(circleLP);
		}
	
	}
	public boolean getChecked(){
		return this.checked;
	}
	public void setOnChangeListener(OnChangeListener onChangeListner){
		this.onChangeListner = onChangeListner;
	}
}
