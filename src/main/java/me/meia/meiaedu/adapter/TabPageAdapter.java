/*
 * Supplies a ViewPager with fragment pages from a list, titling each tab from the title at the
 * same index. The page count follows the fragment list alone. The titles must therefore have at
 * least as many entries as there are fragments.
 */
package me.meia.meiaedu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tab strip: one fragment per page, titled by the title at the same index.
 */
public class TabPageAdapter extends FragmentPagerAdapter {
    private String[] mTitles;
    private List<Fragment> mFragments;

    public TabPageAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    public TabPageAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        // Converts the title list to an array and delegates to the array constructor, so both
        // forms behave the same.
        this(fm, titles.toArray(new String[0]), fragments);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There is no bounds check, so a title array shorter than the fragment list throws here
        // for the extra pages.
        return mTitles[position];
    }
}
