/*
 * ScrollView that scrolls only while scrollable is set, which starts false, and forwards scroll
 * changes to an optional listener. As a PagedDragDropListener it refuses drag and drop, reports
 * scroll position 0, and does nothing on drag start or end. lockParent and unlockParent set the
 * disallow-intercept flag on this view, which ViewGroup also passes up to its ancestors. Both
 * touch methods log each event at error level.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import cn.com.rallato.ii.view.pageddragdropgrid.PagedDragDropListener;

public class HackeyScrollView extends ScrollView implements
		PagedDragDropListener {

	private boolean scrollable;
	OnScrollChangedListener scrollListener;
	int lastRawX, lastRawY;

	public HackeyScrollView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public HackeyScrollView(Context context) {
		super(context);
	}

	@Override
	public void onDragStart() {

	}

	@Override
	public void onDragEnd() {

	}

	@Override
	public int getScrollPosition() {
		return 0;
	}

	@Override
	public void unlockParent() {
		this.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void lockParent() {
		this.requestDisallowInterceptTouchEvent(true);

	}

	@Override
	public boolean canDrag() {
		return false;
	}

	@Override
	public boolean canDrop() {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
		// When not scrollable, nothing is intercepted, so children receive the whole gesture.
		if (scrollable) {
			boolean conumed = false;
			int action = paramMotionEvent.getAction();
			lastRawX = (int) paramMotionEvent.getRawX();
			lastRawY = (int) paramMotionEvent.getRawY();
			// Actions are compared raw, so pointer actions carrying an index fall through. Down
			// and move hold off the parent, and up releases it.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (scrollable)
					getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:

				if (scrollable)
					getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			conumed = super.onInterceptTouchEvent(paramMotionEvent);
			Log.e("II",
					String.format("ScrollView onInterceptTouchEvent-%s:x=%s;y=%s;ret:%s,scrollable:%s",
							paramMotionEvent.getAction(), lastRawX, lastRawY,
							conumed,scrollable));
			return conumed;
		} else
			return false;

					}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Scroll changes are forwarded only when a listener is set.
		if (scrollListener != null)
			scrollListener.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		int x = (int) paramMotionEvent.getX();
		int y = (int) paramMotionEvent.getY();
		boolean conumed = false;
		// Without scrolling, the event is not consumed and ScrollView never sees it.
		if(scrollable)
		conumed = super.onTouchEvent(paramMotionEvent);
		Log.e("II",
				String.format("ScrollView onTouchEvent-%s:x=%s;y=%s;ret:%s",
						paramMotionEvent.getAction(), x, y,
						conumed));
		return conumed;
	}

	public void setOnScrollListener(OnScrollChangedListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public void setScrollable(boolean b) {
		this.scrollable = b;
	}

}
