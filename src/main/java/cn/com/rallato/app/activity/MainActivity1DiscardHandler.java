/*
 * Given to SystemUtils.showDialog by MainActivity1's back handler. Message 1 leads to
 * exitRecording(false), which deletes the take's folder and closes the screen.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * dispatchMessage is overridden without calling super, so posted Runnables never run. Only what 1
 * is acted on.
 */
class MainActivity1DiscardHandler extends Handler {
    final MainActivity1 activity;

    MainActivity1DiscardHandler(MainActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.exitRecording(false);
                break;
        }
    }
}
