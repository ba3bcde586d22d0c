/*
 * Shows the tapped FrameSelect image in the preview view; the raw click position is used as the
 * adapter index, so the list must have no header rows.
 */
package cn.com.rallato.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.com.rallato.ii.bean.ImageItem;

class FrameSelectItemClickListener implements AdapterView.OnItemClickListener {
	final FrameSelect selector;

	FrameSelectItemClickListener(FrameSelect frameselect) {
		selector = frameselect;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position,
			long l) {
		ImageItem item = selector.adapter.getImageItem(position);
		selector.previewView.setImagePath(item.getPath());
	}
}
