/*
 * Drives a ViewDragHelper so that only the layout's top view can be captured and dragged
 * vertically. The drag is kept between the top padding and the point where the view's bottom meets
 * the layout's bottom. Each move records the offset, fades the bottom view by the drag fraction,
 * notifies the listener and lays out again. On release, it settles the view either fully down or
 * back at the top.
 */
package cn.com.rallato.ui.view;

import android.view.View;

class DragLayoutCallback extends android.support.v4.widget.ViewDragHelper.Callback
{
	final DragLayout layout;

	DragLayoutCallback(DragLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public int getViewVerticalDragRange(View child)
	{
		return layout.topHeight;
	}

	@Override
	public boolean tryCaptureView(View child, int pointerId)
	{
		if (child == layout.topView) {
			return true;
		}
		return false;
	}

	@Override
	public int clampViewPositionVertical(View child, int top, int dy)
	{
		int topBound = layout.getPaddingTop();
		int bottomBound = layout.getHeight() - layout.topView.getHeight() - layout.topView.getPaddingBottom();
		return Math.min(Math.max(top, topBound), bottomBound);
	}

	@Override
	public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
	{
		layout.topOffset = top;
		// Fraction of the drag range: a top of 300 with topHeight 600 gives 0.5, which also
		// becomes the bottom view's alpha.
		layout.dragOffset = (float) top / layout.topHeight;

		layout.topView.setPivotX(layout.topView.getWidth());
		layout.topView.setPivotY(layout.topView.getHeight());
		layout.bottomView.setAlpha(layout.dragOffset);

		if (layout.dragListener != null) {
			layout.dragListener.onValueChanged(top);
		}

		layout.requestLayout();
	}

	@Override
	public void onViewReleased(View releasedChild, float xvel, float yvel)
	{
		int top = layout.getPaddingTop();
		// Any downward fling opens it, and so does a still release past 40 percent. An upward
		// fling always returns it to the top.
		if (yvel > 0 || (yvel == 0 && layout.dragOffset > 0.4f)) {
			top += layout.topHeight;
		}
		layout.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
		layout.invalidate();
	}
}
