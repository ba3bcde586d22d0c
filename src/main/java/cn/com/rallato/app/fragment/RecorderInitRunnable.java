package cn.com.rallato.app.fragment;

import cn.com.rallato.app.activity.ProgressListener;

/**
 * Prepares the recorder without a progress listener and keeps the returned path in tempPath. It
 * then reports orientation -1 or 90 to recordCallback.
 */
class RecorderInitRunnable implements Runnable {
    final RecorderFaceFragment fragment;

    RecorderInitRunnable(RecorderFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        this.fragment.tempPath = this.fragment.recorder.prepare((ProgressListener) null);

        if (this.fragment.tempPath == "" && this.fragment.recordCallback != null) {
            this.fragment.recordCallback.setOrientation(-1);
        } else {
            this.fragment.recordCallback.setOrientation(90);
        }
    }
}
