/*
 * Fixes the paged page to a ListView with rows of T and hands the subclass's PullToRefreshListView
 * to BasePagedActivity.
 */
package com.rendavik.app;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Paged list page: the subclass gives the list view.
 */
public abstract class BaseListActivity<T> extends BasePagedActivity<ListView, T> {

	public abstract PullToRefreshListView initListView();

	@Override
	PullToRefreshAdapterViewBase<ListView> initPullView() {
		return initListView();
	}
}
