/*
 * Supplies the layout, grid view, request and adapter for a pull-to-refresh product grid built on
 * BaseGridActivity. refresh builds a fixed query for the requested page and attaches the given
 * listener to a new GetProductList. getAdapter wraps the returned list in a ProductAdapter.
 */
package com.rendavik.app.test;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendavik.app.BaseGridActivity;
import com.rendavik.app.MyBaseAdapter;
import com.rendavik.app.R;
import com.rendavik.app.interf.GetDataSuccessListener;
import com.rendavik.app.test.adapter.ProductAdapter;
import com.rendavik.app.test.internet.GetProductList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridActivity extends BaseGridActivity {

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_grid);
	}

	@Override
	public PullToRefreshGridView initGridView() {
		return (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
	}

	@Override
	public void refresh(int pageindex,
			GetDataSuccessListener getDataSuccessListener) {
		String url = "http://203.0.113.10:8087/WebService1.asmx/Productlist";
		Map<String, String> map = new HashMap<String, String>();
		// Only pageIndex changes between calls; the page size, filter, sort field, key and user id
		// are fixed.
		map.put("pageSize", "6");
		map.put("pageIndex", pageindex + "");
		map.put("strWhere", "1");
		map.put("filedOrder", "add_time");
		map.put("key", "品牌");
		map.put("userid", "15");
		GetProductList getProductList = new GetProductList(this, url, map);
		getProductList.setOnGetDataSuccessListener(getDataSuccessListener);
	}

	@Override
	public MyBaseAdapter getAdapter(List list) {
		return new ProductAdapter(this, list);
	}

}
