/*
 * On each animation frame, writes the animated value into the item's layout width and applies the
 * params again, so the item lays out at that width. The animator must produce Integer values for
 * the cast to work.
 */
package cn.com.rallato.ui.view;

import android.view.View;
import android.view.ViewGroup;

class WidthUpdateListener implements com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener
{
	final HSwipeDismissListView listView;
	private final ViewGroup.LayoutParams params;
	private final View itemView;

	WidthUpdateListener(HSwipeDismissListView listView, ViewGroup.LayoutParams lp, View dismissView)
	{
		this.listView = listView;
		params = lp;
		itemView = dismissView;
	}

	@Override
	public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator valueAnimator)
	{
		params.width = (Integer) valueAnimator.getAnimatedValue();
		itemView.setLayoutParams(params);
	}
}
