/*
 * A long press switches the grid into edit mode and redraws it; the parent stops intercepting the
 * gesture, and returning true consumes the press so no click follows.
 */
package cn.com.rallato.app.fragment;

import android.view.View;

class GridLongClickListener implements View.OnLongClickListener {

	final ContactsGrid grid;

	GridLongClickListener(ContactsGrid contactsgrid) {
		grid = contactsgrid;
	}

	@Override
	public boolean onLongClick(View view) {
		view.getParent().requestDisallowInterceptTouchEvent(true);
		grid.editMode = true;
		grid.adapter.notifyDataSetChanged();
		return true;
	}
}
