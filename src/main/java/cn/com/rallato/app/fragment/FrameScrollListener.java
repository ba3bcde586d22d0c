/*
 * When the FrameSelect list comes to rest, shows the image of its first visible row in the preview
 * view. Only the idle state updates the preview, so the image is not reloaded on every scroll
 * frame.
 */
package cn.com.rallato.app.fragment;

import cn.com.rallato.ii.bean.ImageItem;
import cn.com.rallato.ui.view.OnScrollStateChangedListener;
import cn.com.rallato.ui.view.ScrollState;

class FrameScrollListener implements OnScrollStateChangedListener {
	final FrameSelect selector;

	FrameScrollListener(FrameSelect frameselect) {
		selector = frameselect;
	}

	@Override
	public void onScrollStateChanged(ScrollState scrollstate) {
		if (scrollstate == ScrollState.SCROLL_STATE_IDLE) {
			int visiblePosition = selector.listView.getFirstVisiblePosition();
			// The position is clamped so a negative value never reaches getImageItem.
			if (visiblePosition < 0)
				visiblePosition = 0;
			ImageItem item = selector.adapter.getImageItem(visiblePosition);
			selector.previewView.setImagePath(item.getPath());
		}
	}
}
