/*
 * Shows the camera preview and passes frames into the recording while a recording is active. The
 * constructor stores the camera and its parameters on RecorderActivity and registers itself as
 * both the holder callback and the preview callback. The surface callbacks attach the display,
 * reapply the camera setup and restart the preview, with activity.previewing guarding against
 * starting or stopping twice. During recording, onPreviewFrame stores a snapshot frame, checks the
 * total duration against the minimum and the threshold, posts handler messages and writes every
 * frame to the record session.
 */
package cn.com.rallato.app.activity;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.rallato.ii.bean.SavedFrames;

import java.io.IOException;

class PreviewSurface extends SurfaceView implements Camera.PreviewCallback,
        SurfaceHolder.Callback {
    private SurfaceHolder holder;
    
    final RecorderActivity activity;

    public PreviewSurface(RecorderActivity activity, Context context, Camera camera) {
        super(context);
        this.activity = activity;
        activity.camera = camera;
        activity.cameraParams = activity.camera.getParameters();
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        activity.camera.setPreviewCallback(this);
    }

    public void startPreview() {
        if (!activity.previewing && activity.camera != null) {
            activity.previewing = true;
            activity.camera.startPreview();
        }
    }

    public void stopPreview() {
        if (activity.previewing && activity.camera != null) {
            activity.previewing = false;
            activity.camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive outside an active, held recording are dropped and never written.
        if (activity.hasRecorded && activity.recordingHeld) {
            // the first frame of the recording is kept as the face snapshot
            if (activity.snapshotPending) {
                activity.snapshotPending = false;
                activity.frameBuffer = data;
                activity.recordSession.savedFrames = new SavedFrames(data, activity.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, 0L);
            }
            // durationMs is the total from segmentBox, not the timestamp of this frame.
            activity.durationMs = activity.segmentBox.getTotalDuration();
            // minReached flips only once, so the record button is enabled once, when the minimum
            // duration is reached.
            if (!activity.minReached && activity.durationMs >= activity.minDurationMs) {
                activity.minReached = true;
                activity.recordButton.setEnabled(true);
            }
            // Once minReached is set, message 5 is sent on every frame at or past thresholdMs, so
            // the handler can receive it many times.
            if (activity.minReached && activity.durationMs >= activity.thresholdMs) {
                activity.handler.sendEmptyMessage(5);
            }
            // Switching pressState to LOOSEN means later frames no longer match PRESS, so message
            // 2 is sent once for each press.
            if (activity.pressState == RecorderActivityPressState.PRESS && activity.durationMs >= activity.minDurationMs) {
                activity.pressState = RecorderActivityPressState.LOOSEN;
                activity.handler.sendEmptyMessage(2);
                
            }

            // The frame is written after the checks, so the frame that crosses a limit is still
            // recorded.
            activity.recordSession.writeVideoFrame(data, data.length, activity.facing);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // The preview is stopped before setupCamera so parameters are applied while the camera is
        // not previewing.
        if (activity.previewing) {
            stopPreview();
        }
        activity.setupCamera();
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            stopPreview();
            activity.camera.setPreviewDisplay(holder);
        } catch (IOException exception) {
            // After a failed setPreviewDisplay the camera is released and nulled, so startPreview
            // and stopPreview do nothing because they check for null.
            activity.camera.release();
            activity.camera = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Runtime exceptions are ignored so that surface teardown can continue. These include the
        // one from a camera that surfaceCreated already nulled.
        try {
            this.holder.removeCallback(this);
            activity.camera.setPreviewCallback(null);
        } catch (RuntimeException e) {
        }
    }
}
