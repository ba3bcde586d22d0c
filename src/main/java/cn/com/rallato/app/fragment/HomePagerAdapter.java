/*
 * Serves the fragments of HomeFastChat.fragments as pages; the page count is fixed at construction
 * and must not exceed that list's size, since getItem indexes it directly.
 */
package cn.com.rallato.app.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class HomePagerAdapter extends FragmentStatePagerAdapter {
	final HomeFastChat chat;

	private final int pageCount;

	public HomePagerAdapter(HomeFastChat homefastchat, FragmentManager fm, int count) {
		super(fm);
		chat = homefastchat;
		pageCount = count;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) chat.fragments.get(position);
	}

	@Override
	public int getCount() {
		return pageCount;
	}
}
