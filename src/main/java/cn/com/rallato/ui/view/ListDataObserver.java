/*
 * On a data change it flags new data and resets the list. On invalidation it also clears the list.
 * Both then redraw and lay out again.
 */
package cn.com.rallato.ui.view;

import android.database.DataSetObserver;

class ListDataObserver extends DataSetObserver
{
	final HorizontalListView listView;

	ListDataObserver(HorizontalListView listView)
	{
		this.listView = listView;
	}

	@Override
	public void onChanged()
	{
		listView.dataChanged = true;
		listView.dataValid = false;
		listView.reset();
		listView.invalidate();
		listView.requestLayout();
	}

	@Override
	public void onInvalidated()
	{
		listView.dataValid = false;
		listView.reset();
		listView.clear();
		listView.invalidate();
		listView.requestLayout();
	}
}
