/*
 * Preview-frame callback that keeps a MapFragment reference; onPreviewFrame receives each frame
 * and its Camera but does not act on them.
 */
package cn.com.rallato.app.activity;

import android.hardware.Camera;

import cn.com.rallato.app.fragment.MapFragment;

class CameraPreviewCallback implements Camera.PreviewCallback {
    final MapFragment fragment;

    CameraPreviewCallback(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }
}
