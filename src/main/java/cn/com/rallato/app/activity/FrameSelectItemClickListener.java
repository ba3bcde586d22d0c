/*
 * Stores the tapped list entry of the activity as the selected step, which VideoComposeTask later
 * parses as a number.
 */
package cn.com.rallato.app.activity;

import android.view.View;
import android.widget.AdapterView;

class FrameSelectItemClickListener implements AdapterView.OnItemClickListener
{
	final FrameSelectActivity activity;

	FrameSelectItemClickListener(FrameSelectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		activity.selectedStep = (String) activity.stepList.get(position);
	}
}
