/*
 * Gives each touch to the list's own handler first. The gesture detector sees the touch only when
 * that handler returns false.
 */
package cn.com.rallato.ui.view;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener
{
	final HorizontalListView listView;

	ListTouchListener(HorizontalListView listView)
	{
		this.listView = listView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return listView.processTouch(event) || listView.gestureDetector.onTouchEvent(event);
	}
}
