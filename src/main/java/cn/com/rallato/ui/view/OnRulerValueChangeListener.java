package cn.com.rallato.ui.view;

/**
 * interface for user notify ruler value changed
 */
public interface OnRulerValueChangeListener
{
	/**
	 * notify ruler value changes
	 * 
	 * @param value
	 *            the new ruler value
	 */
	void onRulerValueChanged(float value);
}
