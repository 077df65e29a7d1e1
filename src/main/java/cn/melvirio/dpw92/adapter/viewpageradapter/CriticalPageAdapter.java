/*
 * Supplies a ViewPager with seven pages, each the View of a CriticalViewItem built for one
 * NetConstant.ALLDATA_URL variant ending in "mycomment". instantiateItem returns that View as its
 * page key, so isViewFromObject checks identity and destroyItem casts the key back to View.
 */
package cn.melvirio.dpw92.adapter.viewpageradapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.factory.itemview.criticalitem.CriticalViewItem;

public class CriticalPageAdapter extends PagerAdapter {
	private Activity activity;
	
	/**
	 * Pager position n reads entry n here, and getCount uses this length, so pages and URLs can't
	 * drift apart.
	 */
	private String[] urlArr = {
			String.format(NetConstant.ALLDATA_URL, "vku", "video", "mycomment"),
			String.format(NetConstant.ALLDATA_URL, "mku", "mv", "mycomment"),
			String.format(NetConstant.ALLDATA_URL, "mku", "album", "mycomment"),
			String.format(NetConstant.ALLDATA_URL, "mku", "music", "mycomment"),
			String.format(NetConstant.ALLDATA_URL, "px", "kecheng", "mycomment"),
			String.format(NetConstant.ALLDATA_URL, "px", "daoshi", "mycomment"),
			String.format(NetConstant.ALLDATA_URL, "px", "jigou", "mycomment")
	};
	
	public CriticalPageAdapter(Activity acitivity) {
		this.activity = acitivity;
	}
	@Override
	public int getCount() {
		return urlArr.length;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh item is built on every instantiation, and the adapter keeps no reference to it.
		CriticalViewItem itemView = new CriticalViewItem(activity,urlArr[position],position);
		View view=itemView.getData();
		container.addView(view);
		return view;
	}
}
