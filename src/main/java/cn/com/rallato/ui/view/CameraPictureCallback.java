/*
 * Saves the JPEG bytes from a finished capture through the CameraView's recorder, named by the
 * current time in milliseconds.
 */
package cn.com.rallato.ui.view;

import android.hardware.Camera;

class CameraPictureCallback implements Camera.PictureCallback {

	final CameraView cameraView;

	/**
	 * Constructor.
	 * 
	 * @param camera
	 *            Camera View
	 */
	CameraPictureCallback(CameraView camera) {
		cameraView = camera;
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		// Without a recorder the picture is dropped.
		if (cameraView.recorder != null) {
			long time = System.currentTimeMillis();
			cameraView.recorder.saveJpeg(data, time+"");
		}
	}
}
