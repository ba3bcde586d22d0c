/*
 * Grid whose scrolling can be switched on and off, while a GestureDetector sees every touch the
 * grid receives. When scrollable, it asks its parent not to intercept on down and move, so the
 * grid keeps the gesture. When not scrollable, it never intercepts and moves skip GridView's
 * handling. scrollable starts false.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

public class HackeyGrid extends GridView {

	boolean moved;
	float downRawX, downRawY;
	private boolean scrollable;
	GestureDetector gestureDetector;
	GridTapListener gridTouchListener;

	public HackeyGrid(Context context, AttributeSet attributes) {
		super(context, attributes);
		initGestureDetector(context);
	}

	public HackeyGrid(Context context) {
		super(context);
		initGestureDetector(context);
	}

	private void initGestureDetector(Context context) {
		gestureDetector = new GestureDetector(context.getApplicationContext(), new GridGestureListener(this));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		switch (paramMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (scrollable)
				getParent().requestDisallowInterceptTouchEvent(true);
			// Screen coordinates of the down point, independent of where the grid sits.
			downRawX = paramMotionEvent.getRawX();
			downRawY = paramMotionEvent.getRawY();
			break;
		case MotionEvent.ACTION_UP:

			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// moved is cleared on every move and every up, whether or not the parent was locked.
			if (moved || scrollable) {
				getParent().requestDisallowInterceptTouchEvent(true);
				moved = false;
			} else {
				moved = false;
			}
			break;
		}
		return super.dispatchTouchEvent(paramMotionEvent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
		boolean flag = false;
		try {
			if (scrollable)
				flag = super.onInterceptTouchEvent(paramMotionEvent);
			return flag;
		} catch (IllegalArgumentException localIllegalArgumentException) {
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// The detector runs before the switch, so GridGestureListener sees moves even when
		// scrolling is off.
		gestureDetector.onTouchEvent(paramMotionEvent);
		switch (paramMotionEvent.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Moves reach GridView's own handling only while scrollable.
			return scrollable && super.onTouchEvent(paramMotionEvent);
		default:
			return super.onTouchEvent(paramMotionEvent);
		}
	}

	public void setBListener(GridTapListener listener) {
		this.gridTouchListener = listener;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
	
}
