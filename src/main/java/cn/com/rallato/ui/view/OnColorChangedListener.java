package cn.com.rallato.ui.view;

/**
 * call when rgb color changed
 * 
 */
public interface OnColorChangedListener
{
	/**
	 * notify color changes
	 * 
	 * @param color
	 *            the new color
	 */
	void onColorChanged(int color);
}
