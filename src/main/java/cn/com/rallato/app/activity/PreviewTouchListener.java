/*
 * Turns a press on the camera preview into a tap-to-focus request. Without a cameraView the event
 * is passed on. Otherwise every event is consumed, though only ACTION_DOWN calls handleTapFocus.
 */
package cn.com.rallato.app.activity;

import android.view.MotionEvent;
import android.view.View;

// 预览区域触摸事件
class PreviewTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    PreviewTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.cameraView == null) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            boolean result = activity.handleTapFocus(event);
            if (result) {
            }
            break;
        }
        return true;
    }
}
