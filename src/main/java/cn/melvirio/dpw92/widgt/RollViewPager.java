/*
 * Pages through ads, one image per page, advancing every ROLL_TIME through a Runnable that reposts
 * itself and wraps from the last page to the first. Each selected page updates the title text and
 * the dot row. A touch pauses rolling until the finger lifts and decides whether the parent may
 * take the gesture. Rolling restarts when the view is attached and stops when it is detached, so
 * no callback outlives the window.
 */
package cn.melvirio.dpw92.widgt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.activity.AlbumDetailActivity;
import cn.melvirio.dpw92.activity.HelpActivity;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.activity.TeachingDetailActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.bean.Ad;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告图. Call order: initPointList (dots, optional), setImageUrls, then
 * setAdapter(titleView), which builds the pages and starts rolling. A tap opens the ad.
 */
public class RollViewPager extends ViewPager {
	/**
	 * 轮播间隔
	 */
	private static final int ROLL_TIME = 3000;
	/**
	 * Read by the adapter and the page listener, so it must be set before setAdapter and before
	 * any page is selected.
	 */
	private List<Ad> ads;
	private TextView titleView;
	/**
	 * Dot views in ad order; dot i stands for page i.
	 */
	private List<View> points = new ArrayList<View>();
	/**
	 * Where the current touch went down, used to tell a vertical drag from a horizontal one.
	 */
	private float downX;
	private float downY;

	/**
	 * Shows the next page and reposts itself; with 3 pages, on page 2 it goes to (2+1)%3 = 0. With
	 * one page or no adapter it returns without reposting, so rolling stops.
	 */
	private Runnable roll = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
				postDelayed(this, ROLL_TIME);
			}
		}
	};

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// titleView and ads are read here, so setAdapter must have run before any page change.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				titleView.setText(ads.get(position).title);
				selectPoint(position);
			}
		});
	}

	/**
	 * 初始化小圆点, one per ad, in ll_point. The old dots are removed first, since a recycled row
	 * calls this again.
	 */
	public void initPointList(int count, LinearLayout ll_point) {
		ll_point.removeAllViews();
		points.clear();
		// 6dp square dots with 3dp on each side, so neighbours sit 6dp apart.
		int size = MyUtils.dip2px(getContext(), 6);
		for (int i = 0; i < count; i++) {
			View point = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			ll_point.addView(point, params);
			points.add(point);
		}
		selectPoint(0);
	}

	public void setImageUrls(List<Ad> ads) {
		this.ads = ads;
	}

	/**
	 * 设置图片和标题, and (re)start rolling from the first ad.
	 */
	public void setAdapter(TextView titleView) {
		this.titleView = titleView;
		// A new adapter on each call, so it reads ads afresh.
		super.setAdapter(new RollAdapter());
		selectPoint(0);
		startRoll();
	}

	private void startRoll() {
		// Removing first keeps at most one roll pending, so repeated calls don't make pages turn
		// faster.
		removeCallbacks(roll);
		postDelayed(roll, ROLL_TIME);
	}

	private void selectPoint(int position) {
		// Each call repaints every dot; a position outside the list leaves them all white.
		for (int i = 0; i < points.size(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// 选中的红色, 其余白色
			dot.setColor(i == position ? Color.rgb(222, 32, 32) : Color.WHITE);
			points.get(i).setBackgroundDrawable(dot);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// 横着滑的是广告, 不让外层的列表和ViewPager拦截
			getParent().requestDisallowInterceptTouchEvent(true);
			// Rolling pauses while the finger is down; UP or CANCEL restarts it with a full delay.
			removeCallbacks(roll);
			break;
		case MotionEvent.ACTION_MOVE:
			// 竖着滑交还给外层的列表
			if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startRoll();
			break;
		}
		// The event always goes on to the pager, so swipes and taps still work.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Without an adapter there are no pages to roll.
		if (getAdapter() != null) {
			startRoll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before detaching so roll doesn't keep turning pages of a view that is off
		// screen.
		removeCallbacks(roll);
		super.onDetachedFromWindow();
	}

	/**
	 * 点击广告, routed as MainActivity routes an ad: id "0" is a news item or notice shown as a web
	 * page; any other id opens the detail screen its mod names, and an unknown mod opens nothing.
	 */
	private void clickAd(Ad ad) {
		Context ctx = getContext();
		if ("0".equals(ad.id)) {
			ctx.startActivity(new Intent(ctx, HelpActivity.class).putExtra("title", ad.title).putExtra("url", ad.url));
		} else if ("video".equals(ad.mod)) {
			ctx.startActivity(new Intent(ctx, VKDetailActivity.class).putExtra("id", ad.id));
		} else if ("mv".equals(ad.mod)) {
			ctx.startActivity(new Intent(ctx, MVDetailActivity.class).putExtra("id", ad.id));
		} else if ("album".equals(ad.mod)) {
			ctx.startActivity(new Intent(ctx, AlbumDetailActivity.class).putExtra("id", ad.id));
		} else if ("music".equals(ad.mod)) {
			ctx.startActivity(new Intent(ctx, SingleSongActivity.class).putExtra("id", ad.id));
		} else if ("jigou".equals(ad.mod) || "daoshi".equals(ad.mod) || "kecheng".equals(ad.mod)) {
			// The mod goes along as type so one screen can serve all three kinds.
			ctx.startActivity(new Intent(ctx, TeachingDetailActivity.class).putExtra("id", ad.id).putExtra("type", ad.mod));
		}
	}

	/**
	 * Makes a fresh image page for each position the pager asks for and drops it when the pager
	 * lets it go.
	 */
	private class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// final so the click listener opens this page's ad.
			final Ad ad = ads.get(position);
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			MyBitmapUtils.display(iv, ad.pic);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickAd(ad);
				}
			});
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
