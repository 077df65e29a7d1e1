/*
 * Runs a pull-to-refresh scroll page whose section answers all come to one listener. pageIndex
 * counts pages of the paged section and moves only on answers that have rows. Every answer ends
 * the pull animation, so each answer of a refresh calls onRefreshComplete.
 */
package com.rendavik.app;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rendavik.app.interf.GetDataSuccessListener;

/**
 * A scroll page of several sections. Pull down calls refresh, which fills every section; pull up
 * calls loadMoreData for the next page of the paged section. Answers are told apart by tag:
 * page 1 and the unpaged sections go to setDataToView, later pages to addItems.
 */
public abstract class BaseScrollViewActivity extends BaseActivity {

	private PullToRefreshScrollView scrollView;
	// Pages shown so far, 0 until the first page has rows.
	private int pageIndex = 0;

	public abstract PullToRefreshScrollView initScrollView();

	public abstract void refresh(GetDataSuccessListener getDataSuccessListener);

	public abstract void setDataToView(String tag, Object obj);

	public abstract void loadMoreData(int pageindex, GetDataSuccessListener getDataSuccessListener);

	public abstract void addItems(Object obj);

	@Override
	public void initViews() {
		scrollView = initScrollView();
		scrollView.setMode(Mode.BOTH);
		scrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refresh(getDataSuccessListener);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// With no page shown yet this asks for page 1, which goes to setDataToView.
				loadMoreData(pageIndex + 1, getDataSuccessListener);
			}
		});
	}

	@Override
	public void initData() {
		refresh(getDataSuccessListener);
	}

	private GetDataSuccessListener getDataSuccessListener = new GetDataSuccessListener() {

		@Override
		public void onGetDataSuccess(String tag, Object obj) {
			// banner and brand go to setDataToView even when obj is null, and never change
			// pageIndex.
			if ("banner".equals(tag) || "brand".equals(tag)) {
				setDataToView(tag, obj);
			} else if ("1".equals(tag)) {
				setDataToView(tag, obj);
				if (obj != null) {
					// Only a page 1 with rows counts, so an empty page 1 leaves pageIndex 0 and
					// the next pull up asks for page 1 again.
					pageIndex = 1;
				}
			} else if (obj != null) {
				addItems(obj);
				// Any other tag must be a number; tag "3" with rows sets pageIndex 3, and the next
				// pull up asks for 4.
				pageIndex = Integer.parseInt(tag);
			}
			scrollView.onRefreshComplete();
		}

		@Override
		public void onGetDataFailed() {
			scrollView.onRefreshComplete();
		}
	};
}
