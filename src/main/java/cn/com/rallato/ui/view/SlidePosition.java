package cn.com.rallato.ui.view;

/**
 * Resting positions DrawerTouchHandler animates the drawer to; Top lays the content at 0.
 */
public enum SlidePosition
{
	/**
	 * top
	 */
	Top,

	/**
	 * Center
	 */
	Center,

	/**
	 * Closed: only the bottom middleOffset of the content shows
	 */
	Bottom
}
