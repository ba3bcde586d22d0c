/*
 * On each down the layout records the topmost visible child under the finger and the start point.
 * While moving is allowed, a later one-finger move past the slop makes the layout take the
 * gesture. Each further move then shifts that child by the change since the last event, with no
 * new layout pass. Release or cancel ends the drag and tells the refresh view, if one is set.
 */
package cn.com.rallato.ii.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import cn.com.rallato.ui.view.TypefaceView;

/**
 * The text layer's frame. While it can move, one finger drags the child it went down on; on
 * release the refresh view keeps the child where it was left. Taps and pinches stay with the child.
 */
public class TouchMoveLayout extends FrameLayout {

	private TypefaceView refreshView;
	private boolean canMove;
	private View dragged;
	private int downX, downY, lastX, lastY;
	private final int touchSlop;

	public TouchMoveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshView(TypefaceView view) {
		refreshView = view;
	}

	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}

	public boolean canMove() {
		return canMove;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragged = childAt(x, y);
			// lastX and lastY start at the down point, so the first offset after the take-over
			// covers the whole distance moved inside the slop.
			downX = lastX = x;
			downY = lastY = y;
			break;
		// The distance is the sum of both axes: with a slop of 16, a move of 10 across and 8 down
		// gives 18, which is taken.
		case MotionEvent.ACTION_MOVE:
			// A drag of one finger past the slop becomes this layout's.
			return canMove && dragged != null && ev.getPointerCount() == 1
					&& Math.abs(x - downX) + Math.abs(y - downY) > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This also receives the down when no child took it; returning true then makes later moves
		// come here directly, and they drag with no slop test.
		if (!canMove || dragged == null) {
			return false;
		}
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragged.offsetLeftAndRight(x - lastX);
			dragged.offsetTopAndBottom(y - lastY);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragged = null;
			if (refreshView != null) {
				refreshView.updateEditMargin();
			}
			break;
		}
		return true;
	}

	private View childAt(int x, int y) {
		Rect hit = new Rect();
		// The search runs from the last child, which is drawn on top, so overlapping children
		// resolve to the one the user sees.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			child.getHitRect(hit);
			if (child.getVisibility() == VISIBLE && hit.contains(x, y)) {
				return child;
			}
		}
		return null;
	}
}
