/*
 * Turns touches and long presses on a view into recording gestures for MainActivity1. A long press
 * starts recording and stops parent scrolling; onTouch then tracks the gesture in fields that
 * persist between events. On release during editMode outside the view, dragging more than 180 px
 * down saves and more than 180 px up cancels, while releasing inside the view finishes the
 * session. Outside editMode, releases inside the view are classed as single or double taps by
 * timing.
 */
package cn.com.rallato.app.activity;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.rallato.ii.bean.Label;

public class TouchGestureListener implements View.OnLongClickListener, View.OnTouchListener {
    /**
     * Coordinates of the last ACTION_DOWN in the view's own pixels; downY is the origin for the
     * vertical drag thresholds.
     */
    int downX;
    int downY;
    /**
     * uptimeMillis of the last down and up; their difference times a tap, and the gap from upTime
     * to the next down detects a double tap.
     */
    long downTime;
    long upTime;
    /**
     * Set by a down that does not complete a double tap, so a quick following down can complete
     * one.
     */
    boolean tapPending;
    /**
     * Filled from the view's drawing rect at each down and reused for every inside test in the
     * same gesture.
     */
    Rect hitRect;
    /**
     * Limits the drag hint to one toast per gesture; reset on release.
     */
    boolean moveWarned;
    View currentView;
    final MainActivity1 activity;
    /**
     * Set when a down completes a double tap, and cleared on the next release outside editMode.
     */
    private boolean doubleTapped;

    public TouchGestureListener(MainActivity1 activity) {
        this.activity = activity;
        hitRect = new Rect();
        moveWarned = false;
    }

    public void onSingleTap() {
        String videoUuid = System.currentTimeMillis() + ".jpg";
        Label tag = (Label) currentView.getTag();
    }

    @Override
    public boolean onLongClick(View v) {
        // Recording starts only when the preview is ready, but scrolling is locked either way.
        if (activity.previewReady) {
            activity.progressView.setVisibility(View.VISIBLE);
            activity.startRecording();
            activity.uiHandler.sendEmptyMessage(1);
        }
        // Stops the parent from intercepting the rest of the gesture; onTouch lifts this on
        // ACTION_UP.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        activity.fastChatFragment.setScrollEnabled(false);
        // Returning true consumes the long click.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Saved before the early returns so onSingleTap can read the view's tag.
        currentView = v;
        final int eventX = (int) event.getX();
        final int eventY = (int) event.getY();
        // While a save is in progress, every event is ignored.
        if (activity.saving) {
            return false;
        }
        // Once the recording limit is reached, any event leaves editMode and saves.
        if (activity.elapsedTime >= activity.maxRecordMillis) {
            activity.cameraView.editMode = false;
            activity.saveRecording();
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                upTime = SystemClock.uptimeMillis();
                moveWarned = false;
                if (activity.cameraView.editMode) {
                    activity.stopRecording();
                    if (!hitRect.contains(eventX, eventY)) {
                        // Example: a down at y 300 and an up at y 520 outside the view is 220 px
                        // down, so the recording is saved; a release within 180 px either way only
                        // stops recording.
                        if (eventY - downY > 180) {
                            Toast.makeText(activity.getApplicationContext(), "编辑", Toast.LENGTH_SHORT).show();
                            activity.cameraView.editMode = false;
                            activity.saveRecording();
                        } else if (eventY - downY < -180) {
                            activity.progressView.setVisibility(View.GONE);
                            activity.recorder.restoreSession();
                            Toast.makeText(activity.getApplicationContext(), "取消", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        activity.progressView.setVisibility(View.GONE);
                        final String savePath = activity.recorder.getCurrentRecord().videoPath;
                        Label tag = (Label) currentView.getTag();
                        activity.recorder.finishSession();
                    }
                } else {
                    if (doubleTapped) {
                        Toast.makeText(activity.getApplicationContext(), "双击", Toast.LENGTH_SHORT).show();
                    } else {
                        if (hitRect.contains(eventX, eventY)) {
                            final long touchSpan = upTime - downTime;
                            // Example: a down at 1000 ms and an up at 1150 ms is a 150 ms tap; a
                            // tap longer than 200 ms or shorter than 10 ms is not counted.
                            if (touchSpan >= 10 && touchSpan <= 200) {
                                onSingleTap();
                            }
                        }
                    }
                    // Cleared on every release outside editMode, so one double tap is reported
                    // once.
                    doubleTapped = false;
                }
                v.getParent().requestDisallowInterceptTouchEvent(false);
                activity.fastChatFragment.setScrollEnabled(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Hints appear only while editMode is on and the finger is outside the view, at an
                // 80 px threshold below the 180 px that acts on release.
                if (!hitRect.contains(eventX, eventY) && activity.cameraView.editMode) {
                    if (!moveWarned) {
                        if (eventY - downY > 80) {
                            Toast.makeText(activity.getApplicationContext(), "提示编辑", Toast.LENGTH_SHORT).show();
                        } else if (eventY - downY < -80) {
                            Toast.makeText(activity.getApplicationContext(), "提示取消", Toast.LENGTH_SHORT).show();
                        }
                        moveWarned = true;
                    }
                }
                // Move events are consumed; every other action returns false.
                return true;
            case MotionEvent.ACTION_DOWN:
                downTime = SystemClock.uptimeMillis();
                if (v != null) {
                    v.getDrawingRect(hitRect);
                }
                downX = eventX;
                downY = eventY;
                // Example: a previous up at 5000 ms and this down at 5080 ms inside the view are
                // 80 ms apart, under 100, so this counts as a double tap.
                if (tapPending && hitRect.contains(eventX, eventY) && (downTime - upTime < 100)) {
                    doubleTapped = true;
                    tapPending = false;
                } else {
                    tapPending = true;
                }
                break;
        }
        return false;
    }
}
