/*
 * Maps msg.what 0 to 5 to image levels in sixths of 10000: 2 gives 3 * 10000 / 6 = 5000, and 0
 * still shows 1666.
 */
package cn.com.rallato.ui.view;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the microphone level that AmplitudeThread measures (0 to 5) as the filled part of the mic
 * icon in RecordButtonMsg's dialog.
 */
class AmplitudeHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		RecordButtonMsg.micIcon.setImageLevel((msg.what + 1) * 10000 / 6);
	}
}
