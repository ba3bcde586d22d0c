/*
 * Runs MainActivity1's timed work on the UI thread: a self-reposting tick (1) that redraws
 * progress and checks the take's length, the stop (4) and success (5) changes of pressState, and a
 * simulated save-progress loop (9). State changes are followed by message 2 through
 * activity.uiHandler.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;

import java.util.Random;

// 进度handler
class MainActivity1Handler extends Handler {
    final MainActivity1 activity;

    MainActivity1Handler(MainActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // Ticks stop once the activity is finishing or has no recorder, and no repost follows.
            if (activity.recorder == null || activity.isFinishing()) {
                return;
            }

            if (activity.progressView != null) {
                activity.progressView.invalidate();
            }

            // Ticks every 60 ms through activity.uiHandler, not this handler directly.
            if (activity.cameraView.recording || activity.cameraView.previewing) {
                activity.updateRecordState();
                activity.uiHandler.sendEmptyMessageDelayed(1, 60);
            }
            break;
        case 4:
            activity.stopRecording();
            // Checked from the higher threshold down. Below loosenMillis the state is unchanged.
            if (activity.elapsedTime >= activity.successMillis) {
                // Example: stopping at 7000 ms sets SUCCESS, and stopping at 4000 ms sets CHANGE;
                // both then send 2.
                activity.pressState = MainActivity1PressState.SUCCESS;
                activity.uiHandler.sendEmptyMessage(2);
            } else if (activity.elapsedTime >= activity.loosenMillis) {
                activity.pressState = MainActivity1PressState.CHANGE;
                activity.uiHandler.sendEmptyMessage(2);
            }
            break;
        case 5:
            // Message 5 comes from updateRecordState once successMillis is passed. Its pressState
            // != SUCCESS check stops repeats after this case has run.
            activity.pressState = MainActivity1PressState.SUCCESS;
            activity.uiHandler.sendEmptyMessage(2);
            break;
        case 9:
            // Simulated progress adds 5 or 6 every 600 ms while shown and below 90. For example,
            // 88 becomes 93 or 94, then the loop stops.
            int value = activity.progressBar.getProgress();

            if (activity.progressBar.isShown() && value < 90) {
                activity.updateProgress(value + 5 + new Random().nextInt(2));
                activity.uiHandler.sendEmptyMessageDelayed(9, 600);
            }
            break;
        default:
            break;
        }
    }
}
