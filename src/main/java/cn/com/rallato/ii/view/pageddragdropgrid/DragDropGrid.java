/*
 * Lays every item of every page out as one flat run of square cells, left to right and top to
 * bottom, with no break between pages. setAdapter builds all item views at once and attaches the
 * stored click and touch listeners. The two listener setters also pass a new listener to the items
 * that already exist, so they may be called before or after setAdapter. onMeasure and onLayout
 * both size a cell as the width divided by the column count.
 */
package cn.com.rallato.ii.view.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of the source's items, page after page, in the source's number of columns. A tap on an
 * item reaches the grid's click listener; the item touch listener sees each item's touches.
 */
public class DragDropGrid extends ViewGroup {

	private PagedDragDropSource adapter;
	private View.OnClickListener clickListener;
	private View.OnTouchListener itemTouchListener;

	public DragDropGrid(Context context) {
		super(context);
	}

	public DragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagedDragDropSource adapter) {
		this.adapter = adapter;
		removeAllViews();
		for (int page = 0; page < adapter.getPageCount(); page++) {
			for (int i = 0; i < adapter.getItemCount(page); i++) {
				View item = adapter.createPageView(page, i);
				// This is set even when null, so items built before setOnClickListener has a
				// listener get none until it is called.
				item.setOnClickListener(clickListener);
				if (itemTouchListener != null) {
					item.setOnTouchListener(itemTouchListener);
				}
				addView(item);
			}
		}
	}

	/** The grid does not drag its items, so it never calls on the container it scrolls in. */
	public void setContainer(PagedDragDropListener container) {
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(listener);
		}
	}

	public void setItemTouchListener(View.OnTouchListener listener) {
		itemTouchListener = listener;
		for (int i = 0; listener != null && i < getChildCount(); i++) {
			getChildAt(i).setOnTouchListener(listener);
		}
	}

	private int columns() {
		// A null source or a column count below 1 falls back to one column, so the divisions in
		// measure and layout never divide by zero.
		return adapter == null ? 1 : Math.max(1, adapter.getColumnCount());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / columns();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
		}
		// Rows round up: 7 items in 3 columns need (7 + 2) / 3 = 3 rows, so at width 300 the cell
		// is 100 and the wanted height is 300.
		int rows = (getChildCount() + columns() - 1) / columns();
		setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l) / columns();
		for (int i = 0; i < getChildCount(); i++) {
			int left = (i % columns()) * cell;
			int top = (i / columns()) * cell;
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}
