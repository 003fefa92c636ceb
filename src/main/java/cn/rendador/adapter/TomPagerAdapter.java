/*
 * Feeds a ViewPager from two caller-supplied lists, matched by index: each page's fragment and its
 * title sit at the same position. The page count comes from the fragment list alone, so the title
 * list needs at least as many entries.
 */
package cn.rendador.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面ViewPager的适配器：给定的Fragment和对应的页标题
 */
public class TomPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept by reference, so later changes to it show through this adapter.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    public TomPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
