package cn.com.rallato.ui.view;

/**
 * interface for user notify drag pos changed
 */
public interface OnValueChangedListener
{
	/**
	 * notify value changes
	 * 
	 * @param position
	 *            current drag position in pixels
	 */
	void onValueChanged(int position);
}
