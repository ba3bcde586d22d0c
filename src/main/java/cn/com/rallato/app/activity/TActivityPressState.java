/*
 * Names four press states for TActivity, PRESS through SUCCESS, each built with its own number.
 */
package cn.com.rallato.app.activity;

public enum TActivityPressState {
	PRESS(1), LOOSEN(2), CHANGE(3), SUCCESS(4);
	/**
	 * Holds the number given to each constant, 1 to 4.
	 */
	private int value = 0;

	private TActivityPressState(int value) {
		this.value = value;
	}
}
