/*
 * Builds and shows a bottom-anchored confirmation popup: a dimmed full-screen mask behind a white
 * panel holding an optional title, a description or a spacer, a submit button and an optional
 * cancel button. The chained setters only store values, and show(View) builds the whole view tree
 * from them, so changes made after show do not reach a popup already showing. Submit, cancel, a
 * tap on the mask and the back key each record a click_state and go through close(). close()
 * animates the panel away and, 200 ms later, dismisses the popup and calls the matching listener.
 */
package com.qihoo.domo.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.wifi4G.R;

public class Confirm extends PopupWindow {
	
	protected Context mContext;
	protected OnListener onSubmitListener;
	protected OnListener onCancelListener;
	/**
	 * Cleared when the popup is closed or dismissed.
	 */
	protected boolean isPopShowing = false;
	
	protected String title = null;
	protected int titleColor = 0xffffffff;
	protected int titleBgColor = 0xfff3a30a;
	protected int titleSize = 18;
	
	protected String description = null;
	protected int descriptionColor = 0xff666666;
	protected int descriptionSize = 14;
	
	protected String submit = null;
	protected int submitColor = 0xffffffff;
	protected int submitSize = 18;
	protected int submitBgResource = R.drawable.domo_confirm_submit;
	
	protected String cancel = null;
	protected int cancelColor = 0xffffffff;
	protected int cancelSize = 18;
	protected int cancelBgResource = R.drawable.domo_confirm_cancel;
	
	/**
	 * Stays 0 until a choice is made; 1 means submit and 2 means cancel, and close() reads it to
	 * pick the listener.
	 */
	protected int click_state = 0;
	/**
	 * Static, so the display density is looked up once and shared by every instance; 0 means it
	 * has not been read yet.
	 */
	private static float density;
	private LinearLayout mLayout;
	
	public Confirm(Context context) {
		super(context);
		this.mContext = context;
	}
	
	// setting facade 
	
	public Confirm setTitle(String title){
		this.title = title;
		return this;
	}
	
	public Confirm setTitleColor(int c){
		this.titleColor = c;
		return this;
	}
	
	public Confirm setTitleBgColor(int c){
		this.titleBgColor = c;
		return this;
	}
	
	public Confirm setTitleSize(int c){
		this.titleSize = c;
		return this;
	}
	
	public Confirm setDescription(String description){
		this.description = description;
		return this;
	}
	
	public Confirm setDescriptionColor(int c){
		this.descriptionColor = c;
		return this;
	}
	
	public Confirm setDescriptionSize(int c){
		this.descriptionSize = c;
		return this;
	}

	/**
	 * Sets text and listener together; with a null listener the submit button only closes the
	 * popup.
	 */
	public Confirm setOnSubmitClick(String text, OnListener listener){
		this.submit = text;
		this.onSubmitListener = listener;
		return this;
	}
	
	public Confirm setSubmitColor(int c){
		this.submitColor = c;
		return this;
	}
	
	public Confirm setSubmitSize(int c){
		this.submitSize = c;
		return this;
	}
	
	public Confirm setSubmitBackground(int c){
		this.submitBgResource = c;
		return this;
	}
	
	/**
	 * A null text leaves the cancel button out of the layout entirely.
	 */
	public Confirm setOnCancelClick(String text, OnListener listener){
		this.cancel = text;
		this.onCancelListener = listener;
		return this;
	}
	
	public Confirm setCancelColor(int c){
		this.cancelColor = c;
		return this;
	}
	
	public Confirm setCancelSize(int c){
		this.cancelSize = c;
		return this;
	}
	
	public Confirm setCancelBackground(int c){
		this.cancelBgResource = c;
		return this;
	}
	
	public Confirm show(View parent) {
		// Full-screen size lets the mask cover the whole window, so taps outside the panel land on
		// it.
		this.setBackgroundDrawable(null);
		this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setOutsideTouchable(true);

		RelativeLayout mContainer = new RelativeLayout(mContext);

		FrameLayout mask = new FrameLayout(mContext);
		mask.setBackgroundColor(0x70000000);
		// Tapping the dimmed area counts as cancel.
		mask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_state = 2;
				close();
			}
		});

		RelativeLayout.LayoutParams lpMask = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mContainer.addView(mask, lpMask);

		mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setBackgroundColor(0xffffffff);
		mLayout.setFocusable(true);
		// An empty listener makes the panel clickable, so taps on it are consumed instead of
		// falling through to the mask beneath and closing the popup.
		mLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pinned to the bottom edge, in line with the slide animations and the BOTTOM gravity used
		// when showing.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mContainer.addView(mLayout, lp);
		
		// With density 1.5, px(20) gives 30 and px(12) gives 18.
		int padding = px(20);
		int padding15 = px(12);
		
		if (title != null) {
			TextView textView = new TextView(mContext);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(titleColor);
			textView.setTextSize(titleSize);
			textView.setBackgroundColor(titleBgColor);
			textView.setPadding(padding15, padding15, padding15, padding15);
			textView.setText(title);	

			mLayout.addView(textView);
		}
		
		// TextUtils.isEmpty treats null and empty text alike, so both take the spacer branch.
		if (!TextUtils.isEmpty(description)) {
			TextView textView = new TextView(mContext);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setSingleLine(false);
			textView.setLineSpacing(1.2f, 1);
			textView.setTextColor(descriptionColor);
			textView.setTextSize(descriptionSize);
			// Text containing the platform line separator is centered vertically; single-line text
			// is left-aligned.
			if (this.description.contains(System.getProperty("line.separator"))) {
				textView.setGravity(Gravity.CENTER_VERTICAL);
			}
			else {
				textView.setGravity(Gravity.LEFT);
			}
			textView.setPadding(padding, padding, padding, padding);
			textView.setText(this.description);	

			mLayout.addView(textView);
		}
		else {
			// Without a description, an empty view with only top padding keeps a gap between the
			// title and the buttons.
			TextView textView = new TextView(mContext);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setPadding(0, padding, 0, 0);	

			mLayout.addView(textView);
		}
		
		LinearLayout mButtons = new LinearLayout(mContext);
		mButtons.setOrientation(LinearLayout.HORIZONTAL);
		mButtons.setGravity(Gravity.CENTER);
		mButtons.setPadding(padding, 0, padding, padding);
		ViewGroup.LayoutParams llpButtons = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mButtons.setLayoutParams(llpButtons);
		
		// The submit button is always added, even when no text was set.
		Button btnSubmit = new Button(mContext);
		btnSubmit.setText(submit);
		btnSubmit.setTextColor(submitColor);
		btnSubmit.setTextSize(submitSize);
		btnSubmit.setBackgroundResource(submitBgResource);
		// Equal weight 1 on both buttons splits the row evenly when the cancel button is present.
		LinearLayout.LayoutParams submitLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		btnSubmit.setLayoutParams(submitLP);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_state = 1;
				close();
			}
		});
		mButtons.addView(btnSubmit);
		
		if(cancel!=null){
			Button btnCancel = new Button(mContext);
			btnCancel.setText(cancel);
			btnCancel.setTextColor(cancelColor);
			btnCancel.setTextSize(cancelSize);
			btnCancel.setBackgroundResource(cancelBgResource);
			LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			cancelLP.leftMargin = padding;
			btnCancel.setLayoutParams(cancelLP);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					click_state = 2;
					close();
				}
			});
			mButtons.addView(btnCancel);
		}
		
		mLayout.addView(mButtons);

		this.setContentView(mContainer);
		
		mLayout.setVisibility(View.VISIBLE);
		mLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.domo_slide_down_in));
		mLayout.setFocusableInTouchMode(true);
		
		// the back key closes the popup like a cancel
		new Handler().postDelayed(new Runnable() {
			public void run() {		
				mLayout.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							click_state = 2;
							close();
						}
						return true;
					}
				});
			}
		}, 200);
		
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				isPopShowing = false;
			}
		});
		
		this.setAnimationStyle(R.style.PopWindowAnim);
		this.showAtLocation(parent, Gravity.BOTTOM , 0, 0);
		
		return this;
	}
	
	/**
	 * The panel is hidden at once, while dismiss and the listener call run together 200 ms later.
	 * The listener fires after dismiss, so it finds the popup already closed, and with click_state
	 * 0 neither listener is called.
	 */
	private void close(){
		isPopShowing = false;
		mLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.domo_slide_down_out));
		mLayout.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {
			public void run() {				
				Confirm.this.dismiss();
				if(click_state==1){
					if(onSubmitListener!=null){
						onSubmitListener.onClick();
					}
				}else if(click_state==2){
					if(onCancelListener!=null){
						onCancelListener.onClick();
					}
				}
			}
		}, 200);
	}
	
	public static interface OnListener {
		void onClick();
	}
	
	/**
	 * Converts dp to pixels, adding 0.5 before truncating to round to the nearest pixel; with
	 * density 2.0, px(12) gives 24.
	 */
	public int px(int dp) {
		if(density==0) density = this.mContext.getResources().getDisplayMetrics().density;
		return (int)(dp*density+0.5f);
	}
}
