/*
 * Calls the TActivity's stopAndExit(false) when a message whose what is 1 is dispatched.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;

class TActivityDiscardHandler extends Handler  {
    TActivityDiscardHandler(TActivity tactivity) {
        super();
        activity = tactivity;
    }

    @Override
    public void dispatchMessage(Message message) {
        // dispatchMessage is overridden without calling super, so posted Runnables and every other
        // what value are silently dropped.
        if (message.what == 1) {
            activity.stopAndExit(false);
        }
    }

    final TActivity activity;
}
