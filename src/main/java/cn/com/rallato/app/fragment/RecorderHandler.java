/*
 * Drives the recorder fragment's progress loop. Message 1 redraws the progress view; while the
 * camera is recording or its preview is ready, it checks the recorded duration and reposts itself
 * every 60 ms. At maxRecordMillis it sends a synthetic cancel event to the touch listener, which
 * ends recording as if the finger had been lifted. Message 4 stops recording directly.
 */
package cn.com.rallato.app.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

class RecorderHandler extends Handler {
    final RecorderFaceFragment fragment;

    RecorderHandler(RecorderFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Returning without reposting ends the loop when there is no recorder or the
                // fragment is hidden; a new message 1 starts it again.
                if (this.fragment.recorder == null) {
                    return;
                }

                if (this.fragment.isHidden()) {
                    return;
                }

                if (this.fragment.progressView != null) {
                    this.fragment.progressView.invalidate();
                }

                if (!fragment.cameraView.recording && !fragment.cameraView.previewReady)
                    break;

                fragment.recordStart = fragment.recordData.getTotalDuration();
                if (fragment.recordStart >= fragment.maxRecordMillis) {
                    // Zeroing recordStart sends the touch listener down its normal release path
                    // instead of its over-limit branch.
                    fragment.recordStart = 0;
                    // 达到最长录制时间，模拟一次取消触摸以结束录制
                    long nowTime = System.currentTimeMillis();
                    MotionEvent event = MotionEvent.obtain(fragment.startTime, nowTime, MotionEvent.ACTION_CANCEL, fragment.frameWidth, fragment.frameHeight, 0);
                    fragment.touchListener.onTouch(fragment.contentView, event);
                    event.recycle();
                    break;
                }

                fragment.handler.sendEmptyMessageDelayed(1, 60L);
                break;

            case 4:
                fragment.stopRecording();
                break;
        }

    }

}
