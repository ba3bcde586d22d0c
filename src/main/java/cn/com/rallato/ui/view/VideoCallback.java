/*
 * Callback notified when a video is prepared and when it finishes.
 */
package cn.com.rallato.ui.view;

public interface VideoCallback {

	void onPrepare();

	void onFinish();
}
