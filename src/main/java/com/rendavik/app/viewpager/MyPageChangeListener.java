/*
 * Implements all three page-change callbacks with empty bodies, so attaching it leaves the pager's
 * behaviour unchanged.
 */
package com.rendavik.app.viewpager;

import android.support.v4.view.ViewPager;

/**
 * Page change listener of the banner pager. The pages need nothing done on a change.
 */
public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
