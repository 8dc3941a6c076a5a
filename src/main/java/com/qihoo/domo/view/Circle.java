/*
 * Draws a filled circle centered in the largest square that fits the view, with an optional ring
 * around it. Colors and ring width come from XML attributes or setters. onSizeChanged stores the
 * size and calls draw(), which recomputes bounds and paints before invalidating; onDraw then
 * paints from those cached values.
 */
package com.qihoo.domo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.qihoo.wifi4G.R;

public class Circle extends BView {

	private int layout_height = 0;
	private int layout_width = 0;
	
	private float paddingTop = 0;
	private float paddingBottom = 0;
	private float paddingLeft = 0;
	private float paddingRight = 0;

	private int circleColor = 0xffffffff;
	private int borderColor = 0xff000000;

	private float borderWidth = 0f;
	private float circleRadius = 0f;
	private RectF circleBounds = new RectF();
	private RectF borderBounds = new RectF();

	private Paint circlePaint = new Paint();
	private Paint borderPaint = new Paint();

	public Circle(Context context) {
		super(context);
	}

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Domo_Circle);
		parseAttributes(a);
	}

	/**
	 * Recycles the TypedArray, so the caller must not touch it afterwards.
	 */
	private void parseAttributes(TypedArray a) {
		// The current field values serve as defaults.
		circleColor = a.getColor(R.styleable.Domo_Circle_circleColor, circleColor);
		borderColor = a.getColor(R.styleable.Domo_Circle_borderColor, borderColor);
		borderWidth = a.getDimension(R.styleable.Domo_Circle_borderWidth, borderWidth);
		a.recycle();
	}

	/**
	 * Example: a 200x100 view with no padding and ring width 4 gives minValue 100 and xOffset 100,
	 * so the left and right paddings are 50 each; circleBounds runs from 54,4 to 146,96, giving
	 * radius 46. Odd offsets are halved by integer division, so one pixel is dropped.
	 */
	private void setupBounds() {
		// 圆在最小维度
		int minValue = Math.min(layout_width, layout_height);
		int xOffset = layout_width - minValue;
		int yOffset = layout_height - minValue;

		// 圆的方框
		paddingTop = getPaddingTop() + (yOffset / 2);
		paddingBottom = getPaddingBottom() + (yOffset / 2);
		paddingLeft = getPaddingLeft() + (xOffset / 2);
		paddingRight = getPaddingRight() + (xOffset / 2);

		// 除去边界之后的方框
		circleBounds = new RectF(paddingLeft + borderWidth, paddingTop + borderWidth, layout_width - paddingRight - borderWidth, layout_height - paddingBottom - borderWidth);
		circleRadius = (circleBounds.width() / 2f);

		// 外部边框方框
		float rimHalfWidth = (borderWidth / 2f);
		// 增加1个像素以确保矩形是在框内
		borderBounds = new RectF(paddingLeft + rimHalfWidth + 1, paddingTop + rimHalfWidth + 1, layout_width - paddingRight - rimHalfWidth - 1, layout_height - paddingBottom - rimHalfWidth - 1);
	}

	private void setupPaints() {
		circlePaint.setColor(this.circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);

		borderPaint.setColor(this.borderColor);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(this.borderWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 尺寸变化后需要重新调整bounds
		super.onSizeChanged(w, h, oldw, oldh);
		
		layout_width = w;
		layout_height = h;
		
		// Until the first size change the stored size is zero, so any bounds computed before it
		// are empty.
		draw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// draw the rim, then the colored fill inside it
		if (borderWidth > 0) {
			canvas.drawArc(borderBounds, 0, 360, false, borderPaint);
		}
		// The center is rebuilt from padding, ring width and radius, matching the center of
		// circleBounds; in the example above that is 100,50.
		canvas.drawCircle(circleRadius + paddingLeft + borderWidth, 
				circleRadius + paddingTop + borderWidth, 
				circleRadius, circlePaint);
		canvas.restore();
	}

	public void setCircleColor(int c) {
		this.circleColor = c;
		draw();
	}
	
	/**
	 * Only stores the value; it shows once draw() runs again, for example on the next size change
	 * or setCircleColor call.
	 */
	public void setBorderColor(int c){
		this.borderColor=c;
	}
	
	public void setBorderWidth(float w){
		this.borderWidth=w;
	}

	public void draw() {
		setupBounds();
		setupPaints();
		invalidate();
	}
}
