/*
 * Routes GestureDetector callbacks into a HorizontalListView. Down and fling are passed straight
 * through. Scrolls add to the list's pending scroll offset and request a layout. Taps and long
 * presses map the touch point to a visible child and report the adapter position to the list's
 * item listeners. A tap that hits no item, or has no item listener, goes to the plain click
 * listener.
 */
package cn.com.rallato.ui.view;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

class GestureHandler extends GestureDetector.SimpleOnGestureListener {
	final HorizontalListView listView;

	GestureHandler(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return listView.handleDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return listView.handleFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		this.listView.resetTouchState();
		// A negative index means no child is under the point. Adding firstAdapterPosition turns a
		// child index into an adapter position; for example, child 2 with first position 10 is
		// item 12.
		final int position = listView.getChildIndex((int) e.getX(), (int) e.getY());
		if (position < 0 || listView.touchBlocked)
			return;

		final View child = listView.getChildAt(position);
		final AdapterView.OnItemLongClickListener listener = listView.getOnItemLongClickListener();
		if (listener != null) {
			final int itemPosition = position + this.listView.firstAdapterPosition;
			final boolean handled = listener.onItemLongClick(this.listView,
					child, itemPosition, this.listView.adapter.getItemId(itemPosition));
			// Haptic feedback plays only when the listener reports that it consumed the long
			// press.
			if (handled) {
				this.listView
						.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX,
			float distanceY) {
		this.listView.setTouchScrolling(true);
		this.listView.setCurrentScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
		this.listView.resetTouchState();

		// GestureDetector gives distanceX as previous X minus current X, so dragging left
		// increases nextScrollX. The requestLayout below lets the list act on the new offset.
		this.listView.nextScrollX += (int) distanceX;
		this.listView.handleScrollDelta(Math.round(distanceX));

		this.listView.requestLayout();
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		this.listView.resetTouchState();

		final AdapterView.OnItemClickListener listener = this.listView.getOnItemClickListener();
		final int position = this.listView.getChildIndex((int) e.getX(), (int) e.getY());
		if (position >= 0 && !this.listView.touchBlocked) {
			final View child = this.listView.getChildAt(position);
			final int itemPosition = position + this.listView.firstAdapterPosition;
			if (listener != null) {
				listener.onItemClick(this.listView, child, itemPosition,
						this.listView.adapter.getItemId(itemPosition));
				return true;
			}
		}

		// This is reached when no child is hit or no item listener is set. The method still
		// returns false here.
		if (this.listView.clickListener != null && !this.listView.touchBlocked) {
			this.listView.clickListener.onClick(this.listView);
		}

		return false;
	}

}
