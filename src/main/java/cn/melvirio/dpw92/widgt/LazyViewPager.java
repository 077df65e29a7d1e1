/*
 * Wraps any adapter given to setAdapter in LazyAdapter, which gives ViewPager an empty FrameLayout
 * for every page it creates, including off-screen neighbours. Only when a frame becomes the
 * current page is the wrapped adapter asked to build its page inside that frame. The key it
 * returns is kept in the frame's tag. destroyItem hands that key back only if the page was ever
 * built.
 */
package cn.melvirio.dpw92.widgt;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 不预加载的ViewPager: the pager still lays out its neighbour pages, but each one is an empty
 * frame until it becomes the current page; only then is the adapter asked for the real page.
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(new LazyAdapter(adapter));
	}

	private class LazyAdapter extends PagerAdapter {
		private PagerAdapter adapter;

		LazyAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout frame = new FrameLayout(getContext());
			container.addView(frame);
			return frame;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// 显示到这一页时才创建; the real page's key is kept in the frame's tag.
			FrameLayout frame = (FrameLayout) object;
			if (frame.getTag() == null) {
				// The frame is passed as the container, so the wrapped adapter adds its view into
				// the frame rather than into the pager.
				frame.setTag(adapter.instantiateItem(frame, position));
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			FrameLayout frame = (FrameLayout) object;
			if (frame.getTag() != null) {
				adapter.destroyItem(frame, position, frame.getTag());
			}
			container.removeView(frame);
		}
	}
}
