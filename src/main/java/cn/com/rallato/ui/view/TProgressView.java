package cn.com.rallato.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import cn.com.rallato.app.R;

/**
 * The Class TProgressView.
 */
@SuppressLint("ClickableViewAccessibility")
public class TProgressView extends View {

	/** The base fraction added to the touch position. */
	float baseFraction;
	
	/** The thumb. */
	Drawable thumb;
	
	/** The viewbg. */
	Drawable background;
	
	/** The start inset. */
	int startInset;
	
	/** The end inset. */
	int endInset;
	
	/** The dragging. */
	private boolean dragging;
	
	/** The max. */
	private int max = 10;
	
	/** The Constant SPAN_DEFAULT. */
	private static final int SPAN_DEFAULT = 5;
	
	/** The start pos. */
	private int startPos = 0;
	
	/** The m down x. */
	int downX;
	
	/** The m view width. */
	int viewWidth = 200;
	
	/** The m view height. */
	int viewHeight = 40;
	
	/** The m thumb inset. */
	int thumbInset = viewHeight / 2;
	
	/** The m thumb span. */
	int thumbSpan = max / 2 >= 5 ? max / 2 : SPAN_DEFAULT;
	
	/** The m paint. */
	Paint paint;
	
	/** The m range. */
	Rect thumbRect;

	/** The m touch slop. */
	private int m_touchSlop;
	
	/** The m tick step. */
	private int m_tickStep;

	/**
	 * Instantiates a new t progress view.
	 *
	 * @param context
	 *          the context
	 * @param attrs
	 *          the attrs
	 */
	public TProgressView(Context context, AttributeSet attrs) {
		// The three-argument constructor reads the styled attributes; style 0 means no default
		// style attribute is applied.
		this(context, attrs, 0);
		initPaint();
	}

	/**
	 * Instantiates a new t progress view.
	 *
	 * @param context
	 *          the context
	 * @param attrs
	 *          the attrs
	 * @param style
	 *          the style
	 */
	public TProgressView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TProgressView, style, 0);

		thumb = a.getDrawable(R.styleable.TProgressView_thumb);
		setThumb(thumb);

		background = a.getDrawable(R.styleable.TProgressView_viewbg);
		int thumbSize = a.getDimensionPixelOffset(
				R.styleable.TProgressView_thumbWidth, 0);
		// A positive thumbWidth attribute replaces the default inset, which is half the initial 40
		// px height, so 20.
		thumbInset = thumbSize > 0 ? thumbSize : thumbInset;
		a.recycle();
		ViewConfiguration config = ViewConfiguration.get(context);
		m_touchSlop = config.getScaledTouchSlop();
		initPaint();
	}

	/**
	 * Draw ticks.
	 *
	 * @param canvas
	 *          the canvas
	 */
	private void drawTicks(Canvas canvas) {
		int count = max;
		// The division is integer and happens before the float conversion. Width 205 with max 10
		// gives 20, and the remainder is dropped. max must be above zero here.
		float tickSpacing = (viewWidth - startInset - endInset) / count;

		for (int i = 0; i < count; i++) {
			float x = i * tickSpacing;
			canvas.drawLine(x, 0, x, viewHeight, paint);
		}
	}

	/**
	 * Seek to touch.
	 *
	 * @param event
	 *          the event
	 */
	private void seekToTouch(MotionEvent event) {
		float offset = 0.0F;
		int width = getWidth();
		int effectiveWidth = width - startInset - endInset;
		int x = (int) event.getX();
		float fraction;
		// Touches left of the start inset pin to 0 and touches past the end inset pin to 1.
		// baseFraction is added only between the insets.
		if (x < startInset) {
			fraction = 0.0f;
		} else if (x > width - endInset) {
			fraction = 1.0f;
		} else {
			fraction = (float) (x - startInset) / effectiveWidth;
			offset = baseFraction;
		}
		// Truncates toward zero. With width 200, no insets, x 50 and max 10, fraction is 0.25 and
		// the position is 2.
		setStartPos((int) (offset + fraction * getMax()));
	}

	/**
	 * Disallow parent intercept.
	 */
	private void disallowParentIntercept() {
		ViewParent parent = getParent();
		if (parent != null) {
			// Keeps a scrolling parent from taking over the gesture once this view has started
			// tracking it.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Update thumb bounds.
	 */
	private void updateThumbBounds() {
		// Converts positions to pixels, multiplying before dividing to keep integer precision.
		// startPos 3, width 200 and max 10 give left 60. A span of 5 then gives right 160.
		thumbRect.left = startPos * viewWidth / max;
		thumbRect.right = thumbRect.left + thumbSpan * viewWidth / max;
		thumbRect.bottom = viewHeight;
		// The thumb covers the lower four fifths of the view.
		thumbRect.top = viewHeight / 5;
		if (thumb != null) {
			thumb.setBounds(thumbRect);
		}
	}

	/**
	 * Sets the start pos.
	 *
	 * @param pos
	 *          the new start pos
	 */
	private void setStartPos(int pos) {
		if (startPos != pos) {
			startPos = pos;
			// Keeps the window end at or below max. With max 10 and span 5, a request of 8 becomes
			// 5. The equality check above compares the unclamped value.
			startPos = pos > max - thumbSpan ? max - thumbSpan : pos;
			updateThumbBounds();
			invalidate();
		}
	}

	/**
	 * Init paint.
	 */
	void initPaint() {
		// Also allocates thumbRect, so this must run before onLayout calls updateThumbBounds.
		thumbRect = new Rect(0, 0, 60, 10);
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5);
		paint.setStyle(Style.FILL);
	}

	/**
	 * Begin drag.
	 */
	void beginDrag() {
		dragging = true;
	}

	/**
	 * End drag.
	 */
	void endDrag() {
		dragging = false;
	}

	/**
	 * Gets the max.
	 *
	 * @return the max
	 */
	public synchronized int getMax() {
		return max;
	}

	/**
	 * Gets the start pos.
	 *
	 * @return the start pos
	 */
	public int getStartPos() {
		return startPos;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (background != null) {
			// Drawn first so the ticks and window edges appear on top. Its bounds are set in
			// onLayout.
			background.draw(canvas);
		}
		drawTicks(canvas);
		// Two vertical lines mark the left and right edges of the thumb window.
		canvas.drawLine(thumbRect.left, 0, thumbRect.left, thumbRect.bottom,
				paint);
		canvas.drawLine(thumbRect.right, 0, thumbRect.right, thumbRect.bottom,
				paint);
		if (thumb != null) {
			thumb.draw(canvas);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		// A zero size from layout keeps the previous values, so the position-to-pixel math still
		// has a width to work with.
		viewWidth = width > 0 ? width : viewWidth;
		viewHeight = height > 0 ? height : viewHeight;
		if (background != null) {
			Rect bounds = background.getBounds();
			bounds.bottom = viewHeight;
			bounds.right = viewWidth;
			// The background fills only the bottom thumbInset pixels across the full width.
			bounds.top = viewHeight - thumbInset;
		}
		updateThumbBounds();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			setPressed(true);
			beginDrag();
			seekToTouch(event);
			disallowParentIntercept();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				seekToTouch(event);
			} else {
				float x = Math.abs(event.getX() - downX);

				// Without a drag in progress, movement starts one only after horizontal travel
				// exceeds the system touch slop.
				if (x > m_touchSlop) {
					setPressed(true);
					beginDrag();
					seekToTouch(event);
					disallowParentIntercept();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (dragging) {
				seekToTouch(event);
				endDrag();
				setPressed(false);
			} else {
				// A tap with no drag still seeks. Dragging is set only for the duration of this
				// one seek.
				beginDrag();
				seekToTouch(event);
				endDrag();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				endDrag();
				setPressed(false);
			}
			invalidate();
			break;
		}
		// Every event is consumed while enabled, so this view receives the rest of the gesture.
		return true;
	}

	/**
	 * Sets the fx duration.
	 *
	 * @param span
	 *          the new fx duration
	 */
	public void setFxDuration(int span) {
		// The new span is not clamped against max here.
		thumbSpan = span;
		updateThumbBounds();
		invalidate();
	}

	/**
	 * Sets the max.
	 *
	 * @param max
	 *          the new max
	 */
	public synchronized void setMax(int max) {
		if (max < 1)
			max = 1;
		if (max != this.max) {
			this.max = max;
			if (startPos > max)
				startPos = max;
			invalidate();
		}
		// Recomputed when unset or when there would be more than 20 steps. max 100 gives 5, max 30
		// gives 2, and max 10 gives 1. The floor of 1 keeps the step above zero.
		if (m_tickStep == 0 || getMax() / m_tickStep > 20) {
			int step = Math.max(1, Math.round((float) getMax() / 20));
			m_tickStep = (step < 0) ? -step : step;
		}
	}

	/**
	 * Sets the thumb.
	 *
	 * @param thumb
	 *          the new thumb
	 */
	public void setThumb(Drawable thumb) {
	}
}
