/*
 * Routes a tap in an EffactEdit effect list by the editor's tabIndex: on tab 0 the whole item goes
 * to applyVideoEffect, on tab 1 its path is applied as a colour effect; null items and other tabs
 * do nothing.
 */
package cn.com.rallato.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.com.rallato.ii.bean.EffectItem;

class EffectItemClickListener implements AdapterView.OnItemClickListener {
	final EffactEdit editor;

	EffectItemClickListener(EffactEdit effactedit) {
		editor = effactedit;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position,
			long l) {
		EffectItem effectitem = (EffectItem) adapterview
				.getItemAtPosition(position);
		if (effectitem != null)
			if (editor.tabIndex==1) {
				// The tapped position is recorded as the colour effect type before the effect is
				// applied.
				editor.fxSetting.fType = position;
				editor.applyColorEffect(effectitem.path);
			} else if (editor.tabIndex==0) {
				editor.applyVideoEffect(effectitem);
			}
	}
}
