package cn.com.rallato.ui.view;

import android.view.View;
import android.view.ViewGroup;

class DismissEndListener extends com.c.a.c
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
	public void a(com.c.a.a_2 animation)
	{

		// The callback runs before the item's width is restored, so it sees the dismissed item.
		if (listView.dismissCallback != null) {
			listView.dismissCallback.onDismissed(itemView);
		}

		// Reset view presentation
		com.c.c.a_2.a(itemView, 1f);
		com.c.c.a_2.e(itemView, 0);
		ViewGroup.LayoutParams lp = itemView.getLayoutParams();
		// Restores the width captured at construction, undoing width changes made during the
		// dismiss.
		lp.width = originalWidth;
		itemView.setLayoutParams(lp);
	}
}
