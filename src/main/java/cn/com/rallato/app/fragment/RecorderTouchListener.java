/*
 * Handles press-and-hold recording on the recorder fragment's view. A long click starts recording,
 * fires the capture-start callback and starts the handler's progress loop with message 1. onTouch
 * notes the press time and the view's rect on down; on up or cancel it stops a running recording,
 * then either finishes it or drops it with a toast, depending on how far the finger moved up. Once
 * recordStart has reached the limit, any touch stops, finishes and releases the recorder.
 */
package cn.com.rallato.app.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

public class RecorderTouchListener implements View.OnLongClickListener, View.OnTouchListener {
    Rect touchRect;
    final RecorderFaceFragment fragment;
    boolean touchMoved;

    public RecorderTouchListener(RecorderFaceFragment fragment) {
        this.fragment = fragment;
        touchRect = new Rect();
        touchMoved = false;
    }

    public boolean onLongClick(View v) {
        // Keeps the parent from taking over the touch stream while the hold lasts; onTouch lets
        // the parent intercept again after each event.
        v.getParent().requestDisallowInterceptTouchEvent(true);

        // Nothing starts until the fragment reports that the recorder has started.
        if (this.fragment.recorderStarted) {
            this.fragment.progressView.setVisibility(View.VISIBLE);
            if (this.fragment.faceCallback != null) {
                this.fragment.faceCallback.onCaptureStart();
            }
            this.fragment.resumeRecording();
            this.fragment.handler.sendEmptyMessage(1);


        }

        return true;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        // The view is stored so the handler can send it a synthetic cancel when the time limit is
        // reached.
        fragment.contentView = view;
        int y = (int) event.getY();
        int x = (int) event.getX();
        final int action = event.getAction();
        ViewParent parent = view.getParent();

        if (fragment.recordStart < fragment.maxRecordMillis) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // startTime also serves as the down time of that synthetic cancel event.
                    fragment.startTime = System.currentTimeMillis();
                    if (view != null)
                        view.getDrawingRect(touchRect);
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);
                    break;
                // Cancel falls through to up, so the handler's synthetic cancel ends the recording
                // the same way a release does.
                case MotionEvent.ACTION_CANCEL:

                case MotionEvent.ACTION_UP:
                    if (fragment.cameraView.recording) {
                        fragment.stopRecording();
                        fragment.progressView.setVisibility(View.GONE);
                        // 向上滑出超过180像素时取消录制
                        if (y - touchRect.centerY() < -180) {
                            fragment.progressView.setVisibility(View.GONE);
                            Toast.makeText(fragment.getActivity(), "取消", Toast.LENGTH_SHORT).show();
                        } else {
                            fragment.finishRecording();
                        }
                        fragment.recorder.release(false);
                    }
            }
        } else {
            fragment.stopRecording();
            fragment.finishRecording();
            fragment.recorder.release(false);
        }
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(false);

        // Returning false leaves the event unconsumed, so the view's own touch handling, including
        // long-click detection, still runs.
        return false;
    }
}
