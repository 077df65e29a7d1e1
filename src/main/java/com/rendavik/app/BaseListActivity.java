package com.rendavik.app;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendavik.app.interf.GetDataSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list page. Pull down loads page 1 again, pull up loads the next page. The subclass gives
 * the list view, the request for one page and the adapter.
 */
public abstract class BaseListActivity<T> extends BaseActivity {

	private PullToRefreshListView listView;
	private List<T> list = new ArrayList<T>();
	private MyBaseAdapter<T> adapter;
	// Pages shown so far, 0 until the first page has rows.
	private int pageIndex = 0;

	public abstract PullToRefreshListView initListView();

	public abstract void refresh(int pageindex, GetDataSuccessListener getDataSuccessListener);

	public abstract MyBaseAdapter<T> getAdapter(List<T> list);

	@Override
	public void initViews() {
		listView = initListView();
		listView.setMode(Mode.BOTH);
		adapter = getAdapter(list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh(1, getDataSuccessListener);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh(pageIndex + 1, getDataSuccessListener);
			}
		});
	}

	@Override
	public void initData() {
		refresh(1, getDataSuccessListener);
	}

	/**
	 * The tag is the page index of the answer. Page 1 replaces the list, a later page is appended;
	 * null means the page had no rows.
	 */
	private GetDataSuccessListener getDataSuccessListener = new GetDataSuccessListener() {

		@Override
		public void onGetDataSuccess(String tag, Object obj) {
			int page = Integer.parseInt(tag);
			if (page == 1) {
				list.clear();
				pageIndex = 0;
			}
			if (obj != null) {
				list.addAll((List<T>) obj);
				pageIndex = page;
			}
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
	};
}
