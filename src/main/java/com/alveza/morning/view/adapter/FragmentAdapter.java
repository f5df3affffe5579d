/*
 * Supplies the four pages of a pager in the order home, message, discovery, me, and builds a new
 * fragment whenever the pager asks for one.
 */
package com.alveza.morning.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alveza.morning.view.fragment.DiscoveryFragment;
import com.alveza.morning.view.fragment.HomeFragment;
import com.alveza.morning.view.fragment.MeFragment;
import com.alveza.morning.view.fragment.MessageFragment;

/**
 * 主界面四个标签页：首页、消息、发现、我（顺序同 MainActivity.TabType）
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the number of pages that getItem handles.
     */
    private static final int PAGE_COUNT = 4;

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new MessageFragment();
            case 2:
                return new DiscoveryFragment();
            // Position 3, and any other value, falls through to the me page.
            default:
                return new MeFragment();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
