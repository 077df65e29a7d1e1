/*
 * Fills a pull-to-refresh list with notes on top of BaseListActivity. refresh posts a
 * GetSelectNotes request for the given page with a fixed person id and count, and attaches the
 * caller's listener; getAdapter shows the resulting list through a MyNoteAdapter.
 */
package com.rendavik.app.test;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendavik.app.BaseListActivity;
import com.rendavik.app.MyBaseAdapter;
import com.rendavik.app.R;
import com.rendavik.app.interf.GetDataSuccessListener;
import com.rendavik.app.test.adapter.MyNoteAdapter;
import com.rendavik.app.test.internet.GetNoteList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T only passes through to the base class and the adapter, and MyNoteAdapter reads each item as a
 * MyNote, so the list handed to getAdapter must hold MyNote items.
 */
public class ListActivity<T> extends BaseListActivity<T> {

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_list);
	}

	@Override
	public PullToRefreshListView initListView() {
		return (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
	}

	@Override
	public void refresh(int pageindex, GetDataSuccessListener getDataSuccessListener) {
		String url = "http://203.0.113.10:8091/WebSerShuC.asmx/GetSelectNotes";
		Map<String, String> map = new HashMap<String, String>();
		map.put("PersonalId", "7");
		map.put("pageIndex", "" + pageindex);
		map.put("count", 4 + "");
		GetNoteList getNoteList = new GetNoteList(this, url, map);
		getNoteList.setOnGetDataSuccessListener(getDataSuccessListener);
	}

	@Override
	public MyBaseAdapter<T> getAdapter(List<T> list) {
		return new MyNoteAdapter(this, list);
	}

}
