/*
 * Moves a preview progress bar forward on its own. Each message 1 reads the bar's current value,
 * adds a small random step, passes the new value to the activity's showProgress, and queues the
 * next message 300 ms later. So one sent message starts a loop that repeats by itself on this
 * handler's thread.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Fakes progress up to about 95. The weak reference lets the activity be collected while messages
 * are still queued.
 */
class PreviewProgressHandler extends Handler {
    WeakReference activityRef;

    public PreviewProgressHandler(PreviewActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                PreviewActivity activity = (PreviewActivity) activityRef.get();
                // Returns quietly once the activity has been collected; no further message is
                // sent, so the loop ends here too.
                if (activity == null) {
                    return;
                }
                final ProgressBar progressBar = activity.progressBar;
                int progress = progressBar.getProgress();
                // Stops once hidden or at 95 or more, ending the 300 ms loop.
                if (!progressBar.isShown() || progress >= 95) {
                    return;
                }
                // Each step adds 3 or 4, e.g. 94 becomes 97 or 98, which ends the loop.
                progress += 3;
                final int randomRange = 2;
                // nextInt(2) yields 0 or 1, giving the extra step of 0 or 1.
                progress += new Random().nextInt(randomRange);
                activity.showProgress(progress);
                sendEmptyMessageDelayed(1, 300);
                break;
        }
    }
}
