/*
 * Serves ViewPager pages from a fixed fragment array, with page index mapping straight to array
 * index.
 */
package com.dalsazo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * ViewPager adapter over a fixed array of fragments.
 */
public class TabAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    public TabAdapter(FragmentManager fm, Fragment[] fragments) {
        // With this behavior only the current page's fragment is resumed; off-screen ones stay at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
