/*
 * Supplies the four home pages to a ViewPager. Each position picks one RootView subclass, and that
 * subclass's getView builds the page and starts its data request. The resulting view is added to
 * the container and also returned as the page's key. Since destroyItem only removes the view,
 * nothing is cached between visits.
 */
package cn.melvirio.dpw92.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.dpw92.factory.itemview.firstitemview.FirstView;
import cn.melvirio.dpw92.factory.itemview.firstitemview.FourthView;
import cn.melvirio.dpw92.factory.itemview.firstitemview.RootView;
import cn.melvirio.dpw92.factory.itemview.firstitemview.SecondView;
import cn.melvirio.dpw92.factory.itemview.firstitemview.ThridView;

/**
 * 首页的四个页面: 0 精选, 1 舞者vk, 2 音乐, 3 培训, 顺序和FunctionView.switchView一致
 */
public class HomePageAdapter extends PagerAdapter {
	private Context ctx;

	public HomePageAdapter(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are not kept; a page that comes back is built and loaded again.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RootView rootView;
		switch (position) {
		case 0:
			rootView = new FirstView(ctx);
			break;
		case 1:
			rootView = new SecondView(ctx);
			break;
		case 2:
			rootView = new ThridView(ctx);
			break;
		// Every position other than 0 to 2 lands here, so position 3 and any unexpected index both
		// get FourthView.
		default:
			rootView = new FourthView(ctx);
			break;
		}
		// getView builds the page and starts its data request.
		View view = rootView.getView();
		container.addView(view);
		return view;
	}
}
