/*
 * Home tab that builds a pull-to-refresh list and fills it from HOMEDATA_URL. getData and a pull
 * from the top both call requestNet, which posts the token on a worker thread. initView parses the
 * reply's "data" object through HomeDataProtocol on that same thread. It then posts the list
 * update to the UI thread, where a new FirstViewAdapter replaces the old one.
 */
package cn.melvirio.dpw92.factory.itemview.firstitemview;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.rootviewadapter.FirstViewAdapter;
import cn.melvirio.dpw92.bean.HomeDataBean;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.protocol.HomeDataProtocol;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstView extends RootView{

	
	private PullToRefreshListView listView;
	private HomeDataBean homeData;
	public FirstView(Context ctx) {
		super(ctx);
	}

	@Override
	public View creatView() {
		View view = View.inflate(ctx, R.layout.listview, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_content);
		// Only a pull from the top of the list starts a refresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				showDialog();
				requestNet();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case SCROLL_STATE_TOUCH_SCROLL:
					// The image loader's memory cache is emptied each time the user starts
					// dragging the list.
					ImageLoader.getInstance().clearMemoryCache();
					break;
					default:break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	@Override
	public void getData() {
		sp.getString("firstview_data", "");
		requestNet();
	}
	private void requestNet() {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				NameValuePair tokenP = new BasicNameValuePair("token", token);
				String result = HttpClientUtil.sendPostRequest(ctx,
						NetConstant.HOMEDATA_URL, tokenP);
				dismissDialog();
				// Only a null reply counts as a failure here. It ends the pull animation so the
				// list can be pulled again.
				if(result==null){
					MyUtils.showToast(ctx, "网络连接失败");
					ThreadUtils.runUIThread(new Runnable() {
						
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				}else{
					System.out.println(NetConstant.HOMEDATA_URL);
					initView(result);
				}
			}
		});
	}
	/**
	 * Runs on the worker thread. A parse error returns early and leaves the list and the earlier
	 * homeData as they were.
	 */
	public void initView(String result) {
		HomeDataProtocol protocol = new HomeDataProtocol();
		try {
			homeData = protocol.getHomeData(new JSONObject(result).getJSONObject("data"));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		if(homeData!=null){
			ThreadUtils.runUIThread(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
					dismissDialog();
					createList();		
				}
			});
		}
	}
	private void createList(){
		if(homeData!=null){
			// Each successful load builds a fresh adapter instead of updating the old one.
			FirstViewAdapter adapter = new FirstViewAdapter(ctx, homeData);
			listView.setAdapter(adapter);
		}
	}
}
