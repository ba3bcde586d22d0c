/*
 * Passes every touch on the view to the given GestureDetector and reports each one as handled, so
 * the view's own touch handling never runs.
 */
package cn.com.rallato.app.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {

    private final GestureDetector detector;
    private final MapFragment fragment;

    TouchListener(MapFragment fragment, GestureDetector gestureDetector) {
        this.fragment = fragment;
        this.detector = gestureDetector;
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

}
