/*
 * After a dismiss animation finishes, tells the list's dismiss callback, if any, about the item
 * view. It then returns the view to full opacity, zero vertical translation and the width given to
 * the constructor.
 */
package cn.com.rallato.ui.view;

import android.view.View;
import android.view.ViewGroup;

class DismissEndListener extends com.nineoldandroids.animation.AnimatorListenerAdapter
{
	final HSwipeDismissListView listView;
	private final View itemView;
	private final int originalWidth;

	DismissEndListener(HSwipeDismissListView listView, View itemView, int originalWidth)
	{
		this.listView = listView;
		this.itemView = itemView;
		this.originalWidth = originalWidth;
	}

	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation)
	{

		if (listView.dismissCallback != null) {
			listView.dismissCallback.onDismissed(itemView);
		}

		// Reset view presentation
		com.nineoldandroids.view.ViewHelper.setAlpha(itemView, 1f);
		com.nineoldandroids.view.ViewHelper.setTranslationY(itemView, 0);
		ViewGroup.LayoutParams lp = itemView.getLayoutParams();
		lp.width = originalWidth;
		// The width change only takes effect once the params are set on the view again.
		itemView.setLayoutParams(lp);
	}
}
