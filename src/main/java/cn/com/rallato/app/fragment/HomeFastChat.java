/*
 * Holds a two-page pager whose fragments exist from construction, before any view is made.
 * Settings that arrive early, the page listener and the height, wait in fields and are applied in
 * onCreateView; later calls change the live pager at once. setPosition switches the session grid
 * between its two modes only when the side of -1 changes.
 */
package cn.com.rallato.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.MainTouchListener;

import java.util.ArrayList;

/**
 * The main screen's pages below the camera: the session grid, then the nearby map. The main
 * screen hands its touch listener to their tiles and tells it where the camera stands: at a
 * position below it, the tiles photograph and record; at -1, scrolled away, they are buttons.
 */
public class HomeFastChat extends Fragment {

	ArrayList fragments = new ArrayList();
	private final ContactsGrid contactsGrid = new ContactsGrid();
	private final MapFragment mapFragment = new MapFragment();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener pageListener;
	/**
	 * MATCH_PARENT until setHeight is called; onCreateView applies whatever value is stored at
	 * that moment.
	 */
	private int height = ViewGroup.LayoutParams.MATCH_PARENT;

	public HomeFastChat() {
		fragments.add(contactsGrid);
		fragments.add(mapFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.getLayoutParams().height = height;
		pager.setAdapter(new HomePagerAdapter(this, getChildFragmentManager(), fragments.size()));
		pager.setOnPageChangeListener(pageListener);
		return view;
	}

	public void setFragmentListener(View.OnTouchListener listener) {
		// The listener must be a MainTouchListener or the cast throws ClassCastException; only the
		// session grid receives it.
		contactsGrid.setTouchListener((MainTouchListener) listener);
	}

	public void setPageListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
		if (pager != null) {
			pager.setOnPageChangeListener(listener);
		}
	}

	public void setHeight(int height) {
		this.height = height;
		if (pager != null) {
			// The layout params are changed in place, which takes effect only after requestLayout.
			pager.getLayoutParams().height = height;
			pager.requestLayout();
		}
	}

	/**
	 * A page's activity result arrives here: the support library hands a nested fragment's result
	 * to the top-level fragment at the nested one's index. The session grid's pick is its page's.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		contactsGrid.onActivityResult(requestCode, resultCode, data);
	}

	/** Where the camera ends above the pages, or -1 once it is scrolled away. */
	public void setPosition(int position) {
		boolean scrolledAway = position == -1;
		// Only a crossing of -1 counts: positions 40 then 80 both leave clickMode false, so the
		// second call does nothing and skips the redraw.
		if (contactsGrid.clickMode != scrolledAway) {
			contactsGrid.clickMode = scrolledAway;
			// Edit mode is cancelled on every switch, in either direction.
			contactsGrid.editMode = false;
			contactsGrid.setScrollable(scrolledAway);
			// The grid's adapter is null until its view is built; a switch before that sets only
			// the flags.
			if (contactsGrid.adapter != null) {
				contactsGrid.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Lets the session grid scroll, or holds it still while the camera above records. */
	public void setScrollEnabled(boolean enabled) {
		contactsGrid.setScrollable(enabled);
	}

	/** The page showing: 0 the sessions, 1 the map. */
	public int getPosition() {
		return pager == null ? 0 : pager.getCurrentItem();
	}
}
