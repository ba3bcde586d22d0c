/*
 * Handler for RecorderActivity that overrides dispatchMessage, so message 1 calls
 * activity.exit(false) and every other message, including posted Runnables, is dropped.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;

class RecorderDispatchHandler extends Handler {
    final RecorderActivity activity;

    RecorderDispatchHandler(RecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.exit(false);
                break;
        }
    }
}
