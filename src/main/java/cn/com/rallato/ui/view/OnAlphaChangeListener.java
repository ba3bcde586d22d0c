package cn.com.rallato.ui.view;

/**
 * interface for user notify alpha changed
 */
public interface OnAlphaChangeListener
{
	/**
	 * notify alpha changes
	 * 
	 * @param alpha
	 *            the new alpha value
	 */
	void onAlphaChanged(float alpha);
}
