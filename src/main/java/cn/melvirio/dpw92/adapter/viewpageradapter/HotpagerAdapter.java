/*
 * Supplies a ViewPager with seven SecondViewItem pages. The first page uses NetConstant.HOTURL
 * unchanged, the next three fill HOTALBUM_URL and the last three fill HOTLEARNING_URL, each with a
 * single argument. The View from getData is both added to the container and used as the page key.
 */
package cn.melvirio.dpw92.adapter.viewpageradapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.factory.itemview.seconditemview.SecondViewItem;

public class HotpagerAdapter extends PagerAdapter {
	private Activity activity;
	private String[] urlArr = {
			NetConstant.HOTURL,
			String.format(NetConstant.HOTALBUM_URL, "mv"),
			String.format(NetConstant.HOTALBUM_URL, "album"),
			String.format(NetConstant.HOTALBUM_URL, "music"),
			String.format(NetConstant.HOTLEARNING_URL, "kecheng"),
			String.format(NetConstant.HOTLEARNING_URL, "daoshi"),
			String.format(NetConstant.HOTLEARNING_URL, "jigou")
	};
	
	public HotpagerAdapter(Activity acitivity) {
		this.activity = acitivity;
	}
	@Override
	public int getCount() {
		return urlArr.length;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the exact View that instantiateItem returned for that page.
		return view == object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SecondViewItem itemView = new SecondViewItem(activity,
				urlArr[position], position);
		View view = itemView.getData();
		container.addView(view);
		return view;
	}
}
