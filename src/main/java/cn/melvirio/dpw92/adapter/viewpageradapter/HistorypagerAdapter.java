/*
 * Supplies a ViewPager with seven pages built from NetConstant.ALLDATA_URL variants ending in
 * "myviewlog". For each position a HistoryItemView gets the activity, that URL and the position;
 * its View is added to the container and returned as the page key.
 */
package cn.melvirio.dpw92.adapter.viewpageradapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.factory.itemview.HistoryItemView;

public class HistorypagerAdapter extends PagerAdapter {
	private Activity activity;
	private String[] urlArr = {
			String.format(NetConstant.ALLDATA_URL, "vku", "video", "myviewlog"),
			String.format(NetConstant.ALLDATA_URL, "mku", "mv", "myviewlog"),
			String.format(NetConstant.ALLDATA_URL, "mku", "album", "myviewlog"),
			String.format(NetConstant.ALLDATA_URL, "mku", "music", "myviewlog"),
			String.format(NetConstant.ALLDATA_URL, "px", "kecheng", "myviewlog"),
			String.format(NetConstant.ALLDATA_URL, "px", "daoshi", "myviewlog"),
			String.format(NetConstant.ALLDATA_URL, "px", "jigou", "myviewlog")
	};
	public HistorypagerAdapter(Activity activity) {
		this.activity = activity;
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
		// Removing the key directly works only because instantiateItem returned the page View
		// itself.
		container.removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The position passed along is the same index used to pick the URL from urlArr.
		HistoryItemView itemView = new HistoryItemView(activity,urlArr[position],position);
		View view=itemView.getData();
		container.addView(view);
		return view;
	}
}
