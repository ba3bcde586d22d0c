/*
 * Gives a pressed view a 1.2× zoom while the finger is down and restores normal size on release or
 * cancel. Returning false leaves the event unconsumed, so the view's own click handling still
 * runs.
 */
package cn.com.rallato.app.activity;

import android.view.MotionEvent;
import android.view.View;

class ScaleTouchListener implements View.OnTouchListener {
    final PreviewActivity activity;

    ScaleTouchListener(PreviewActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(1.2f);
                v.setScaleY(1.2f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.setScaleX(1f);
                v.setScaleY(1f);
                break;
        }
        return false;
    }
}
