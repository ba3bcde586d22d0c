/*
 * Opens the camera in the background, then builds the recording screen on the UI thread.
 * doInBackground calls openCamera and calls initSession while touchEnabled is false. onPostExecute
 * finishes the activity if the camera did not open. Otherwise it rebuilds rootLayout with the
 * camera preview, a black view covering everything below a top square, and a hidden square
 * overlay. It then wires the touch and switch listeners and shows the flash button only for a
 * non-front camera.
 */
package cn.com.rallato.app.activity;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.rallato.app.R;
import cn.com.rallato.ui.view.RecoderOverlay;

class RecorderInitTask extends AsyncTask<String, Void, Boolean> {
    final RecorderActivity activity;

    RecorderInitTask(RecorderActivity activity) {
        this.activity = activity;
    }

    protected Boolean initRecorder(String... params) {
        final boolean opened = activity.openCamera();
        // Setting touchEnabled to true here keeps initSession from running again on later runs of
        // this task.
        if (!activity.touchEnabled) {
            activity.initSession();
            activity.touchEnabled = true;
        }
        return opened;
    }

    protected void onRecorderReady(Boolean result) {
        // Either a false result or a null openedCamera ends the activity before any view is
        // touched.
        if (!result || activity.openedCamera == null) {
            activity.finish();
            return;
        }
        activity.rootLayout = (RelativeLayout) activity.findViewById(R.id.recordLayout);
        // Clearing old children keeps a repeated run from stacking a second preview and overlay.
        if (activity.rootLayout != null && activity.rootLayout.getChildCount() > 0) {
            activity.rootLayout.removeAllViews();
        }
        activity.previewSurface = new PreviewSurface(activity, activity, activity.openedCamera);
        activity.setupCamera();
        // The height keeps the preview's aspect ratio at full screen width, and the 1.0f forces
        // float division, since 640 / 480 in int would be 1. Example: screenWidth 1080,
        // previewWidth 640 and previewHeight 480 give 1080 × 1.333 = 1440.
        RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(activity.screenWidth,
                (int) (activity.screenWidth * (activity.previewWidth / (activity.previewHeight * 1.0f))));
        cameraParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A top margin equal to screenWidth leaves a square at the top uncovered, and the black
        // view fills the rest.
        toolbarParams.topMargin = activity.screenWidth;
        View toolbarView = new View(activity);
        toolbarView.setFocusable(false);
        toolbarView.setBackgroundColor(Color.BLACK);
        toolbarView.setFocusableInTouchMode(false);
        /* add a square overlay layer over the preview */
        activity.overlayView = new RecoderOverlay(activity);
        activity.overlayView.setVisibility(View.GONE);

        // The overlay is a screenWidth square pinned at the top, matching the uncovered area.
        RelativeLayout.LayoutParams frontFaceParams = new RelativeLayout.LayoutParams(activity.screenWidth, activity.screenWidth);
        // Children are drawn in add order, so the black view and the overlay are drawn above the
        // preview.
        activity.rootLayout.addView(activity.previewSurface, cameraParams);
        activity.rootLayout.addView(toolbarView, toolbarParams);
        activity.rootLayout.addView(activity.overlayView, frontFaceParams);
        // The activity itself receives touches on the layout and clicks on the switch button.
        activity.rootLayout.setOnTouchListener(activity);
        activity.switchButton.setOnClickListener(activity);

        if (activity.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            activity.flashButton.setVisibility(View.GONE);
        } else {
            activity.flashButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return initRecorder(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onRecorderReady(result);
    }
}
