/*
 * Receives status codes with messages, and raw frame buffers with their lengths.
 */
package cn.com.rallato.app.activity;

public interface FrameListener {

    void onStatus(int status, String message);

    void onFrame(byte[] frame, int length);
}
