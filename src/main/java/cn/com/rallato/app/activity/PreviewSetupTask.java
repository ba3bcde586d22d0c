/*
 * Opens the camera off the UI thread, then builds the recording screen on it. doInBackground calls
 * openCamera, plus initRecorder while touchEnabled is false. onPostExecute finishes the activity
 * when opening failed or camera is null. Otherwise it clears rootLayout, adds the camera preview,
 * the progress view and a hidden overlay, and wires the touch and click listeners.
 */
package cn.com.rallato.app.activity;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cn.com.rallato.ui.view.RecoderOverlay;

class PreviewSetupTask extends AsyncTask<String, Object, Boolean> {
    final TActivity activity;

    PreviewSetupTask(TActivity tActivity) {
        super();
        activity = tActivity;
    }

    @Override
    protected Boolean doInBackground(String... p) {
        boolean result = activity.openCamera();
        // touchEnabled also serves as an init flag here: once it is set, later runs of this task
        // skip initRecorder.
        if (!activity.touchEnabled) {
            activity.initRecorder();
            activity.touchEnabled = true;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result && activity.camera != null) {
            if (activity.rootLayout != null
                    && activity.rootLayout.getChildCount() > 0) {
                activity.rootLayout.removeAllViews();
            }
            activity.cameraPreview = new CameraPreview(activity, activity, activity.camera);
            activity.setupCameraParameters();

            // The preview height follows the preview aspect. With screenWidth 1080, previewWidth
            // 640 and previewHeight 480, the height is 1080 × 640/480 = 1440 px. The 1.0f factor
            // avoids integer division, which would give 1.
            LayoutParams recorderlayoutparams = new LayoutParams(activity.screenWidth,
                    (int) ((activity.screenWidth) * (activity.previewWidth / (activity.previewHeight * 1.0f))));
            recorderlayoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            LayoutParams progressViewLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The progress view begins below the top square of side screenWidth, where the overlay
            // square ends.
            progressViewLayoutParams.topMargin = activity.screenWidth;

            activity.overlayView = new RecoderOverlay(activity);
            activity.overlayView.setVisibility(View.GONE);
            activity.rootLayout.addView(activity.cameraPreview, recorderlayoutparams);
            activity.rootLayout.addView(activity.progressView,
                    progressViewLayoutParams);
            activity.rootLayout.addView(activity.overlayView,
                    new LayoutParams(activity.screenWidth, activity.screenWidth));
            activity.rootLayout.setOnTouchListener(new RecordTouchListener(activity));
            activity.actionButton.setOnClickListener(activity);
            // The flash button is hidden while the front camera is in use.
            if (activity.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                activity.flashButton.setVisibility(View.GONE);
            } else {
                activity.flashButton.setVisibility(View.VISIBLE);
            }
        } else {
            activity.finish();
        }
    }
}
