package cn.com.rallato.ui.view;

/**
 * Interface for capturing events when the switch changes state.
 */
public interface OnSwitchListener
{

	/**
	 * Called when the switch changes state.
	 * 
	 * @param toggleOn
	 *            The new state of the switch.
	 */
	public abstract void onSwitch(boolean toggleOn, boolean playerReused);
}
