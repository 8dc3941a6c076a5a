/*
 * Adds nothing to ViewPager: both constructors pass straight to the superclass.
 */
package com.qihoo.mifi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's pager.
 */
public class MiFiViewPager extends ViewPager {

	public MiFiViewPager(Context context) {
		super(context);
	}

	public MiFiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
