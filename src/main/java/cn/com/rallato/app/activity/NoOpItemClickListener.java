/*
 * An item-click listener that holds its activity and ignores every click.
 */
package cn.com.rallato.app.activity;

import android.view.View;
import android.widget.AdapterView;

class NoOpItemClickListener implements AdapterView.OnItemClickListener
{
	final FrameSelectActivity activity;

	NoOpItemClickListener(FrameSelectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
	}
}
