/*
 * Draws the attribute-supplied drawable centered in the view and turned by the angle from
 * setRotate, which stores the angle and invalidates so onDraw repaints.
 */
package com.qihoo.domo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo.wifi4G.R;

public class RotatePointer extends ImageView{
	private Drawable bmd;
	private float rotate;
	public RotatePointer(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.RotatePointer));
	}
	private void parseAttributes(TypedArray attributes) {
		bmd = attributes.getDrawable(R.styleable.RotatePointer_rotateImageDrawable);
		attributes.recycle();
	}
	public void setRotate(float rotate){
		this.rotate=rotate;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		int mTempWidth = bmd.getIntrinsicWidth();
		int mTempHeigh = bmd.getIntrinsicHeight();
		int centerX=getWidth()/2;
		int centerY=getHeight()/2;
		// The rotation stays on the canvas, so the ImageView content drawn by super.onDraw turns
		// too.
		canvas.rotate(rotate,centerX,centerY);
		// Intrinsic size is kept and centered: a 40x20 drawable in a 100x60 view gets bounds (30,
		// 20, 70, 40).
		bmd.setBounds(centerX - mTempWidth/2, centerY - mTempHeigh/2, mTempWidth/2 + centerX, mTempHeigh/2 + centerY);
		bmd.draw(canvas);
		super.onDraw(canvas);
	}
}
