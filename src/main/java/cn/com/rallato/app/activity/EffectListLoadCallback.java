/*
 * Handles an effect-list reply that follows a load shown with a loading dialog. After closing the
 * dialog, it parses the packet and, on code 0, passes the effects to the checker, marks the
 * downloaded ones and refreshes the adapter.
 */
package cn.com.rallato.app.activity;

import java.util.List;

import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;

import com.app.proto.messages.EffectListPacket;

class EffectListLoadCallback implements RequestCallback {
	final EffectChecker checker;

	EffectListLoadCallback(EffectChecker checker) {
		this.checker = checker;
	}

	@Override
	public void onComplete(RequestInfo requestInfo) {
		// The dialog is dismissed before any check, so every outcome closes it, including null
		// data and parse errors.
		if (this.checker.loadingDialog != null)
			this.checker.loadingDialog.dismiss();
		byte[] data = (byte[]) requestInfo.result;
		if (data != null) {
			int code = -1;
			EffectListPacket packet = null;
			try {
				packet = EffectListPacket.parseFrom(data);
				code = packet.getCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any non-zero code, or a parse failure that leaves the code at -1, returns without
			// touching the list.
			if (code != 0 || packet == null)
				return;
			List list = packet.getEffectList();
			this.checker.parseEffects(list);
			this.checker.markDownloaded();
			this.checker.adapter.notifyDataSetChanged();
		}
	}
}
