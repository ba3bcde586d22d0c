package cn.com.rallato.app.activity;

import android.media.AudioRecord;

// 录音周期回调: 读取数据并回传
class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener {

    final AudioCaptureThread recorder;

    RecordPositionListener(AudioCaptureThread recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // The buffer is reused on every notification, so onFrame must consume or copy it before
        // the next one.
        this.recorder.recorder.read(this.recorder.buffer, 0, this.recorder.bufferSize);
        this.recorder.callback.onFrame(this.recorder.buffer, this.recorder.bufferSize);
    }
}
