/*
 * Removes the pressed 1.25 scale from the target view while a double-tapped video plays, and
 * restores it when playback finishes. This matches the enlarged size MainTouchListener gives a
 * pressed view.
 */
package cn.com.rallato.app.activity;

import android.view.View;

import cn.com.rallato.ui.view.VideoCallback;

// 缩放回调
class ZoomCallback implements VideoCallback {
    final MainGestureListener gesture;
    private final View target;

    ZoomCallback(MainGestureListener gesture, View target) {
        this.gesture = gesture;
        this.target = target;
    }

    @Override
    public void onPrepare() {
        target.setScaleX(1.0f);
        target.setScaleY(1.0f);
    }
    
    @Override
    public void onFinish() {
        target.setScaleX(1.25f);
        target.setScaleY(1.25f);
    }
}
