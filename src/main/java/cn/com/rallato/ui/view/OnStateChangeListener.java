/*
 * A callback that is told the new on or off state.
 */
package cn.com.rallato.ui.view;

public interface OnStateChangeListener
{
	void onStateChanged(boolean toggleOn);
}
