/*
 * Forwards a double tap on the grid to MainActivity.bt_click and ignores single taps; the host
 * activity must be a MainActivity.
 */
package cn.com.rallato.app.fragment;

import cn.com.rallato.app.activity.MainActivity;
import cn.com.rallato.ui.view.GridTapListener;

class GridConfirmListener implements GridTapListener {

	final ContactsGrid grid;

	GridConfirmListener(ContactsGrid contactsgrid) {
		grid = contactsgrid;
	}

	@Override
	public void onDoubleTap() {
		((MainActivity) grid.getActivity()).bt_click();
	}

	@Override
	public void onSingleTap() {
	}
}
