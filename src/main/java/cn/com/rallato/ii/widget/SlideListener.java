/*
 * onSwitch gets the new state, after the tap has flipped it.
 */
package cn.com.rallato.ii.widget;

/**
 * Told when the user turns a SlideSwitch on or off.
 */
public interface SlideListener {

	void onSwitch(boolean open);
}
