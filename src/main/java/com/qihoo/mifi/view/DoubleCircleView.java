/*
 * Shows two ring gauges side by side, one for data use and one for battery, with text labels, all
 * inflated from one layout into this container. setStatus is the main entry: it cancels any
 * charging sweep or calibration animation, fills the flow labels and ring, then picks a battery
 * icon and ring state from the status code. Two self-running effects share the rings with these
 * setters: a Timer-driven charging sweep on the battery ring and a repeating ValueAnimator on the
 * flow ring. Each is stopped before its ring is set again, so a stale effect cannot overwrite a
 * new value.
 */
package com.qihoo.mifi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.qihoo.mifi.model.StatusBean;
import com.qihoo.mifi.utils.Utils;
import com.qihoo.wifi4G.R;

import java.util.Timer;
import java.util.TimerTask;

public class DoubleCircleView extends LinearLayout {

	private static final String TAG = "DoubleCircleView";
	private TextView tvUnusedFlow;
	private TextView tvTotalFlow;

	private CircleView viewFlowCircle;
	private CircleView viewBatteryCircle;
	private ImageView ivBattery;
	private TextView tvBattery;
	private TextView tvCharging;
	/**
	 * Last data-use fraction given to setFlow or setStatus; stopCalibration puts the flow ring
	 * back to it.
	 */
	private float mUsedFlowPercent;
	// 充电闪烁定时器
	private Timer mBatteryTimer = null;
	/**
	 * Current fill of the charging sweep, stepped down by the timer task and reset to 1 at each
	 * start.
	 */
	private float mBatteryPercent;

	// 流量校准动画
	private ValueAnimator mAnimation = null;
	/**
	 * Moves the flow ring frame by frame to each float the calibration animator produces.
	 */
	private ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float animatedValue = (Float) animation.getAnimatedValue();
			viewFlowCircle.setPercent(animatedValue, false);
		}
	};

	public DoubleCircleView(Context context) {
		super(context);
		init(context, null);
	}

	public DoubleCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.view_double_circle, null);
		addView(rootView);
		setGravity(Gravity.CENTER);
		// addView with no explicit params gives the child LinearLayout.LayoutParams, which is why
		// this cast holds; the width is then fixed at 240 dp.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
		lp.width = Utils.dipToPx(context, 240);

		tvUnusedFlow = (TextView) rootView.findViewById(R.id.tvUnusedFlow);
		tvTotalFlow = (TextView) rootView.findViewById(R.id.tvTotalFlow);
		ivBattery = (ImageView) rootView.findViewById(R.id.ivBattery);
		tvBattery = (TextView) rootView.findViewById(R.id.tvBattery);
		tvCharging = (TextView) rootView.findViewById(R.id.tvCharging);
		viewFlowCircle = (CircleView) rootView
				.findViewById(R.id.viewLeftCircle);
		viewBatteryCircle = (CircleView) rootView
				.findViewById(R.id.viewRightCircle);
	}

	/**
	 * Cancels calibration first, otherwise the running animator would keep overwriting the new
	 * value on the ring.
	 */
	public void setFlow(float usedFlowPercent) {
		inStopCalibration();
		inSetFlow(usedFlowPercent);
	}

	private void inSetFlow(float usedFlowPercent) {
		this.mUsedFlowPercent = usedFlowPercent;
		viewFlowCircle.setPercent(mUsedFlowPercent);
	}

	/**
	 * Raises spanned text by a fraction of the font ascent. Ascent is negative, so a positive
	 * ratio moves text up: with ascent -20 px and ratio 1 the baseline shift is -20, i.e. 20 px
	 * higher.
	 */
	public class SuperscriptSpanAdjuster extends MetricAffectingSpan {
		/** shifts the baseline by this fraction of the ascent */
		double ratio = 0.5;

		public SuperscriptSpanAdjuster() {
		}

		public SuperscriptSpanAdjuster(double ratio) {
			this.ratio = ratio;
		}

		@Override
		public void updateDrawState(TextPaint paint) {
			paint.baselineShift += (int) (paint.ascent() * ratio);
		}

		/**
		 * Applied while measuring too, so the line height makes room for the raised text.
		 */
		@Override
		public void updateMeasureState(TextPaint paint) {
			paint.baselineShift += (int) (paint.ascent() * ratio);
		}
	}

	/**
	 * Shrinks the last character to half the view's text size and raises it by a full ascent,
	 * giving a small superscript unit. The string must be non-empty: for an empty one start would
	 * be -1, which setSpan rejects.
	 */
	public void setUnusedFlow(String unusedFlow) {
		SpannableString ss = new SpannableString(unusedFlow);
		int end = unusedFlow.length();
		int start = end - 1;
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(
				(int) (tvUnusedFlow.getTextSize() / 2));
		ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new SuperscriptSpanAdjuster(1), start, end, 0);
		tvUnusedFlow.setText(ss);
	}

	public void setBattery(float battery) {
		viewBatteryCircle.setPercent(battery);
	}

	public void setStatus(StatusBean status) {
		stopCharing();
		inStopCalibration();
		mUsedFlowPercent = status.getUsedFlowPercent();
		tvTotalFlow.setText("共" + status.getDataLimit());
		setUnusedFlow(status.getUnusedFlow());
		inSetFlow(mUsedFlowPercent);

		// 用电量设置
		tvBattery.setText((100 - status.batteryUsed) + "%");
		// The ring shows the used fraction from 0 to 1; cases 3 and 4 below replace it, and case 1
		// overrides it with the sweep.
		viewBatteryCircle.setPercent(status.batteryUsed / 100f, false);
		Drawable drawable;
		// Any status code not listed keeps the previous icon and ring.
		switch (status.batteryStatus) {
		case 0:
			int battery = 100 - status.batteryUsed;
			// Remaining percent in tens picks the icon: 65 left gives 6 and the three-bar icon, 95
			// gives 9 and the full one. An index outside 0 to 10 matches no branch and the icon
			// stays as it was.
			int animIndex = (battery) / 10;
			if (animIndex == 10 || animIndex == 9) {
				drawable = getResources().getDrawable(
						R.drawable.icon_battery_white_full);
				ivBattery.setImageDrawable(drawable);
			} else if (animIndex == 8 || animIndex == 7 || animIndex == 6) {
				drawable = getResources().getDrawable(
						R.drawable.icon_battery_white_3);
				ivBattery.setImageDrawable(drawable);
			} else if (animIndex == 5 || animIndex == 4 || animIndex == 3
					|| animIndex == 2) {
				drawable = getResources().getDrawable(
						R.drawable.icon_battery_white_2);
				ivBattery.setImageDrawable(drawable);
			} else if (animIndex == 1 || animIndex == 0) {
				drawable = getResources().getDrawable(
						R.drawable.icon_battery_white_low);
				ivBattery.setImageDrawable(drawable);
			}
			break;

		case 1:
			drawable = getResources().getDrawable(
					R.drawable.icon_battery_white_charing);
			ivBattery.setImageDrawable(drawable);
			// Starts the repeating sweep, which replaces the ring value set above until the next
			// setStatus or stopCharing.
			startCharing();
			break;
		case 2:
			drawable = getResources().getDrawable(
					R.drawable.icon_battery_charing_low);
			ivBattery.setImageDrawable(drawable);
			break;
		case 3:
			drawable = getResources().getDrawable(
					R.drawable.icon_battery_white_full);
			ivBattery.setImageDrawable(drawable);
			// Shows the remaining fraction instead of the used one set above, through the
			// one-argument setPercent.
			viewBatteryCircle.setPercent((100 - status.batteryUsed) / 100f);
			break;
		case 4:
			// Fills the ring completely and leaves the icon unchanged.
			viewBatteryCircle.setPercent(1f);
			break;

		default:
			break;
		}
	}

	/**
	 * 开始充电
	 */
	public void startCharing() {
		// Clears any running timer first, so a repeated call restarts the sweep from 1 instead of
		// running two timers; the null check below then always passes.
		stopCharing();
		if (mBatteryTimer == null) {
			tvBattery.setVisibility(View.INVISIBLE);
			tvCharging.setVisibility(View.VISIBLE);
			mBatteryPercent = 1;

			mBatteryTimer = new Timer();
			// First run is immediate and repeats every 800 ms on the timer's thread: the fill
			// steps down by 0.2 from 1, and once it drops below zero it wraps back to 1, so the
			// ring drains in about five steps and refills.
			mBatteryTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mBatteryPercent -= 0.2;
					if (mBatteryPercent < 0) {
						mBatteryPercent = 1;
					}
					viewBatteryCircle.setPercent(mBatteryPercent, false);
				}
			}, 0, 800);
		}
	}

	/**
	 * 停止充电
	 */
	public void stopCharing() {
		// Restores the percentage label only when a sweep was running; otherwise the labels are
		// left alone.
		if (mBatteryTimer != null) {
			tvBattery.setVisibility(View.VISIBLE);
			tvCharging.setVisibility(View.GONE);
			mBatteryTimer.cancel();
			mBatteryTimer = null;
		}
	}

	/**
	 * 开始校准
	 */
	public void startCalibration() {
		Log.e(TAG, "开始校准");
		// Cancels any running animator so only one drives the flow ring.
		inStopCalibration();
		mAnimation = new ValueAnimator();
		mAnimation.addUpdateListener(listener);
		mAnimation.setDuration(2800);
		mAnimation.setRepeatCount(ValueAnimator.INFINITE);
		mAnimation.setRepeatMode(ValueAnimator.RESTART);
		// Each 2800 ms cycle goes from the current fill up to full, down to empty and back to the
		// start, then repeats until cancelled; from 0.3 that is 0.3 to 1, 1 to 0, 0 to 0.3.
		mAnimation.setFloatValues(viewFlowCircle.getPercent(), 1, 0,
				viewFlowCircle.getPercent());
		mAnimation.start();
	}

	/**
	 * 停止校准
	 */
	public void stopCalibration() {
		Log.e(TAG, "停止校准");
		inStopCalibration();
		// The animator leaves the ring wherever it was cancelled, so the stored value is put back.
		viewFlowCircle.setPercent(mUsedFlowPercent);
	}

	/**
	 * 停止校准，
	 */
	private void inStopCalibration() {
		// Cancels without restoring the ring; each caller sets the value itself afterwards.
		if (mAnimation != null) {
			mAnimation.cancel();
			mAnimation = null;
		}
	}
}
