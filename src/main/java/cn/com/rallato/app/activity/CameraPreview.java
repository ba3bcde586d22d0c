/*
 * A SurfaceView that shows the camera preview and passes preview frames into the owning
 * TActivity's frame recorder. The constructor stores the camera and its parameters on the activity
 * and registers this view as both the surface callback and the preview callback. surfaceCreated
 * binds the camera to the surface, surfaceChanged restarts the preview, and onPreviewFrame writes
 * frames only while the activity's cameraReady and recording flags are both set. Preview state
 * lives in the activity's previewing flag, which startPreview and stopPreview check so each camera
 * call happens once per state change.
 */
package cn.com.rallato.app.activity;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.rallato.ii.bean.SavedFrames;

import java.io.IOException;

class CameraPreview extends SurfaceView implements android.hardware.Camera.PreviewCallback, SurfaceHolder.Callback {
	private SurfaceHolder holder;
	final TActivity activity;
	
	public CameraPreview(TActivity activity, Context context, Camera camera) {
		super(context);
		this.activity = activity;
		this.activity.previewCamera = camera;
		this.activity.cameraParams = this.activity.previewCamera.getParameters();
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.activity.previewCamera.setPreviewCallback(this);
	}
	public void startPreview() {
		// The previewing flag makes repeated calls do nothing. The null check covers a camera that
		// was released after setPreviewDisplay failed.
		if (!this.activity.previewing && this.activity.previewCamera != null) {
			this.activity.previewing = true;
			this.activity.previewCamera.startPreview();
		}
	}

	public void stopPreview() {
		if (this.activity.previewing && this.activity.previewCamera != null) {
			this.activity.previewing = false;
			this.activity.previewCamera.stopPreview();
		}
	}
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (this.activity.cameraReady) {
			if (this.activity.recording) {
				// The first frame after a snapshot request is kept as frameBuffer and as the
				// recorder's savedFrames, with a front-facing flag taken from cameraFacing. The
				// flag is cleared so that each request captures only one frame.
				if (this.activity.snapshotPending) {
					this.activity.snapshotPending = false;
					this.activity.frameBuffer = data;
					this.activity.frameRecorder.savedFrames = new SavedFrames(data,
							(this.activity.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? true : false, 0L);
				}
				// Every frame is written while recording, including the one just saved for the
				// snapshot.
				this.activity.frameRecorder.writeVideoFrame(data, data.length, this.activity.cameraFacing);
			}
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (this.activity.previewing)
			stopPreview();
		startPreview();
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			stopPreview();
			this.activity.previewCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// If the surface cannot be attached, the camera is released and set to null, so later
			// startPreview and stopPreview calls skip it.
			this.activity.previewCamera.release();
			this.activity.previewCamera = null;
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
