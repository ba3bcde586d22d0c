/*
 * A single callback that fires when a capture starts.
 */
package cn.com.rallato.app.fragment;

/**
 * 录制动作监听器
 */
public interface RecorderActionListener {
    void onCaptureStart();
}
