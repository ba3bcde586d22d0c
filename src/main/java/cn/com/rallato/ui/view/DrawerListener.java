package cn.com.rallato.ui.view;

/**
 * DrawerTouchHandler calls onOpened on every touch down and onClosed after every settle, not only
 * on real opening or closing.
 */
public interface DrawerListener
{

	/**
	 * Called when a touch on the drawer begins.
	 * 
	 * @param position
	 *            The current position of the drawer.
	 */
	void onOpened(SlidePosition position);

	/**
	 * Called when the drawer has settled after an animation.
	 * 
	 * @param position
	 *            The position the drawer settled at.
	 */
	void onClosed(SlidePosition position);

	/**
	 * Called while the drawer is dragged.
	 * 
	 * @param slideOffset
	 *            The distance in pixels from the drawer's top to the bottom of its parent
	 */
	void onScroll(int slideOffset);
}
