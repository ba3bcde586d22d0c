/*
 * DragDropGrid reads the page count, item counts and item views once per setAdapter, and the
 * column count at each measure and layout; it calls none of the drag, page or remove methods.
 */
package cn.com.rallato.ii.view.pageddragdropgrid;

import android.view.View;

/**
 * The items of a DragDropGrid, page by page, and what happens when one is dragged or removed.
 */
public interface PagedDragDropSource {

	int getColumnCount();

	int getDragPageIndex();

	int getDropPageIndex();

	int getPageCount();

	int getPageSpan(int page);

	int getItemCount(int page);

	View createPageView(int page, int position);

	void onItemDragged(int page, int dragPosition, int dropPosition);

	boolean isDropEnabled();

	boolean isRemoveEnabled();

	void onPageLeft(int page, int position);

	void onPageRight(int page, int position);

	void removeItem(int page, int position);

	Object getItem(int page, int position);
}
