/*
 * The scroll is held as currentX, the position the children are laid out at, and nextScrollX, the
 * position wanted at the next layout. handleDown, handleFling and handleScrollDelta act on touches
 * by stopping or starting the scroller or clamping nextScrollX. onLayout shifts the children by
 * the difference between the two. It then recycles children pushed past either edge, fills the
 * gaps from the adapter, and learns maxX once the last item is laid out. While the scroller runs,
 * onLayout posts layoutRunnable.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A horizontal list. It lays out only the adapter's views that show at the scroll position and
 * reuses those that scroll away. Drags and flings scroll it (GestureHandler); a tap or a long press
 * goes to the item listeners, and each scroll state to the OnScrollStateChangedListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	ListAdapter adapter;
	/**
	 * Adapter position of the leftmost child; child i shows item firstAdapterPosition + i.
	 */
	int firstAdapterPosition = -1;
	private int lastAdapterPosition = -1;
	/**
	 * Where the leftmost child starts, 0 or left of it.
	 */
	private int leftOffset;
	private int currentX;
	int nextScrollX;
	/**
	 * The scroll position that shows the last item at the right edge, once it is known.
	 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * Set when a down stopped a fling, so that touch presses no item.
	 */
	boolean touchBlocked;
	boolean dataChanged;
	boolean dataValid;
	OnClickListener clickListener;
	GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * Views taken off by reset or scrolled out of sight; they are offered back to the adapter as
	 * convertView.
	 */
	private final LinkedList<View> recycled = new LinkedList<View>();
	private final DataSetObserver observer = new ListDataObserver(this);
	private final Runnable layoutRunnable = new LayoutRunnable(this);
	private View pressedView;
	private ScrollState scrollState = ScrollState.SCROLL_STATE_IDLE;
	private OnScrollStateChangedListener scrollListener;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureHandler(this));
		setOnTouchListener(new ListTouchListener(this));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		dataValid = false;
		// reset runs before clear because reset moves the children into the reuse list and clear
		// then empties it, so the old adapter's views never reach the new one.
		reset();
		clear();
		requestLayout();
	}

	/**
	 * The list keeps no selection: a tap goes to the item click listener.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstAdapterPosition;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		scrollListener = listener;
	}

	/**
	 * Takes the laid-out children off, to be bound again from the adapter at the same scroll position.
	 */
	void reset() {
		resetTouchState();
		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		firstAdapterPosition = -1;
		lastAdapterPosition = -1;
	}

	/**
	 * Forgets the views kept for reuse and goes back to the start.
	 */
	void clear() {
		recycled.clear();
		scroller.forceFinished(true);
		currentX = 0;
		nextScrollX = 0;
		leftOffset = 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged || !dataValid) {
			// The items changed, so the end is found again when the last one is laid out.
			maxX = Integer.MAX_VALUE;
			dataChanged = false;
			dataValid = true;
		}
		// While a fling runs, its current position replaces the wanted scroll.
		if (scroller.computeScrollOffset()) {
			nextScrollX = scroller.getCurrX();
		}
		// An out-of-range position is clamped and stops the scroller, so a fling ends at the edge.
		if (nextScrollX < 0 || nextScrollX > maxX) {
			nextScrollX = Math.max(0, Math.min(nextScrollX, maxX));
			scroller.forceFinished(true);
		}
		// Scrolling right moves the content left: going from 0 to 30 shifts the leftmost child
		// from 0 to -30.
		leftOffset += currentX - nextScrollX;
		currentX = nextScrollX;
		int x = leftOffset;
		for (int i = 0; i < getChildCount(); i++) {
			x = place(getChildAt(i), x);
		}
		// Children wholly left of the view go to the reuse list, and leftOffset becomes the
		// recycled child's right edge, where the next child begins.
		while (getChildCount() > 0 && getChildAt(0).getRight() <= 0) {
			leftOffset = getChildAt(0).getRight();
			recycle(0);
			firstAdapterPosition++;
		}
		while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
			recycle(getChildCount() - 1);
			lastAdapterPosition--;
		}
		if (getChildCount() == 0) {
			// Nothing left to go by: lay the items out again from the first.
			firstAdapterPosition = 0;
			lastAdapterPosition = -1;
			// Item 0 starts at -currentX so the scroll position holds: at currentX 500, item 0
			// begins at -500.
			leftOffset = -currentX;
		}
		x = getChildCount() == 0 ? leftOffset : getChildAt(getChildCount() - 1).getRight();
		while (x < getWidth() && lastAdapterPosition + 1 < adapter.getCount()) {
			x = place(obtain(++lastAdapterPosition, -1), x);
			// A new item can end at or left of 0 only when rebuilding from item 0, so index 0 is
			// that item. With items 200 wide and currentX 500, items 0 and 1 are dropped and item
			// 2 is kept, spanning -100 to 100.
			if (x <= 0) {
				leftOffset = x;
				recycle(0);
				firstAdapterPosition = lastAdapterPosition + 1;
			}
		}
		if (lastAdapterPosition == adapter.getCount() - 1) {
			// maxX is the scroll that brings the last item's right edge to the view's right edge.
			// With currentX 100 and that edge at 1300 in a view 1080 wide, it is 320; a list
			// narrower than the view gives 0.
			maxX = Math.max(0, currentX + x - getWidth());
		}
		// Fills any gap on the left, as after scrolling back, placing each earlier item just
		// before leftOffset.
		while (leftOffset > 0 && firstAdapterPosition > 0) {
			View child = obtain(--firstAdapterPosition, 0);
			leftOffset -= child.getMeasuredWidth();
			place(child, leftOffset);
		}
		// While the scroller runs, or the position exceeds a newly learned maxX, another layout
		// pass is posted; once a fling has ended, the state returns to idle.
		if (!scroller.isFinished() || currentX > maxX) {
			post(layoutRunnable);
		} else if (scrollState == ScrollState.SCROLL_STATE_FLING) {
			setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
		}
	}

	private View obtain(int position, int index) {
		// An empty reuse list yields null, so the adapter then makes a new view.
		View child = adapter.getView(position, recycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Adding within layout with requestLayout suppressed avoids asking for another pass during
		// this one.
		addViewInLayout(child, index, params, true);
		measure(child);
		return child;
	}

	private void recycle(int index) {
		recycled.add(getChildAt(index));
		removeViewsInLayout(index, 1);
	}

	private void measure(View child) {
		int width = child.getLayoutParams().width;
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A fixed pixel width is measured exactly, and a wrap or match width is measured
		// unbounded; the height is always the padded inner height.
		child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * Lays the child out from x, measuring it again if it asked to be; returns its right edge.
	 */
	private int place(View child, int x) {
		if (child.isLayoutRequested()) {
			measure(child);
		}
		child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		return x + child.getMeasuredWidth();
	}

	/**
	 * The child under the point, or -1.
	 */
	int getChildIndex(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(rect);
			if (rect.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	boolean handleDown(MotionEvent e) {
		// A touch that stops a fling is no tap.
		touchBlocked = !scroller.isFinished();
		scroller.forceFinished(true);
		setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
		resetTouchState();
		int index = getChildIndex((int) e.getX(), (int) e.getY());
		if (!touchBlocked && index >= 0) {
			pressedView = getChildAt(index);
			pressedView.setPressed(true);
		}
		return true;
	}

	boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Velocity is negated because a finger flung left scrolls toward larger positions; the
		// fling is bounded to 0 through maxX.
		scroller.fling(nextScrollX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		setCurrentScrollState(ScrollState.SCROLL_STATE_FLING);
		requestLayout();
		return true;
	}

	/**
	 * A drag stops at either end.
	 */
	void handleScrollDelta(int delta) {
		nextScrollX = Math.max(0, Math.min(nextScrollX, maxX));
	}

	void resetTouchState() {
		if (pressedView != null) {
			pressedView.setPressed(false);
			pressedView = null;
		}
	}

	/**
	 * While the list scrolls, its parents leave the touches to it.
	 */
	void setTouchScrolling(boolean scrolling) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scrolling);
		}
	}

	void setCurrentScrollState(ScrollState state) {
		if (state != scrollState && scrollListener != null) {
			scrollListener.onScrollStateChanged(state);
		}
		scrollState = state;
	}

	/**
	 * Ends a drag on release, then lets handleTouchEvent take the touch before the gestures do.
	 */
	boolean processTouch(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A release while a fling still runs keeps the fling state; onLayout sets idle when
			// the fling ends.
			if (scroller.isFinished()) {
				setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
			}
			setTouchScrolling(false);
			resetTouchState();
		}
		return handleTouchEvent(event);
	}

	/**
	 * A subclass takes touches here first; true keeps them from the scrolling and the taps.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		return false;
	}
}
