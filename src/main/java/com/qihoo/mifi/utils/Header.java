/*
 * Sets up a shared title bar in an activity's layout by looking up fixed view ids. init2 applies
 * the title, makes tapping it finish the activity, and styles the bar for a colour. The other
 * methods show a right-hand image or text button, toggle a loading indicator, enable or disable
 * the text button, and append extra views. Every lookup goes through findViewById, so the
 * activity's content must already contain these header views before any method is called.
 */
package com.qihoo.mifi.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.wifi4G.R;

public class Header {

	/**
	 * Colour selectors compared in init2; PURPLE matches no branch there, so it leaves the default
	 * backgrounds.
	 */
	public static final int GREEN = 0x5001;
	public static final int PURPLE = 0x5002;
	public static final int BLUE = 0x5003;
	public static final int BLACK = 0x5004;
	
	public static void init2(final Activity activity, String title, int color){
		TextView titleView = (TextView)activity.findViewById(R.id.headerTitle);
		titleView.setText(title);
		titleView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// GREEN and BLUE restyle the title, image button and text button. BLACK instead shows
		// viewLinear, darkens viewHeader and restyles only the title.
		if (color == GREEN){
			setBackground(titleView, R.drawable.btn_header_green_left);
			setBackground(activity.findViewById(R.id.headerImageBtn), R.drawable.btn_header_green_right);
			setBackground(activity.findViewById(R.id.headerTextBtn), R.drawable.btn_header_green_corner);
		}else if (color == BLUE){
			setBackground(titleView, R.drawable.btn_header_blue_left);
			setBackground(activity.findViewById(R.id.headerImageBtn), R.drawable.btn_header_blue_left);
			setBackground(activity.findViewById(R.id.headerTextBtn), R.drawable.btn_header_blue_right);
		}else if (color == BLACK){
			activity.findViewById(R.id.viewLinear).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.viewHeader).setBackgroundResource(R.color.header_black);
			setBackground(titleView, R.drawable.btn_header_white_left);
		}
	}
	

	public static void init2(final Activity activity, int tid, int color) {
		init2(activity, activity.getString(tid), color);
	}


	/**
	 * The loading view is searched under the given view rather than an activity, so pass the
	 * header's root or one of its ancestors.
	 */
	public static void showLoading(View view) {
		view.findViewById(R.id.headerRightloading).setVisibility(View.VISIBLE);
	}

	public static void hideLoading(View view) {
		view.findViewById(R.id.headerRightloading).setVisibility(View.GONE);
	}

	/**
	 * setBackgroundResource can replace a view's padding with the drawable's own padding, so the
	 * padding is saved first and restored afterwards.
	 */
	private static void setBackground(View view, int rid)
	{
		int bottom = view.getPaddingBottom(); 
		int top    = view.getPaddingTop(); 
		int right  = view.getPaddingRight(); 
		int left   = view.getPaddingLeft(); 
		
		view.setBackgroundResource(rid);
		
		view.setPadding(left,top,right,bottom);
	}

	public static void setImageBtn(Activity activity, int rid, OnClickListener click) {
		ImageButton btnImage = ((ImageButton)activity.findViewById(R.id.headerImageBtn));
        btnImage.setImageResource(rid);
        btnImage.setOnClickListener(click);
        btnImage.setVisibility(View.VISIBLE);
	}

	public static void setTextBtn(Activity activity, String title, OnClickListener click) {
		TextView btnText = ((TextView)activity.findViewById(R.id.headerTextBtn));
        btnText.setText(title);
        btnText.setOnClickListener(click);
        btnText.setVisibility(View.VISIBLE);
	}
	
	public static void setTextBtnDisabled(Activity activity, boolean disabled) {
		TextView btnText = ((TextView)activity.findViewById(R.id.headerTextBtn));
        if(disabled) {
        	btnText.setEnabled(false);
			// 0x50FFFFFF is white with alpha 0x50, which dims the label while the button is
			// disabled.
			btnText.setTextColor(0x50FFFFFF);
        } else {
        	btnText.setEnabled(true);
			btnText.setTextColor(Color.WHITE);
        }
	}

	public static void addAssistView(Activity activity, View v) {
		LinearLayout layout = ((LinearLayout)activity.findViewById(R.id.layoutAssist));
        layout.setVisibility(View.VISIBLE);
        
        // Each added view gets wrap-content size and a 10 dp right margin, converted to pixels by
        // Utils.dipToPx. Views accumulate with every call.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = Utils.dipToPx(activity, 10);
        
        v.setLayoutParams(lp);
        layout.addView(v);
	}
}
