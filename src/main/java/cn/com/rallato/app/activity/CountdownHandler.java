/*
 * Runs the phone-registration countdown. Message 2 lowers the activity's countdown and queues the
 * next message 2 on activity.timer one second later while the value stays positive. Message 1
 * zeroes the countdown and hides its text, and message 3 opens the name screen.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CountdownHandler extends Handler {
    final RegisterPhoneActivity activity;

    CountdownHandler(RegisterPhoneActivity registerphoneactivity) {
        super();
        activity = registerphoneactivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        default:
            break;

        case 1:
            activity.countdown = 0;
            activity.countdownText.setVisibility(View.GONE);
            break;

        case 3:
            activity.openNameActivity();
            break;

        case 2:
            // The value drops before the test, so a countdown of 60 first shows 59 and its last
            // shown value is 1. At 0 the text is hidden and no further tick is queued.
            activity.countdown = activity.countdown - 1;
            if (activity.countdown > 0) {
                String s = activity.getResources().getString(0x7f060052, new Object[] {
                    Integer.valueOf(activity.countdown)
                });
                activity.countdownText.setText(s);
                if (activity.countdownText.getVisibility() != View.VISIBLE)
                    activity.countdownText.setVisibility(View.VISIBLE);
                activity.timer.sendEmptyMessageDelayed(2, 1000L);
            } else {
                activity.countdownText.setVisibility(View.GONE);
            }
            break;
        }
    }
}
