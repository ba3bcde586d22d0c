/*
 * On each periodic position notice from AudioRecord, reads bufferSize bytes into the capture
 * thread's shared buffer and passes them to its callback. That one buffer is reused, so its data
 * is overwritten at the next notice.
 */
package cn.com.rallato.app.activity;

import android.media.AudioRecord;

// 录音周期回调: 读取数据并回传
class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener {

    final AudioCaptureThread captureThread;

    RecordPositionListener(AudioCaptureThread captureThread) {
        this.captureThread = captureThread;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        this.captureThread.recorder.read(this.captureThread.buffer, 0, this.captureThread.bufferSize);
        this.captureThread.callback.onFrame(this.captureThread.buffer, this.captureThread.bufferSize);
    }
}
