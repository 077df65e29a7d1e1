/*
 * Keeps one row list that the adapter reads by reference and refills it from answers to a single
 * listener. initData and pull down ask for page 1; pull up asks for pageIndex + 1. Success and
 * failure both end the pull animation.
 */
package com.rendavik.app;

import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.rendavik.app.interf.GetDataSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list or grid page. Pull down loads page 1 again, pull up loads the next page. The subclass
 * gives the view, the request for one page and the adapter.
 */
abstract class BasePagedActivity<V extends AbsListView, T> extends BaseActivity {

	private PullToRefreshAdapterViewBase<V> pullView;
	/**
	 * Never replaced, only cleared and appended, so the adapter made from it keeps seeing the
	 * rows.
	 */
	private List<T> list = new ArrayList<T>();
	private MyBaseAdapter<T> adapter;
	// Pages shown so far, 0 until the first page has rows.
	private int pageIndex = 0;

	/**
	 * Package-private, so only the grid and list bases in this package supply the view.
	 */
	abstract PullToRefreshAdapterViewBase<V> initPullView();

	public abstract void refresh(int pageindex, GetDataSuccessListener getDataSuccessListener);

	public abstract MyBaseAdapter<T> getAdapter(List<T> list);

	@Override
	public void initViews() {
		pullView = initPullView();
		pullView.setMode(Mode.BOTH);
		adapter = getAdapter(list);
		pullView.setAdapter(adapter);
		pullView.setOnRefreshListener(new OnRefreshListener2<V>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
				refresh(1, getDataSuccessListener);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
				// Example: after pages 1 and 2 had rows, pageIndex is 2, so this asks for page 3;
				// if page 3 is empty, pageIndex stays 2 and the next pull up asks for page 3
				// again.
				refresh(pageIndex + 1, getDataSuccessListener);
			}
		});
	}

	@Override
	public void initData() {
		refresh(1, getDataSuccessListener);
	}

	/**
	 * The tag is the page index of the answer. Page 1 replaces the items, a later page is appended;
	 * null means the page had no rows.
	 */
	private GetDataSuccessListener getDataSuccessListener = new GetDataSuccessListener() {

		@Override
		public void onGetDataSuccess(String tag, Object obj) {
			// tag must be a decimal number, else parseInt throws.
			int page = Integer.parseInt(tag);
			if (page == 1) {
				list.clear();
				// Reset so that an empty page 1 leaves no pages counted.
				pageIndex = 0;
			}
			if (obj != null) {
				// Unchecked cast: obj must be a List of T.
				list.addAll((List<T>) obj);
				pageIndex = page;
			}
			adapter.notifyDataSetChanged();
			pullView.onRefreshComplete();
		}

		@Override
		public void onGetDataFailed() {
			pullView.onRefreshComplete();
		}
	};
}
