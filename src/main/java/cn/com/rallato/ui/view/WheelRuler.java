/*
 * A horizontal ruler the user drags or flings to choose an integer tick value from 0 to max, read
 * off at a fixed centre indicator. Drags and Scroller steps add pixel travel to scrollOffset, and
 * updateScrollOffset turns each whole tick of it into a value change. When a gesture or fling
 * ends, snapToNearest rounds the remainder in. The listener receives value converted to display
 * units.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.Scroller;

import cn.com.rallato.app.R;

public class WheelRuler extends View implements ViewTreeObserver.OnPreDrawListener{

	/**
	 * Positive after a leftward drag, which moves the ticks left and raises value.
	 */
	private int scrollOffset; // current scroll offset (px)
	/**
	 * Counted in ticks: with 5 ticks per unit, 50 reads as 10.0s.
	 */
	private int value = 50; // 播放起始位置取值范围
	private int max = 100; // 播放起始位置最大取值
	private int ticksPerUnit = 5; // Tick per second
	private int viewWidth, viewHeight;
	float contentHeight;
	private int lastX;
	private int tickSpacing = 20;
	private float density;
	private int minFlingVelocity;
	private float vDensity = 1.0f; // 播放起始位置密度
	private VelocityTracker velocityTracker;
	int lineColor;
	int textColor;
	int indicatorColor;
	String unit = "s";
	Paint linePaint = new Paint();
	TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	Paint indicatorPaint = new Paint();
	float shortLineLength;
	float longLineLength;
	private Scroller scroller = new Scroller(getContext());
	private OnRulerValueChangeListener valueListener;
	/**
	 * Ticks per displayed unit; labels and getStartPos divide value by it.
	 */
	float scale;

	public WheelRuler(Context context, AttributeSet attrs) {
		super(context, attrs);

		density = context.getResources().getDisplayMetrics().density;
		longLineLength = 50 * density;
		shortLineLength = 42 * density;

		minFlingVelocity = ViewConfiguration.get(context)
				.getScaledMinimumFlingVelocity();

		Resources res = context.getResources();
		lineColor = res.getColor(android.R.color.white);
		textColor = res.getColor(android.R.color.white);
		indicatorColor = res.getColor(R.color.indicator_color);

		linePaint.setStrokeWidth(6);
		linePaint.setColor(lineColor);

		textPaint.setTextSize(16 * density);
		textPaint.setColor(textColor);

		indicatorPaint.setStrokeWidth(8);
		indicatorPaint.setColor(indicatorColor);

		scale = ticksPerUnit * vDensity;
		
		this.getViewTreeObserver().addOnPreDrawListener(this);
	}

	/**
	 * At density 2 the tick pitch is 40 px, so an offset of 95 raises value by 2 and leaves 15. A
	 * negative offset works the same way toward zero. Beyond either end, value is clamped, the
	 * offset is cleared and any fling is stopped.
	 */
	private void updateScrollOffset() {
		int tickCount = (int) (scrollOffset / (tickSpacing * density));
		if (Math.abs(tickCount) > 0) {
			value += tickCount;
			scrollOffset -= tickCount * tickSpacing * density;
			if (value <= 0 || value > max) {
				value = value <= 0 ? 0 : max;

				scrollOffset = 0;
				scroller.forceFinished(true);
			}

			notifyValueChanged();
		}

		postInvalidate();
	}

	/**
	 * Step i draws tick value+i to the right of centre and value-i to the left, both shifted by
	 * scrollOffset. Ticks at multiples of ticksPerUnit are long and labelled. Ticks past the
	 * padding or outside 0..max are skipped.
	 */
	private void drawRuler(Canvas canvas) {
		canvas.save();

		int faceWidth = viewWidth;

		String digit = "0";
		float textHeight = (int) (Layout.getDesiredWidth(digit, textPaint) * 2
				+ getPaddingTop());

		contentHeight = viewHeight - getPaddingTop() - getPaddingBottom()
				+ textHeight;

		float longTopY = (contentHeight - longLineLength) / 2;
		float shortTopY = (contentHeight - shortLineLength) / 2;

		float pxPerTick = tickSpacing * density;
		float mCenterY = textHeight;

		// j grows by two pitches per step. A 1080 px view with a 40 px pitch therefore runs 55
		// steps, more than the roughly 14 ticks on each side that fit.
		for (int i = 0, j = 0; j <= faceWidth * 4;) {
			float currentTickPosX;
			// With scale 5, tick 50 is labelled 10.0s.
			String valueStr = String.format("%s%s", (float) (value + i) / scale, unit);

			float valueWidth = textPaint.measureText(valueStr);

			// right side
			currentTickPosX = i * pxPerTick
					+ (faceWidth / 2 - scrollOffset);
			if (currentTickPosX + getPaddingRight() < viewWidth
					&& value + i <= max) {
				if ((value + i) % ticksPerUnit == 0) {
					linePaint.setStrokeWidth(6);
					canvas.drawLine(currentTickPosX, longTopY, currentTickPosX,
							longTopY + longLineLength, linePaint);

					canvas.drawText(valueStr,
							currentTickPosX - valueWidth / 2, mCenterY,
							textPaint);
				} else {
					linePaint.setStrokeWidth(4);
					canvas.drawLine(currentTickPosX, shortTopY, currentTickPosX,
							shortTopY + shortLineLength, linePaint);
				}
			}

			// left side
			float currentTickNegX;
			String valueStrNeg = String.format("%s%s", (float) (value - i) / scale, unit);
			float valueWidthNeg = textPaint.measureText(valueStrNeg);
			currentTickNegX = faceWidth / 2 - scrollOffset - i * tickSpacing
					* density;
			if (currentTickNegX > getPaddingLeft() && value - i >= 0) {
				if ((value - i) % ticksPerUnit == 0) {
					linePaint.setStrokeWidth(6);
					canvas.drawLine(currentTickNegX, longTopY, currentTickNegX,
							longTopY + longLineLength, linePaint);
					canvas.drawText(valueStrNeg, currentTickNegX - valueWidthNeg / 2,
							mCenterY, textPaint);
				} else {
					linePaint.setStrokeWidth(4);
					canvas.drawLine(currentTickNegX, shortTopY, currentTickNegX,
							shortTopY + shortLineLength, linePaint);
				}
			}

			j += tickSpacing * 2 * density;
			i++;
		}
		canvas.restore();
	}

	/**
	 * Flings from x 0, and only above the platform's minimum fling speed; computeScroll then
	 * applies the motion.
	 */
	private void startFling(MotionEvent event) {
		// Velocity: pixel / sec
		velocityTracker.computeCurrentVelocity(1000);
		float xVelocity = velocityTracker.getXVelocity();

		if (Math.abs(xVelocity) > minFlingVelocity) {
			scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE, 0, 0);
		}
	}

	/**
	 * With a 40 px pitch, an offset of 25 rounds to one more tick and an offset of 15 to none.
	 * value is then clamped to 0..max.
	 */
	private void snapToNearest() {
		value += Math.round(scrollOffset / (tickSpacing * density));
		value = value <= 0 ? 0 : value;
		value = value > max ? max : value;

		lastX = 0;
		scrollOffset = 0;

		notifyValueChanged();
		postInvalidate();
	}

	private void drawIndicator(Canvas canvas) {
		canvas.save();

		float topY = (contentHeight - shortLineLength) / 2;
		canvas.drawLine(viewWidth / 2, topY + 4, viewWidth / 2, topY
				+ shortLineLength - 4, indicatorPaint);

		canvas.restore();
	}

	/**
	 * With 5 ticks per unit and vDensity 1, value 52 is reported as 10.4.
	 */
	private void notifyValueChanged() {
		if (valueListener != null) {
			if (ticksPerUnit == 10) {
				valueListener.onRulerValueChanged(value / vDensity);
			}
			if (ticksPerUnit == 5) {
				valueListener.onRulerValueChanged(value / scale);
			}
		}
	}

	/**
	 * perUnit 10 keeps start and max as given, at a 10 dp pitch. Any other perUnit uses 5 ticks
	 * per unit at 20 dp and multiplies both by 5, so setRange(2, 20, 5) gives value 10 and max
	 * 100.
	 */
	public void setRange(int start, int max, int perUnit){
		switch (perUnit) {
		case 10:
			ticksPerUnit = 10;
			tickSpacing = 10;
			value = start;
			this.max = max;
			break;
		default:
			ticksPerUnit = 5;
			tickSpacing = 20;
			value = start * 5;
			this.max = max * 5;
			break;
		}
		scale = ticksPerUnit*vDensity;
		
		invalidate();
		
		lastX = 0;
		scrollOffset = 0;
		notifyValueChanged();
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			if (scroller.getCurrX() == scroller.getFinalX()) {
				snapToNearest();
			} else {
				int x = scroller.getCurrX();
				// A positive fling raises the scroller's x and lowers the offset, matching a
				// rightward drag.
				scrollOffset += (lastX - x);
				updateScrollOffset();
				lastX = x;
			}
		}
	}

	public float getStartPos(){
		return value / scale;
	}
	
	public float getValue() {
		return value;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRuler(canvas);
		// drawRuler must run first, since it computes the contentHeight that drawIndicator uses.
		drawIndicator(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int currentX = (int) event.getX();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = currentX;
			scrollOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += (lastX - currentX);
			updateScrollOffset();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// snapToNearest sets lastX to 0, the x the fling starts from, so the first delta in
			// computeScroll is right.
			snapToNearest();
			startFling(event);
			// Returning here also skips the lastX update below, which would overwrite that 0.
			return false;
		}

		lastX = currentX;
		return true;
	}

	/**
	 * Restarts value at 0 in the current tick mode; a fractional max is truncated.
	 */
	public void setMax(float max){
		setRange(0, (int) max, ticksPerUnit);
	}
	
	/**
	 * Changes scale only; it neither redraws nor notifies.
	 */
	public void setVDensity(float density){
		this.vDensity = density;
		scale = ticksPerUnit*vDensity;
	}
	
	public void setValueChangeListener(OnRulerValueChangeListener listener) {
		this.valueListener = listener;
	}

	/**
	 * Reads the size before the first frame, then unregisters; later sizes come from onLayout.
	 */
	@Override
	public boolean onPreDraw() {
		viewWidth = getWidth();
		viewHeight = getHeight();
		getViewTreeObserver().removeOnPreDrawListener(this);
		return true;
	}
}
