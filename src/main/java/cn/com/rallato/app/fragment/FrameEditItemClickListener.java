/*
 * Applies a tapped FrameEdit list item by the editor's tabIndex: tab 1 applies its path as a
 * colour effect, tab 2 as an audio effect; null items and any other tab, including 0, are ignored.
 */
package cn.com.rallato.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.com.rallato.ii.bean.EffectItem;

class FrameEditItemClickListener implements AdapterView.OnItemClickListener {
	final FrameEdit editor;

	FrameEditItemClickListener(FrameEdit frameedit) {
		editor = frameedit;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position,
			long l) {
		EffectItem effectitem = (EffectItem) adapterview
				.getItemAtPosition(position);
		if (effectitem != null)
			if (editor.tabIndex == 1) {
				editor.applyColorEffect(effectitem.path);
			} else if (editor.tabIndex == 2) {
				editor.applyAudioEffect(effectitem.path);
			}
	}
}
