/*
 * Captures 16-bit mono PCM from the microphone at 44100 Hz on its own thread and hands each
 * non-empty read to a FrameListener. The constructor sizes the buffer to the platform minimum and
 * builds the recorder. run then starts recording and reads until the thread is interrupted or a
 * read throws. After that, release stops and frees the recorder. Both failures reach the listener
 * through onStatus with code 0.
 */
package cn.com.rallato.app.activity;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioCaptureThread extends Thread {
    private int sampleRate = 44100;

    private AudioRecord.OnRecordPositionUpdateListener positionListener = new RecordPositionListener(this);

    FrameListener callback;
    AudioRecord recorder = null;
    byte[] buffer;
    int bufferSize;
    int frameSize;

    public AudioCaptureThread(FrameListener listener) {
        super();
        callback = listener;

        bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        buffer = new byte[bufferSize];
        frameSize = bufferSize / 4;
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    public void release() {
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        try {
            recorder.startRecording();
        } catch (IllegalStateException e) {
            callback.onStatus(0, "startRecording failed.");
            return;
        }

        int readyBytes = 0;
        try {
            while (!currentThread().isInterrupted()) {
                // read blocks until data arrives, and a negative result is an error code that is
                // skipped without a report. Every frame reuses the same buffer, so the listener
                // must use the bytes before returning, because the next read overwrites them.
                readyBytes = recorder.read(buffer, 0, bufferSize);
                if (readyBytes > 0) {
                    callback.onFrame(buffer, readyBytes);
                }
            }
        } catch (Exception e) {
            String message = e != null ? e.getMessage() : "";
            callback.onStatus(0, message);
        }

        // Runs after an interrupt and after a read failure, but not when startRecording failed,
        // which returns earlier.
        release();
    }
}
