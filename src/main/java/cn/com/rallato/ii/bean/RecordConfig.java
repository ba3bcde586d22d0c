/*
 * Recording settings whose defaults depend on whether the device runs API level 10 or later. On
 * those devices it picks mp4, profile 3 and 44100 Hz; otherwise it picks 3gp, profile 1 and 8000
 * Hz.
 */
package cn.com.rallato.ii.bean;

import android.media.MediaRecorder;

/**
 * 录制配置
 */
public class RecordConfig {
    private int channels = 2;
    private int frameRate = 15; // frames per second, 视频帧数
    private int videoQuality = 12;
    private String containerFormat;
    /**
     * This field is static, so it is set when the class loads, before the instance field
     * initializers below read it.
     */
    private static boolean highApi = android.os.Build.VERSION.SDK_INT >= 10;
    private int profile = highApi ? 3 : 1;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int audioBitrate = 96000;
    private int videoBitrate = 1 * 1000 * 1000; //  bps
    private int sampleRate = highApi ? 44100 : 8000;

    /**
     * 视频帧数
     *
     * @return int
     */
    public int getFrameRate() {
        return frameRate;
    }

    public RecordConfig() {
        containerFormat = highApi ? "mp4" : "3gp";
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }
}
