/*
 * Writes straight into the RecorderFaceFragment's tempPath and reads its recordCallback, so the
 * fragment's fields carry both the result and the listener.
 */
package cn.com.rallato.app.fragment;

import cn.com.rallato.app.activity.ProgressListener;

/**
 * Saves the current frame without a progress listener and keeps the returned path in tempPath. It
 * then reports -1 (no frame) or 90 (saved) to recordCallback, when one is set.
 */
class SaveFrameRunnable implements Runnable {
    final RecorderFaceFragment fragment;

    SaveFrameRunnable(RecorderFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        this.fragment.tempPath = this.fragment.recorder.saveCurrentFrame((ProgressListener) null);

        // Only an exact empty string counts as no frame; a null path does not equal "" and is
        // reported as 90.
        if ("".equals(this.fragment.tempPath) && this.fragment.recordCallback != null) {
            this.fragment.recordCallback.onProgress(-1);
        } else if (this.fragment.recordCallback != null) {
            this.fragment.recordCallback.onProgress(90);
        }
    }
}
