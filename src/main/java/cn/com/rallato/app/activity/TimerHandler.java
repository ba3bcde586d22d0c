package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;

class TimerHandler extends Handler  {
    TimerHandler(TActivity tactivity) {
        super();
        activity = tactivity;
    }

    @Override
    public void dispatchMessage(Message message) {
        if (message.what == 1) {
            activity.stopAndExit(false);
        }
    }

    final TActivity activity;
}
