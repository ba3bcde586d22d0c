/*
 * Callback with one no-argument method, onAction, for callers to implement.
 */
package cn.com.rallato.ui.view;

public interface ActionCallback {

	void onAction();
}
