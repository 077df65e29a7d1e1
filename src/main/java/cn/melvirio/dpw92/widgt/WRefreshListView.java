/*
 * Reports which end started the current refresh by comparing getCurrentMode with the two pull
 * modes.
 */
package cn.melvirio.dpw92.widgt;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * PullToRefreshListView that tells, inside onRefresh, a pull-down from a pull-up.
 */
public class WRefreshListView extends PullToRefreshListView {

	public WRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 下拉刷新
	 */
	public boolean isHeaderShown() {
		// Both methods return false for any other mode.
		return getCurrentMode() == Mode.PULL_FROM_START;
	}

	/**
	 * 上拉加载更多
	 */
	public boolean isFooterShown() {
		return getCurrentMode() == Mode.PULL_FROM_END;
	}
}
