/*
 * Keeps the arc geometry and paints in step with size and attributes: onSizeChanged and the sweep
 * setters call draw, which rebuilds the bounds and the three stroke paints and then invalidates,
 * and onDraw strokes the track, first and second arcs. Angles follow Canvas.drawArc, degrees
 * clockwise from 3 o'clock; clockwise false flips the sign of every sweep. When a pointer is set,
 * it is turned again whenever a sweep or its base angle changes.
 */
package com.qihoo.domo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.qihoo.wifi4G.R;

/**
 * An arc track from startAngle spanning sweepAngle, with two progress arcs on it: the first from the
 * start, the second after a gap of space degrees. An attached pointer turns to the end of the
 * progress.
 */
public class ProgressArc extends BView {

	private int layout_height = 0;
	private int layout_width = 0;

	private float startAngle = 135;
	private float sweepAngle = 270;
	private float firstSweepAngle = 0;
	private float secondSweepAngle = 0;
	private float space = 10;
	private int firstspinColor = 0xff33cc66;
	private int secondspinColor = 0xff3399ff;
	private int circleColor = 0x33ffffff;
	private float barWidth = 20;
	private boolean clockwise = true;

	private RectF arcBounds = new RectF();
	private Paint circlePaint = new Paint();
	private Paint firstPaint = new Paint();
	private Paint secondPaint = new Paint();

	private RotatePointer pointer;
	private float pointerRotate = 0;

	public ProgressArc(Context context) {
		super(context);
	}

	public ProgressArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read only when built from XML; the one-argument constructor keeps the
		// field defaults.
		parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.Domo_Progress_Arc));
	}

	private void parseAttributes(TypedArray a) {
		startAngle = a.getFloat(R.styleable.Domo_Progress_Arc_startAngle, startAngle);
		sweepAngle = a.getFloat(R.styleable.Domo_Progress_Arc_sweepAngle, sweepAngle);
		firstSweepAngle = a.getFloat(R.styleable.Domo_Progress_Arc_firstsweepAngle, firstSweepAngle);
		secondSweepAngle = a.getFloat(R.styleable.Domo_Progress_Arc_secondsweepAngle, secondSweepAngle);
		space = a.getFloat(R.styleable.Domo_Progress_Arc_space, space);
		firstspinColor = a.getColor(R.styleable.Domo_Progress_Arc_firstspinColor, firstspinColor);
		secondspinColor = a.getColor(R.styleable.Domo_Progress_Arc_secondspinColor, secondspinColor);
		circleColor = a.getColor(R.styleable.Domo_Progress_Arc_circleColor, circleColor);
		barWidth = a.getDimension(R.styleable.Domo_Progress_Arc_barWidth, barWidth);
		clockwise = a.getBoolean(R.styleable.Domo_Progress_Arc_clockwise, clockwise);
		a.recycle();
	}

	/**
	 * Fits the largest square, centred, inset by half the bar so the stroke stays inside. Width
	 * 300, height 200, bar 20, no padding: min 200, left 0+50+10=60, top 0+0+10=10, right
	 * 60+200-20=240, bottom 10+200-20=190.
	 */
	private void setupBounds() {
		int minValue = Math.min(layout_width, layout_height);
		float left = getPaddingLeft() + (layout_width - minValue) / 2 + barWidth / 2;
		float top = getPaddingTop() + (layout_height - minValue) / 2 + barWidth / 2;
		arcBounds = new RectF(left, top, left + minValue - getPaddingLeft() - getPaddingRight() - barWidth,
				top + minValue - getPaddingTop() - getPaddingBottom() - barWidth);
	}

	private void setupPaints() {
		setupPaint(circlePaint, circleColor);
		setupPaint(firstPaint, firstspinColor);
		setupPaint(secondPaint, secondspinColor);
	}

	private void setupPaint(Paint paint, int color) {
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(barWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layout_width = w;
		layout_height = h;
		// The bounds depend on the size, so they are rebuilt here before any frame uses them.
		draw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float direction = clockwise ? 1 : -1;
		canvas.drawArc(arcBounds, startAngle, direction * sweepAngle, false, circlePaint);
		// Sweeps of zero or less draw nothing, so no empty arc is stroked.
		if (firstSweepAngle > 0) {
			canvas.drawArc(arcBounds, startAngle, direction * firstSweepAngle, false, firstPaint);
		}
		if (secondSweepAngle > 0) {
			// The second arc starts after the first plus the gap: start 135, first 90, space 10
			// gives 235 clockwise, or 35 when counter-clockwise.
			canvas.drawArc(arcBounds, startAngle + direction * (firstSweepAngle + space),
					direction * secondSweepAngle, false, secondPaint);
		}
	}

	public void setPointer(RotatePointer pointer) {
		this.pointer = pointer;
		rotatePointer();
	}

	/** the pointer's angle when no progress is shown */
	public void setPointerRotate(float rotate) {
		pointerRotate = rotate;
		rotatePointer();
	}

	private void rotatePointer() {
		if (pointer != null) {
			// The gap counts only when a second arc shows: first 90, space 10, second 30 gives
			// 130; with second 0 it is just 90.
			float progress = firstSweepAngle + (secondSweepAngle > 0 ? space + secondSweepAngle : 0);
			pointer.setRotate(pointerRotate + (clockwise ? progress : -progress));
		}
	}

	public void setfirstSweepAngle(float angle) {
		firstSweepAngle = angle;
		rotatePointer();
		// The pointer is turned before the redraw is scheduled, so both show the new sweep
		// together.
		draw();
	}

	public void setsecondSweepAngle(float angle) {
		secondSweepAngle = angle;
		rotatePointer();
		draw();
	}

	public float getSweepAngle() {
		return sweepAngle;
	}

	public float getSpace() {
		return space;
	}

	public void draw() {
		// Bounds first, since the paints take only the bar width and colours; invalidate then asks
		// for onDraw.
		setupBounds();
		setupPaints();
		invalidate();
	}
}
