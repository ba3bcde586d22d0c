/*
 * Callback contract for being told of a new ScrollState.
 */
package cn.com.rallato.ui.view;

public interface OnScrollStateChangedListener {
	public void onScrollStateChanged(ScrollState scrollState);
}
