package cn.com.rallato.ui.view;

import android.view.View;
import android.view.ViewGroup;

class WidthUpdateListener implements com.c.a.an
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
	public void a(com.c.a.ag valueAnimator)
	{
		params.width = (Integer) valueAnimator.h();
		// setLayoutParams requests a new layout, so the item is laid out again at each new width.
		itemView.setLayoutParams(params);
	}
}
