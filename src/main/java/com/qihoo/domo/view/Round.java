/*
 * Paints a filled rounded rectangle inside the view's padding, with an optional stroked border
 * around it, using colors, border width and corner radius from XML attributes or setters. Setters
 * only store values; draw() turns them into bounds and paints and then invalidates. onSizeChanged
 * calls draw() so the bounds follow the current size.
 */
package com.qihoo.domo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.qihoo.wifi4G.R;

public class Round extends BView {		
	/**
	 * Last size from onSizeChanged; the bounds are computed from these, so they have zero size
	 * until the view is first sized.
	 */
	private int layout_height = 0;
	private int layout_width = 0;	
	private float paddingTop = 0;
	private float paddingBottom = 0;
	private float paddingLeft = 0;
	private float paddingRight = 0;
	private float radius;
	

	private int circleColor = 0xFFFF0000;
	private int borderColor = 0xFF000000;	
	private float borderWidth = 0x00000000;

	private RectF circleBounds = new RectF();
	private RectF borderBounds = new RectF();

	private Paint circlePaint = new Paint();
	private Paint borderPaint = new Paint();
	public Round(Context context) {
		super(context);
		init();
	}		
	public Round(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// Runs after init so an XML radius overrides the default.
		parseAttributes(context.obtainStyledAttributes(attrs,
				R.styleable.Domo_Round));
	}
	private void init(){
		radius=px(10);
	}
	private void parseAttributes(TypedArray attributes) {
		circleColor = attributes.getColor(R.styleable.Domo_Round_circleColor, circleColor);
		borderColor = attributes.getColor(R.styleable.Domo_Round_borderColor, borderColor);
		borderWidth = attributes.getDimension(R.styleable.Domo_Round_borderWidth, borderWidth);
		radius=attributes.getDimension(R.styleable.Domo_Round_radius,radius);
		attributes.recycle();
	}
	private void setupBounds() {
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		// The fill is inset by the border width, and the border path sits half a stroke width plus
		// one pixel in, so the stroke centered on it stays inside the padding: width 100, height
		// 40, no padding and border 4 give fill (4,4,96,36) and border (3,3,97,37).
		circleBounds = new RectF(paddingLeft + borderWidth, paddingTop + borderWidth, layout_width - paddingRight - borderWidth, layout_height - paddingBottom - borderWidth);
		float t = borderWidth / 2;
		borderBounds = new RectF(paddingLeft + t + 1, paddingTop + t + 1, layout_width - paddingRight - t - 1, layout_height - paddingBottom - t - 1);
	}

	private void setupPaints() {		
		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);

		borderPaint.setColor(borderColor);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layout_width = w;
		layout_height = h;
		draw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The border is painted first so the fill covers its inner half; it is skipped at zero
		// width.
		if (borderWidth > 0) {
			canvas.drawRoundRect(borderBounds, radius, radius,borderPaint);;
		}
		canvas.drawRoundRect(circleBounds, radius, radius,circlePaint);
		canvas.restore();
	}
	

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void draw(){
		setupBounds();
		setupPaints();
		invalidate();
	}
}
