package cn.com.rallato.ui.view;

/**
 * Visibility callbacks: the view was hidden, shown to the user, or reset.
 */
public interface ViewStateListener
{
	/**
	 * when view become to hide
	 */
	void onHidden();

	/**
	 * when view change to show to user
	 */
	void onShown();

	/**
	 * when reset view
	 */
	void onReset();

}
