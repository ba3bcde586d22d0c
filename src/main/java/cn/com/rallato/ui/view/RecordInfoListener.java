/*
 * Handles the recorder reaching its maximum duration while recording. With durationType 2 it calls
 * setMaxDuration(true) and starts recording again. Otherwise it feeds a synthetic ACTION_UP at
 * touchRect's centre to onTouchEvent, so the button handles it as a release.
 */
package cn.com.rallato.ui.view;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;

class RecordInfoListener implements MediaRecorder.OnInfoListener {
	final RecordButtonMsg recordButton;

	RecordInfoListener(RecordButtonMsg button) {
		recordButton = button;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && recordButton.recording) {
			if (recordButton.durationType == 2) {
				recordButton.setMaxDuration(true);
				recordButton.startRecording();
				return;
			}
			MotionEvent fakeUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, recordButton.touchRect.centerX(), recordButton.touchRect.centerY(), 0);
			recordButton.onTouchEvent(fakeUp);
			fakeUp.recycle();
		}
	}
}
