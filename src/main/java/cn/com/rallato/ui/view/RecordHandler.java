/*
 * Routes messages to RecordButtonMsg. 1 starts and 3 aborts. 4 and 2 pass arg1 and arg2 to
 * handleMove and handleRelease. 5 shows the countdown and then decrements it.
 */
package cn.com.rallato.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class RecordHandler extends Handler {
	final RecordButtonMsg recordButton;

	RecordHandler(RecordButtonMsg msg) {
		recordButton = msg;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			recordButton.onStart();
			break;
		case 4:
			recordButton.handleMove(msg.arg1, msg.arg2);
			break;
		case 2:
			recordButton.handleRelease(msg.arg1, msg.arg2);
			break;
		case 3:
			recordButton.abort();
			break;
		case 5:

			// On the first tick, at countdown 10, the hint replaces the mic icon only if the touch
			// point lies inside touchRect.
			if (recordButton.countdown == 10) {
				if (recordButton.touchRect.contains(recordButton.touchX,
						recordButton.touchY)) {
					RecordButtonMsg.micIcon.setVisibility(View.INVISIBLE);
					recordButton.hintText.setVisibility(View.VISIBLE);
				} else {
					RecordButtonMsg.micIcon.setVisibility(View.VISIBLE);
					recordButton.hintText.setVisibility(View.INVISIBLE);
				}
			}

			recordButton.hintText.setText(String.valueOf(recordButton.countdown));
			recordButton.countdown--;
			break;
		}
	}
}
