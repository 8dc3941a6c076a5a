package com.qihoo.domo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the drawn shapes. onDraw saves the canvas, and each subclass restores it at the end of its
 * own onDraw.
 */
public class BView extends View {

	public BView(Context context) {
		super(context);
	}

	public BView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
	}

	/** DP 转换 像素 **/
	protected int px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
