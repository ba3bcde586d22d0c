package cn.com.rallato.app.activity;

import android.hardware.Camera;

/**
 * Every preview frame is ignored; the data is neither read nor kept.
 */
class CameraPreviewCallback implements Camera.PreviewCallback {
    final MapFragmentDemo demo;

    CameraPreviewCallback(MapFragmentDemo demo) {
        this.demo = demo;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }
}
