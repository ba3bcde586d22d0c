package cn.com.rallato.ui.view;

import android.hardware.Camera;
import android.media.ToneGenerator;

/**
 * Beeps through the camera view's tone generator when the shutter fires.
 */
class CameraShutterCallback implements Camera.ShutterCallback {
	final CameraView cameraView;

	/**
	 * Constructor.
	 * 
	 * @param camera
	 *            Camera View
	 */
	CameraShutterCallback(CameraView camera) {
		cameraView = camera;
	}

	// On shutter callback handling
	@Override
	public void onShutter() {
		cameraView.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
	}
}
