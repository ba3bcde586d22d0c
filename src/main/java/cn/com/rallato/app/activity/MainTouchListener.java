/*
 * Drives press-to-record on the activity's content view and shares its state with MainHandler and
 * TouchUpRunnable. Each event goes to gestureDetector first. A press enlarges the view. A move
 * while recording switches recordState by vertical distance from the view's centre. A release
 * resets the state and hands the finish to TouchUpRunnable on the executor. Once the recorded time
 * reaches the limit, any event ends the session directly.
 */
package cn.com.rallato.app.activity;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

// 手势动作监听
public class MainTouchListener implements View.OnTouchListener {

    final MainActivity activity;
    /**
     * Drawing rectangle of the view, captured on ACTION_DOWN. Later moves and the release are
     * measured against it, so a press must fill it before it is used.
     */
    Rect bounds;
    boolean ready;
    boolean moved;
    /**
     * Reset on each event and returned at the end. Moves while recording and detector-consumed
     * events report handled; a release reports only what the detector said.
     */
    boolean handled;

    public MainTouchListener(MainActivity activity) {
        this.activity = activity;
        bounds = new Rect();
        ready = false;
        moved = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Stores the touched view as contentView first, because the gesture listener, the
        // handler's timeout cancel and TouchUpRunnable all act on it.
        activity.contentView = view;
        int x = (int) event.getX();
        int y = (int) event.getY();
        handled = false;
        
        // Once recordedMillis reaches maxRecordMillis, every event ends the session instead of
        // being handled.
        if (activity.recordedMillis < activity.maxRecordMillis) {
            if (activity.gestureDetector != null) {
                if (activity.gestureDetector.onTouchEvent(event)) {
                    handled = true;
                }
            }
            int offsetY;
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                activity.flyTarget.setVisibility(View.GONE);
                activity.lastPressTime = System.currentTimeMillis();
                if (view != null) {
                    view.getDrawingRect(bounds);
                }
                view.setScaleX(1.25f);
                view.setScaleY(1.25f);
                // A press always returns true, so the view keeps receiving the rest of the gesture
                // even when the detector did not consume it.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activity.recordState = PressState.IDLE;
                if (activity.cameraView.recording) {
                    activity.progressView.setVisibility(View.GONE);
                    // The finish work runs on the executor and is given the release point, so
                    // TouchUpRunnable can compare it with bounds.
                    activity.executor.execute(new TouchUpRunnable(activity, activity.contentView, bounds, x, y));
                }
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                // Message 2 redraws the indicator for the IDLE state set above.
                activity.uiHandler.sendEmptyMessage(2);
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                if (activity.cameraView.recording) {
                    // Example: with bounds centred at y=100, a move to y=250 gives offsetY 150,
                    // which is above 90, so SUCCESS. A move to y=0 gives -100, so CANCEL. Anything
                    // within ±90 is PRESS.
                    offsetY = y - bounds.centerY();
                    boolean changed = false;
                    if (offsetY < -90 && activity.recordState != PressState.CANCEL) {
                        activity.recordState = PressState.CANCEL;
                        changed = true;
                    } else if (offsetY > 90 && activity.recordState != PressState.SUCCESS) {
                        activity.recordState = PressState.SUCCESS;
                        changed = true;
                    } else if (offsetY <= 90 && offsetY >= -90 && activity.recordState != PressState.PRESS) {
                        activity.recordState = PressState.PRESS;
                        changed = true;
                    }

                    // The indicator is refreshed only when the state actually changes, not on
                    // every move.
                    if (changed) {
                        activity.uiHandler.sendEmptyMessage(2);
                    }
                    handled = true;
                }
                break;
            }
        } else {
            // Over the limit, recording pauses, the tag click for contentView is dispatched and
            // the session is finished, much like an in-bounds release in TouchUpRunnable. handled
            // stays false.
            activity.pauseRecording();
            activity.dispatchTagClick(activity.contentView);
            activity.recorder.finishSession();
            activity.progressView.setVisibility(View.GONE);
        }
        return handled;
    }
}
