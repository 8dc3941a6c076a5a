/*
 * Builds the tab strip and the pager together from the list supplyTabs fills: each TabInfo gives
 * one title view and one fragment at the same index. A tap on a title moves the pager, and the
 * pager's page changes recolour the titles, so the strip always follows the page shown.
 */
package com.qihoo.mifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.mifi.adapter.FragmentPagerAdapter;
import com.qihoo.wifi4G.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles over a ViewPager of fragments. Subclasses list the tabs in supplyTabs and
 * return the index of the tab shown first.
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity {

	protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	protected ViewPager mPager;
	private LinearLayout mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_devicelist);
		// Called before any view is built, since the loop below reads mTabs; the return value
		// picks the starting tab.
		int current = supplyTabs(mTabs);

		mIndicator = (LinearLayout) findViewById(R.id.pagerindicator);
		List<Fragment> fragments = new ArrayList<Fragment>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < mTabs.size(); i++) {
			final int position = i;
			TabInfo tab = mTabs.get(i);
			// Created by class name, so each fragment class needs a public no-argument
			// constructor.
			fragments.add(Fragment.instantiate(this, tab.fragmentClass.getName()));
			View tabView = inflater.inflate(R.layout.title_flow_indicator, mIndicator, false);
			((TextView) tabView.findViewById(R.id.tab_title)).setText(tab.name);
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mPager is assigned further down, but a tap can only come after onCreate
					// returns.
					mPager.setCurrentItem(position);
				}
			});
			mIndicator.addView(tabView);
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragments));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// selectTab is also called directly because no page-change event may fire, for example
		// when current is already the pager's item 0.
		mPager.setCurrentItem(current);
		selectTab(current);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			TextView title = (TextView) mIndicator.getChildAt(i).findViewById(R.id.tab_title);
			title.setTextColor(getResources().getColor(i == position ? R.color.tab_indicator_text_selected
					: R.color.tab_indicator_text_unselected));
		}
	}

	/**
	 * @return the index of the tab to show first
	 */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	public static class TabInfo {
		public int id;
		public String name;
		public Class<?> fragmentClass;

		public TabInfo(int id, String name, Class<?> fragmentClass) {
			this.id = id;
			this.name = name;
			this.fragmentClass = fragmentClass;
		}
	}
}
