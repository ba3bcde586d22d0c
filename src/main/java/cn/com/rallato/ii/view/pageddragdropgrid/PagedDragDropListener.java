/*
 * Callbacks a paged grid would make on its scrolling container; DragDropGrid's setContainer keeps
 * nothing, so that grid never calls them.
 */
package cn.com.rallato.ii.view.pageddragdropgrid;

/**
 * The container a DragDropGrid scrolls in: told when a drag starts and ends, and asked whether it
 * lets one begin or end.
 */
public interface PagedDragDropListener {

	void onDragStart();

	void onDragEnd();

	int getScrollPosition();

	void unlockParent();

	void lockParent();

	boolean canDrag();

	boolean canDrop();
}
