/*
 * Callback interface with start, pause and stop notifications.
 */
package cn.com.rallato.ui.view;

public interface StateCallback {

	void onStart();
	void onPause();
	void onStop();
}
