/*
 * ScrollView that calls MoreListener.getMore when a downward scroll reaches the end of its single
 * child, at most once per content height.
 */
package cn.melvirio.dpw92.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滑到底部时回调 MoreListener.getMore(), 加载下一页
 */
public class MyMoreScrollView extends ScrollView {
	private MoreListener moreListener;
	/**
	 * Content height at the last getMore call. The next call waits until the content has changed,
	 * so one trip to the bottom asks for one page only.
	 */
	private int moreHeight = -1;

	public MyMoreScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMoreLister(MoreListener moreListener) {
		this.moreListener = moreListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Example: content 2000px high in an 800px view triggers once t reaches 1200 while moving
		// down; more scrolls at that height do nothing until the loaded page changes the height.
		int height = getChildAt(0).getMeasuredHeight();
		// 到底部了
		if (t > oldt && t + getHeight() >= height && height != moreHeight) {
			moreHeight = height;
			moreListener.getMore();
		}
	}
}
