/*
 * Handles a double tap by calling bt_click on the hosting activity and then hiding topView, and
 * returns true to mark the tap consumed. The cast requires the fragment's activity to be a
 * MainActivity.
 */
package cn.com.rallato.app.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.com.rallato.app.activity.MainActivity;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    private final MapFragment fragment;

    DoubleTapListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.bt_click();
        fragment.topView.setVisibility(View.GONE);
        return true;
    }

}
