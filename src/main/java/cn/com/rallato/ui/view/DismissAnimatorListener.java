/*
 * When a dismiss animation ends, passes the list's current downView and downPosition to its
 * dismissView method.
 */
package cn.com.rallato.ui.view;

class DismissAnimatorListener extends com.nineoldandroids.animation.AnimatorListenerAdapter
{
	final HSwipeDismissListView listView;

	DismissAnimatorListener(HSwipeDismissListView listView)
	{
		this.listView = listView;
	}

	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation)
	{
		listView.dismissView(listView.downView, listView.downPosition);
	}
}
