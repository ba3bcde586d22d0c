/*
 * Three scroll phases: idle, scrolling under touch, or flinging.
 */
package cn.com.rallato.ui.view;

public enum ScrollState {
	SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
}
