/*
 * Draws a faint full ring as track and, over it, an arc of 360 times mPercent. setPercent clamps
 * the value and either animates mPercent from where it stands or sets it at once; only the latter
 * uses postInvalidate.
 */
package com.qihoo.mifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.qihoo.wifi4G.R;

/**
 * A ring filled clockwise from the top by a fraction from 0 to 1; values outside are clamped.
 * setPercent may be called from any thread without animation.
 */
public class CircleView extends View {
	private int circleColor = 0xffffffff;
	private float strokeWidth = 10;
	private float mPercent = 0;
	private ValueAnimator mAnimator;
	private Paint trackPaint = new Paint();
	private Paint percentPaint = new Paint();
	private RectF bounds = new RectF();

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
		circleColor = a.getColor(R.styleable.CircleView_circleColor, circleColor);
		strokeWidth = a.getDimension(R.styleable.CircleView_strokeWidth, strokeWidth);
		a.recycle();
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
		// Keeps the colour's RGB with alpha 0x40, about a quarter opaque, so the track is a faint
		// version of the fill.
		trackPaint.setColor((circleColor & 0x00ffffff) | 0x40000000);
		// Copies the stroke width, style and anti-aliasing, then only the colour differs.
		percentPaint.set(trackPaint);
		percentPaint.setColor(circleColor);
	}

	public float getPercent() {
		return mPercent;
	}

	public void setPercent(float percent) {
		setPercent(percent, true);
	}

	public void setPercent(float percent, boolean animate) {
		if (mAnimator != null) {
			// A running animation is stopped first so two animators never write mPercent at once.
			mAnimator.cancel();
			mAnimator = null;
		}
		// 1.3 becomes 1, -0.2 becomes 0; NaN fails both tests and also becomes 0.
		percent = percent > 1 ? 1 : percent > 0 ? percent : 0;
		if (animate) {
			// Starts from the current mPercent, so an interrupted animation continues from where
			// it stopped.
			mAnimator = ValueAnimator.ofFloat(mPercent, percent);
			mAnimator.setDuration(500);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mPercent = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
		} else {
			mPercent = percent;
			// postInvalidate works off the main thread too, unlike the invalidate used in the
			// animator callback.
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = strokeWidth / 2;
		// Inset by half the stroke so the ring stays inside the padding.
		bounds.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
				getHeight() - getPaddingBottom() - half);
		canvas.drawArc(bounds, 0, 360, false, trackPaint);
		// -90 is the top; 0.25 sweeps 90 degrees clockwise to the 3 o'clock point.
		canvas.drawArc(bounds, -90, 360 * mPercent, false, percentPaint);
	}
}
