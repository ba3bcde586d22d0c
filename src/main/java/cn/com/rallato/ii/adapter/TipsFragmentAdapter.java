/*
 * Pager adapter that creates one TipsFragment for each background image in advance and serves them
 * by page index, with empty page titles.
 */
package cn.com.rallato.ii.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.rallato.app.R;
import cn.com.rallato.app.fragment.TipsFragment;

import java.util.ArrayList;

public class TipsFragmentAdapter extends FragmentPagerAdapter {

    protected static final int[] imageResIds = new int[] { R.drawable.reg_p9_bg1,
            R.drawable.reg_p9_bg2, R.drawable.reg_p9_bg3 };

    /**
     * The page count equals the number of images, three here, so i % imageResIds.length equals i
     * for every page and each image is used once.
     */
    private int pageCount = imageResIds.length;

    private ArrayList fragments;

    public TipsFragmentAdapter(FragmentManager fm) {
        super(fm);

        // All fragments are built here and kept in the list, so getItem returns the same instance
        // for a given position every time.
        fragments = new ArrayList(pageCount);
        for (int i = 0; i < pageCount; i++) {
            fragments.add(TipsFragment.newInstance(imageResIds[i % imageResIds.length]));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

}
