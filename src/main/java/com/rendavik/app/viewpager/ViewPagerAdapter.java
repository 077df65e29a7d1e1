/*
 * Shows the caller's views as pages: a page is added when the pager asks for it and removed when
 * the pager drops it, and the same view object comes back each time.
 */
package com.rendavik.app.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of views, one page each.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> list_views;

	public ViewPagerAdapter(List<View> list_views) {
		this.list_views = list_views;
	}

	@Override
	public int getCount() {
		return list_views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list_views.get(position);
		// The view must have no parent here; destroyItem removes it before the pager asks for it
		// again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
