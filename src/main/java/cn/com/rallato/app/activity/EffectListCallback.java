/*
 * Handles the server's effect-list reply by parsing the bytes as an EffectListPacket. Only when
 * parsing succeeds and the code is 0 does it pass the effects to the checker, mark the ones
 * already downloaded and refresh the adapter.
 */
package cn.com.rallato.app.activity;

import java.util.List;

import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;

import com.app.proto.messages.EffectListPacket;

class EffectListCallback implements RequestCallback {
	final EffectChecker checker;

	EffectListCallback(EffectChecker checker) {
		this.checker = checker;
	}

	@Override
	public void onComplete(RequestInfo requestInfo) {
		byte[] data = (byte[]) requestInfo.result;
		if (data != null) {
			EffectListPacket packet = null;
			// The code starts at -1 so a parse failure falls through to the early return.
			int code = -1;
			try {
				packet = EffectListPacket.parseFrom(data);
				code = packet.getCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (code != 0 || packet == null)
				return;
			List list = packet.getEffectList();
			this.checker.parseEffects(list);
			this.checker.markDownloaded();
			this.checker.adapter.notifyDataSetChanged();
		}
	}
}
