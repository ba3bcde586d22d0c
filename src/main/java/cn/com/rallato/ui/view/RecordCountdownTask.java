/*
 * Timer task that sends message 5 to the eventHandler and sets countingDown, but only while
 * countdown is above zero and an eventHandler exists.
 */
package cn.com.rallato.ui.view;

import android.os.Message;

import java.util.TimerTask;

class RecordCountdownTask extends TimerTask {
	final RecordButtonMsg recordButton;

	RecordCountdownTask(RecordButtonMsg msg) {
		recordButton = msg;
	}

	@Override
	public void run() {
		if (recordButton.eventHandler != null) {
			if (recordButton.countdown > 0) {
				Message msg = new Message();
				msg.what = 5;
				recordButton.eventHandler.sendMessage(msg);
				recordButton.countingDown = true;
			}
		}
	}
}
