/*
 * Drives TActivity's recording timers and state changes. Message 1 redraws the progress view and
 * repeats every 60 ms while recording or saving is set. Message 9 raises the save bar by 5 or 6
 * every 600 ms until it reaches 90. Messages 5 and 4 set pressState and send message 2 to
 * activity.handler.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;

import java.util.Random;

class RecordHandler extends Handler {

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;

		case 1:
			if (activity.frameRecorder == null || activity.isFinishing())
				break;
			if (activity.progressView != null)
				activity.progressView.invalidate();
			if (activity.recording || activity.saving) {
				activity.updateProgress();
				activity.handler.sendEmptyMessageDelayed(1, 60L);
			}
			break;

		case 9:
			int i = activity.progressBar.getProgress();
			// The loop stops once the bar is hidden or has reached 90. For example, 85 becomes 90
			// or 91, and then no further step is queued.
			if (activity.progressBar.isShown() && i < 90) {
				activity.showSaveProgress(i + (5 + new Random().nextInt(2)));
				activity.handler.sendEmptyMessageDelayed(9, 600L);
			}
			break;

		case 5:
			activity.pressState = TActivityPressState.SUCCESS;
			activity.handler.sendEmptyMessage(2);
			break;

		case 4:
			activity.releaseRecorder();
			activity.recordButton.setEnabled(true);
			// After the recorder is released, recordedMs at or above the maximum gives SUCCESS and
			// at or above the minimum gives CHANGE. Below the minimum, no message is sent.
			if (activity.recordedMs >= activity.maxDurationMs) {
				activity.pressState = TActivityPressState.SUCCESS;
				activity.handler.sendEmptyMessage(2);
			} else if (activity.recordedMs >= activity.minDurationMs) {
				activity.pressState = TActivityPressState.CHANGE;
				activity.handler.sendEmptyMessage(2);
			}
			break;
		}
	}

	final TActivity activity;

	RecordHandler(TActivity tactivity) {
		super();
		activity = tactivity;
	}
}
