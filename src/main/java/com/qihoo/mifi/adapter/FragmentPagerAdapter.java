/*
 * Hands ViewPager the fragment instances made by the caller; the list is held as given, so its
 * order is the page order and its size the page count.
 */
package com.qihoo.mifi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private List<Fragment> mFragments;

	public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
