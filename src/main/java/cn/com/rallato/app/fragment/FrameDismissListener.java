/*
 * Removes a swiped-away frame from the FrameSelect strip's adapter when the list reports the
 * dismissal.
 */
package cn.com.rallato.app.fragment;

import android.view.View;

import cn.com.rallato.ii.bean.ImageItem;
import cn.com.rallato.ui.view.OnItemDismissedListener;

class FrameDismissListener implements OnItemDismissedListener {
	final FrameSelect selector;

	FrameDismissListener(FrameSelect frameselect) {
		selector = frameselect;
	}

	@Override
	public void onDismissed(View view) {
		// The dismissed view's tag must be the ImageItem it shows.
		ImageItem item = (ImageItem) view.getTag();
		// Reads the adapter at dismissal time, so the fragment's onCreateView must already have
		// run.
		selector.adapter.removeItem(item);
	}
}
