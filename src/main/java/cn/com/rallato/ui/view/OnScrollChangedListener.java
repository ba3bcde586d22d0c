package cn.com.rallato.ui.view;

/**
 * Receives the new and previous scroll offsets, current values first.
 */
public interface OnScrollChangedListener
{
	/**
	 * called when on scroll changed
	 * 
	 * @param x
	 *            scroll left
	 * @param y
	 *            scroll top
	 * @param oldX
	 *            old x position
	 * @param oldY
	 *            old top position
	 */
	public void onScrollChanged(int x, int y, int oldX, int oldY);
}
