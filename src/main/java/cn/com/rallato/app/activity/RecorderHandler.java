/*
 * Drives RecorderActivity's recording flow by message code, with each case reading and writing the
 * activity's shared flags. Message 3 starts or resumes recording and begins the redraw loop of
 * message 1. Message 4 closes the streams and grades the press by its duration, message 5 forces
 * success, and both graded outcomes send message 2. Message 9 advances the progress bar in small
 * steps while it is shown. Because dispatchMessage is overridden without calling super,
 * handleMessage and posted Runnables never run.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Random;

class RecorderHandler extends Handler {
    final RecorderActivity activity;

    RecorderHandler(RecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Stops the loop once the session is gone or the activity is finishing, so no
                // redraw is queued after teardown.
                if (activity.recordSession == null || activity.isFinishing()) {
                    break;
                }
                if (activity.progressView != null) {
                    activity.progressView.invalidate();
                }
                if (activity.recordingHeld || activity.hasRecorded) {
                    // Reschedules itself every 60 ms while the press is held or something has been
                    // recorded, about 16 redraws per second.
                    activity.handler.sendEmptyMessageDelayed(1, 60);
                }
                break;
            case 3:
                if (!activity.hasRecorded) {
                    // startRecording runs only when nothing has been recorded yet; later presses
                    // only set recordingHeld.
                    activity.startRecording(true);
                }
                activity.recordingHeld = true;
                activity.deleteToggle.setEnabled(false);
                activity.handler.sendEmptyMessage(1);
                break;
            case 4:
                try {
                    // A failure to close the streams is only logged; the press is still released
                    // and graded.
                    activity.recordSession.closeStreams();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                activity.recordingHeld = false;
                activity.deleteToggle.setEnabled(true);
                // A duration at or above thresholdMs gives SUCCESS, and a duration from
                // minDurationMs up to thresholdMs gives CHANGE. Anything shorter leaves pressState
                // unchanged and sends nothing. Example with minDurationMs 1000 and thresholdMs
                // 3000: 3500 is SUCCESS, 2000 is CHANGE, 500 is ignored.
                if (activity.durationMs >= activity.thresholdMs) {
                    activity.pressState = RecorderActivityPressState.SUCCESS;
                    activity.handler.sendEmptyMessage(2);
                } else if (activity.durationMs >= activity.minDurationMs) {
                    activity.pressState = RecorderActivityPressState.CHANGE;
                    activity.handler.sendEmptyMessage(2);
                }
                break;
            case 5:
                activity.pressState = RecorderActivityPressState.SUCCESS;
                activity.handler.sendEmptyMessage(2);
                break;
            case 9:
                int progress = activity.progressBar.getProgress();
                // The loop ends once the bar is hidden or at 90 or more; 88 can still step to 93
                // or 94, and the next message then stops.
                if (!activity.progressBar.isShown() || progress >= 90) {
                    break;
                }
                // Each step adds 5 or 6 every 600 ms; from 30 it takes 10 to 12 steps, about 6 to
                // 7 seconds, to reach 90.
                progress += 5;
                final int randomRange = 2;
                progress += new Random().nextInt(randomRange);
                activity.updateProgress(progress);
                final int delayMillis = 600;
                activity.handler.sendEmptyMessageDelayed(9, delayMillis);
                break;
        }
    }
}
