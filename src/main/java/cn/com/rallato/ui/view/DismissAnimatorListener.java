package cn.com.rallato.ui.view;

class DismissAnimatorListener extends com.c.a.c
{
	final HSwipeDismissListView listView;

	DismissAnimatorListener(HSwipeDismissListView listView)
	{
		this.listView = listView;
	}

	@Override
	public void a(com.c.a.a_2 animation)
	{
		// Uses the list's downView and downPosition as they are when this runs.
		listView.dismissView(listView.downView, listView.downPosition);
	}
}
