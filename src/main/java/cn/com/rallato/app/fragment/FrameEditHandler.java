/*
 * On message 1, clears FrameEdit's effect settings (the fx flag and both effect strings) and
 * returns the PreviewActivity host to page 0; other message codes are ignored, and the host must
 * be a PreviewActivity.
 */
package cn.com.rallato.app.fragment;

import android.os.Handler;
import android.os.Message;

import cn.com.rallato.app.activity.PreviewActivity;

class FrameEditHandler extends Handler {
	final FrameEdit editor;

	FrameEditHandler(FrameEdit frameedit) {
		editor = frameedit;
	}

	@Override
	public void dispatchMessage(Message message) {
		if (message.what == 1) {
			editor.fxSetting.fx = false;
			editor.fxSetting.audioFx = "";
			editor.fxSetting.colorFx = "";
			((PreviewActivity) editor.getActivity())
					.showPage(0, null);
		}
	}
}
