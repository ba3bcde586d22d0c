/*
 * Touch handler for TActivity's record button that starts and ends recorded parts and stops once
 * the maximum duration is reached.
 */
package cn.com.rallato.app.activity;

import android.view.MotionEvent;
import android.view.View;

class RecordTouchListener implements View.OnTouchListener {
	final TActivity activity;

	RecordTouchListener(TActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While touchBlocked is set, every touch is consumed and ignored.
		if (!activity.touchBlocked) {
			if (activity.recordedMs < activity.maxDurationMs) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// A press first tries deleteLastPart. Only when that returns false does it
					// mark recording (if cameraReady), disable the button and send message 1 to
					// the handler.
					if (!activity.deleteLastPart()) {
						if (activity.cameraReady)
							activity.markRecording();
						activity.recordButton.setEnabled(false);
						activity.handler.sendEmptyMessage(1);
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (activity.recording) {
						activity.releaseRecorder();
						activity.recordButton.setEnabled(true);
					}
					break;
				}
				default:
					break;
				}
			} else {
				// Once recordedMs reaches maxDurationMs, any touch clears recording and calls
				// startRecordingOrCheck.
				activity.recording = false;
				activity.startRecordingOrCheck();
			}
		}
		// Returning true consumes every event, so the view still receives the up event that
		// follows a down.
		return true;
	}
}
