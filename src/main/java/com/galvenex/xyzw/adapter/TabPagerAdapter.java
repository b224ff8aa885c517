/*
 * Feeds a list of fragments to a pager as tabs, one page per list entry, in list order.
 */
package com.galvenex.xyzw.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galvenex.xyzw.BaseFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference, not copied, so getCount and getItem read the caller's list as it stands
     * when called.
     */
    private List<BaseFragment> fragments;
    public TabPagerAdapter(@NonNull FragmentManager fm, List<BaseFragment > fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
