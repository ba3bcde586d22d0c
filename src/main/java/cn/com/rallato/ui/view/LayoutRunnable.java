/*
 * Requests a new layout of the horizontal list when run, so the request can be posted.
 */
package cn.com.rallato.ui.view;

class LayoutRunnable implements Runnable
{
	final HorizontalListView listView;

	LayoutRunnable(HorizontalListView listView)
	{
		this.listView = listView;
	}

	@Override
	public void run()
	{
		listView.requestLayout();
	}
}
