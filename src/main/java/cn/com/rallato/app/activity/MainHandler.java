/*
 * Runs the activity's timed and cross-thread UI work on the handler's thread, chosen by msg.what.
 * Message 1 is a self-repeating tick that tracks recorded time; once the maximum is reached, it
 * ends the press by feeding a synthetic cancel into fragmentListener. Message 2 renders
 * recordState into timerText, and messages 4 and 5 move recordState after a pause or on success.
 * The remaining codes fly the captured bitmap toward the menu, show a no-update toast, sync the
 * fans badge, run the update check and hide the focus view.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.rallato.app.AppInfo;
import cn.com.rallato.app.R;
import cn.com.rallato.ii.parcel.ChatMessage;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.update.UpdateChecker;

class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // A missing recorder or a finishing activity stops the tick chain, because no further
            // message 1 is posted.
            if (activity.recorder == null || activity.isFinishing()) {
                return;
            }

            if (activity.progressView != null) {
                activity.progressView.invalidate();
            }

            // When the camera is neither recording nor previewing, the tick also stops without
            // re-posting, so message 1 must be sent again to resume it.
            if (activity.cameraView.recording || activity.cameraView.previewing) {
                // recordedMillis holds the elapsed recording time here. MainTouchListener compares
                // it against maxRecordMillis.
                activity.recordedMillis = activity.recordBox.getTotalDuration();
                if (activity.recordedMillis >= activity.maxRecordMillis) {
                    // Resetting to 0 first means a MainTouchListener receiving the synthetic event
                    // takes its normal branch. It then treats the cancel as a release, not as
                    // another over-limit event.
                    activity.recordedMillis = 0;
                    // Dropping any queued ticks ensures the loop ends here.
                    removeMessages(1);
                    // The synthetic cancel is timed from lastPressTime to now and placed at
                    // (menuWidth, menuHeight).
                    MotionEvent event = MotionEvent.obtain(activity.lastPressTime, System.currentTimeMillis(), MotionEvent.ACTION_CANCEL,
                            activity.menuWidth, activity.menuHeight, 0);
                    activity.fragmentListener.onTouch(activity.contentView, event);
                    event.recycle();
                    return;
                }
                // Ticks every 80 ms, so a limit such as 10000 ms is detected at most one tick
                // after it is crossed.
                sendEmptyMessageDelayed(1, 80);
            }
            break;
        case 2:
            // IDLE, and any state not listed below, falls back to the idle text.
            int id = R.string.indicator_idle;
            if (activity.recordState == PressState.PRESS) {
                id = R.string.indicator_press;
            } else if (activity.recordState == PressState.CANCEL) {
                id = R.string.indicator_cancel;
            } else if (activity.recordState == PressState.SUCCESS) {
                id = R.string.indicator_success;
            }
            activity.timerText.setText(id);
            break;
        case 4:
            activity.pauseRecording();

            // After pausing, the state becomes SUCCESS at or above warnRecordMillis, and CANCEL
            // between minRecordMillis and warnRecordMillis. Below minRecordMillis the state is
            // left unchanged and no indicator refresh is sent.
            if (activity.recordedMillis >= activity.warnRecordMillis) {
                activity.recordState = PressState.SUCCESS;
                sendEmptyMessage(2);
            } else if (activity.recordedMillis >= activity.minRecordMillis) {
                activity.recordState = PressState.CANCEL;
                sendEmptyMessage(2);
            }
            break;
        case 5:
            activity.recordState = PressState.SUCCESS;
            sendEmptyMessage(2);
            break;
        case 33:
            ChatMessage message = (ChatMessage) msg.obj;
            // Shows the thumbnail stored by SendMediaCallback.onBitmapCaptured in flyTarget, then
            // animates it from the message's view.
            activity.flyTarget.setImageBitmap(activity.bitmap);
            activity.flyTarget.setVisibility(View.VISIBLE);
            activity.animateToMenu(message.view);
            break;
        case 34:
            Toast.makeText(activity.getApplicationContext(), R.string.toast_no_new_version, Toast.LENGTH_SHORT).show();
            break;
        case 99:
            int count = ImManager.getInstance().getNewFansCount();
            // Any new fans show cameraSwitchView and the fans badge, while zero hides both. Each
            // view is skipped when it is null.
            if (count > 0) {
                if (activity.cameraSwitchView != null) {
                    activity.cameraSwitchView.setVisibility(View.VISIBLE);
                }
                if (activity.ribbonMenu != null) {
                    activity.ribbonMenu.showBadge(R.id.item_fans);
                }
            } else {
                if (activity.cameraSwitchView != null) {
                    activity.cameraSwitchView.setVisibility(View.GONE);
                }
                if (activity.ribbonMenu != null) {
                    activity.ribbonMenu.hideBadge(R.id.item_fans);
                }
            }
            break;
        case 100:
            // The update query carries the app's versionName and channel as parameters.
            String url = String.format("http://sns.example:10080/wbportal/soft/select_version.do?os=1&version=%s&channelId=%s", AppInfo.versionName,
                    AppInfo.channel);
            UpdateChecker.show(activity, url, null);
            break;
        case 999:
            if (activity.focusView != null) {
                activity.focusView.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }
}
