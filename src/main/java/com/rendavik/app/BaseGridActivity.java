/*
 * Fixes the paged page to a GridView with Object rows and hands the subclass's
 * PullToRefreshGridView to BasePagedActivity.
 */
package com.rendavik.app;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * Paged grid page: the subclass gives the grid view.
 */
public abstract class BaseGridActivity extends BasePagedActivity<GridView, Object> {

	public abstract PullToRefreshGridView initGridView();

	@Override
	PullToRefreshAdapterViewBase<GridView> initPullView() {
		return initGridView();
	}
}
