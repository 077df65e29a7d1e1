package com.rendavik.app;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendavik.app.interf.GetDataSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged grid page. Pull down loads page 1 again, pull up loads the next page. The subclass gives
 * the grid view, the request for one page and the adapter.
 */
public abstract class BaseGridActivity extends BaseActivity {

	private PullToRefreshGridView gridView;
	private List<Object> list = new ArrayList<Object>();
	private MyBaseAdapter adapter;
	// Pages shown so far, 0 until the first page has rows.
	private int pageIndex = 0;

	public abstract PullToRefreshGridView initGridView();

	public abstract void refresh(int pageindex, GetDataSuccessListener getDataSuccessListener);

	public abstract MyBaseAdapter getAdapter(List list);

	@Override
	public void initViews() {
		gridView = initGridView();
		gridView.setMode(Mode.BOTH);
		adapter = getAdapter(list);
		gridView.setAdapter(adapter);
		gridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refresh(1, getDataSuccessListener);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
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
			int page = Integer.parseInt(tag);
			if (page == 1) {
				list.clear();
				pageIndex = 0;
			}
			if (obj != null) {
				list.addAll((List<Object>) obj);
				pageIndex = page;
			}
			adapter.notifyDataSetChanged();
			gridView.onRefreshComplete();
		}
	};
}
