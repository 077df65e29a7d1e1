/*
 * Supplies a ViewPager with seven pages whose URLs differ only in the first two arguments passed
 * to NetConstant.ALLDATA_URL, all ending in "myfavorite". Each page is the View of a
 * ThirdViewItem, and that View itself is the page key that isViewFromObject and destroyItem rely
 * on.
 */
package cn.melvirio.dpw92.adapter.viewpageradapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.factory.itemview.thriditem.ThirdViewItem;

public class CollectionpagerAdapter extends PagerAdapter {
	private Activity activity;
	/**
	 * Array order is page order, and getCount returns this length, so an added entry becomes an
	 * extra page with no other change.
	 */
	private String[] urlArr = {
			String.format(NetConstant.ALLDATA_URL, "vku", "video", "myfavorite"),
			String.format(NetConstant.ALLDATA_URL, "mku", "mv", "myfavorite"),
			String.format(NetConstant.ALLDATA_URL, "mku", "album", "myfavorite"),
			String.format(NetConstant.ALLDATA_URL, "mku", "music", "myfavorite"),
			String.format(NetConstant.ALLDATA_URL, "px", "kecheng", "myfavorite"),
			String.format(NetConstant.ALLDATA_URL, "px", "daoshi", "myfavorite"),
			String.format(NetConstant.ALLDATA_URL, "px", "jigou", "myfavorite")
	};
	
	public CollectionpagerAdapter(Activity acitivity) {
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
		
		ThirdViewItem itemView = new ThirdViewItem(activity,urlArr[position],position);
		View view=itemView.getData();
		// The adapter, not the pager, must add the page view to the container before returning it
		// as the key.
		container.addView(view);
		return view;
	}
}
