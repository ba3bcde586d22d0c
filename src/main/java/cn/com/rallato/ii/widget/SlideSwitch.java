/*
 * Reads its theme colour, starting state and corner shape from the slideswitch XML attributes,
 * falling back to a fixed colour, closed and circle. Every finger release becomes performClick.
 * performClick flips the state, redraws, then tells the listener the new value.
 */
package cn.com.rallato.ii.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.rallato.app.R;

/**
 * An on/off switch: a track in the theme colour while open, grey while closed, with the thumb at
 * the open or closed end. A tap turns it over and tells the listener; setState does not.
 */
public class SlideSwitch extends View {

	private static final int SHAPE_CIRCLE = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int themeColor;
	private final int shape;
	private boolean open;
	private SlideListener listener;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
		themeColor = a.getColor(R.styleable.slideswitch_themeColor, Color.rgb(0x2e, 0x7d, 0xd7));
		open = a.getBoolean(R.styleable.slideswitch_isOpen, false);
		// Any shape value other than SHAPE_CIRCLE gives square corners in onDraw.
		shape = a.getInt(R.styleable.slideswitch_shape, SHAPE_CIRCLE);
		a.recycle();
	}

	public void setState(boolean open) {
		this.open = open;
		invalidate();
	}

	public boolean getState() {
		return open;
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Taking the down event is what lets the later release arrive here.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		setState(!open);
		if (listener != null) {
			listener.onSwitch(open);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float radius = shape == SHAPE_CIRCLE ? height / 2 : 0;
		rect.set(0, 0, getWidth(), height);
		paint.setColor(open ? themeColor : Color.LTGRAY);
		canvas.drawRoundRect(rect, radius, radius, paint);
		float inset = height / 10;
		// The thumb is a square inset by a tenth of the height: at 100 by 40 the inset is 4 and
		// the side 32, spanning 64 to 96 when open and 4 to 36 when closed.
		float left = open ? getWidth() - height + inset : inset;
		rect.set(left, inset, left + height - 2 * inset, height - inset);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
