/*
 * A callback pair for single and double taps on a grid.
 */
package cn.com.rallato.ui.view;

public interface GridTapListener
{
	void onSingleTap();

	void onDoubleTap();
}
