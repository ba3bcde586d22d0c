/*
 * Listener for a view that reports dismissed items. The dismissed View is ignored, so every
 * dismissal has the same effect on FrameSelectActivity's frameAdapter.
 */
package cn.com.rallato.app.activity;

import android.view.View;

import cn.com.rallato.ui.view.OnItemDismissedListener;

class FrameDismissListener implements OnItemDismissedListener
{
	final FrameSelectActivity activity;

	FrameDismissListener(FrameSelectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismissed(View view)
	{
		// Dismissing resets the highlighted frame to the first item.
		activity.frameAdapter.setSelectedIndex(0);
	}
}
