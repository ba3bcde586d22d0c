/*
 * Forwards confirmed single taps and double taps to the grid's tap listener when one is set. Both
 * return false, so the events are not reported as consumed.
 */
package cn.com.rallato.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GridGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final HackeyGrid grid;

	GridGestureListener(HackeyGrid grid)
	{
		this.grid = grid;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event)
	{
		if (grid.gridTouchListener != null)
			grid.gridTouchListener.onDoubleTap();
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event)
	{
		if (grid.gridTouchListener != null)
			grid.gridTouchListener.onSingleTap();
		return false;
	}
}
