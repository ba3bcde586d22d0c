/*
 * Callback receiving text progress with a percentage, a result, or cancellation.
 */
package cn.com.rallato.ui.view;

public interface TextCallback {

	void onProgress(String data, int percent);

	void onResult(String data);

	void onCancel();

}
