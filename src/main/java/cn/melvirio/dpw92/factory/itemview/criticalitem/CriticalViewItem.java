/*
 * Fetches rows for the signed-in user from requestUrl page by page, lists them, and opens a detail
 * screen for a tapped row. getData shows a progress dialog and calls requestNet, which posts the
 * user id, page and page size, each passed through Des.encrypt, on a worker thread. The reply's
 * "data" array becomes Data rows, which are added to the shared datas list on the UI thread.
 * createList then builds the adapter once or refreshes it. Scrolling to the last row raises page
 * and requests again, and onRefresh restarts at page 1.
 */
package cn.melvirio.dpw92.factory.itemview.criticalitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.AlbumDetailActivity;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.activity.TeachingDetailActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.dialog.Dialognetwork;
import cn.melvirio.dpw92.factory.itemview.thriditem.BaseItemItemView;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CriticalViewItem extends BaseItemItemView implements SwipeRefreshLayout.OnRefreshListener {

	private LinearLayout view; 
	private ListView listview;
	/**
	 * Every page loaded so far, in order. It stays null until the first reply is parsed, and the
	 * adapter holds this same list object.
	 */
	List<Data>datas;
	CriticalAdapter adapter;
	private Activity activity;
	private SharedPreferences sp;
	/**
	 * One-based page number. The scroll listener raises it, onRefresh resets it to 1, and the
	 * worker thread reads it when it builds the request.
	 */
	private int page = 1;
	private int pagesize = 20;
	private TextView tv_data_none;
	private String requestUrl;
	/**
	 * Chooses the detail screen the click listener opens for a tapped row. Values outside 0 to 6
	 * make a tap do nothing.
	 */
	private int type;
	public CriticalViewItem(Activity  activity,String requestUrl,int type){
		this.activity = activity;
		this.requestUrl = requestUrl;
		this.type = type;
		sp= activity.getSharedPreferences("belly_config",
				Context.MODE_PRIVATE);
		initView();
	}
	private void initView(){
		view = (LinearLayout) View.inflate(activity, R.layout.listview3, null);
		listview = (ListView) view.findViewById(R.id.lv_hotest);
		tv_data_none = (TextView) view.findViewById(R.id.tv_data_none);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's xid is passed as "id". For types 4, 5 and 6 the row's cmod value also
				// goes along as "type", so all three share TeachingDetailActivity.
				switch(type){
				case 0:
					startNextActivity(activity, new Intent(activity,VKDetailActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 1:
					startNextActivity(activity, new Intent(activity,MVDetailActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 2:
					startNextActivity(activity, new Intent(activity,AlbumDetailActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 3:
					startNextActivity(activity, new Intent(activity,SingleSongActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 4:
				case 5:
				case 6:
					startNextActivity(activity, new Intent(activity,TeachingDetailActivity.class).putExtra("id", datas.get(position).id).putExtra("type", datas.get(position).type));
					break;
				}
			}
		});
	}
	public View getData() {
		showDialog();
		requestNet();
		return view;
	}
	private void requestNet() {
		// Without a user id no request is made: the list is hidden, a message replaces it, and the
		// dialog opened by the caller is closed.
		if (TextUtils.isEmpty(BaseApplication.userID)) {
			listview.setVisibility(View.GONE);
			MyUtils.showToast(activity, "您还未登录，请先进行登录。");
			tv_data_none.setVisibility(View.VISIBLE);
			tv_data_none.setText("您还未登录，请先进行登录。");
			dismissDialog();
			return;
		}
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				// "keys" names the encrypted fields in the order they follow. page is sent as
				// decimal text, so page 3 becomes "3" before encryption.
				NameValuePair keyValuePair = new BasicNameValuePair("keys", Des.encrypt("uid,page,pagesize"));
				NameValuePair parameter1 = new BasicNameValuePair("uid", Des.encrypt(BaseApplication.userID));
				NameValuePair parameter2 = new BasicNameValuePair("page", Des.encrypt(page+""));
				NameValuePair parameter3 = new BasicNameValuePair("pagesize", Des.encrypt(pagesize+""));
				String result = HttpClientUtil.sendPostRequest(activity, requestUrl,
						MyUtils.getTokenPair(), keyValuePair,parameter1,parameter2,parameter3);
				dismissDialog();
				// A null or empty reply only shows the message; the list keeps whatever rows it
				// already had.
				if (TextUtils.isEmpty(result)) {
					MyUtils.showToast(activity, "网络连接失败，请检查网络。");
					ThreadUtils.runUIThread(new Runnable() {
						@Override
						public void run() {
							tv_data_none.setVisibility(View.VISIBLE);
							tv_data_none.setText("网络连接失败，请检查网络连接是否顺畅。");
						}
					});
				} else {
					System.out.println(result);
					// datas is the adapter's list, so the page is added to it on the UI thread.
					ThreadUtils.runUIThread(new Runnable() {
						
						@Override
						public void run() {
							JSONArray jsonArray = null;
							try {
								// The reply must be an object holding a "data" array. On a parse
								// error datas keeps the earlier pages, and createList still runs
								// with them.
								jsonArray = new JSONObject(result).getJSONArray("data");
								parseJsonArr(jsonArray);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							createList(datas);
						}
					});
				}
			}
			// The first page becomes datas itself. Later pages are appended to that same object,
			// so the adapter sees them without being handed a new list.
			private List<Data> parseJsonArr(JSONArray jsonArray) throws JSONException{
				if(datas==null){
					datas = getData(jsonArray);
				}else{
					datas.addAll(getData(jsonArray));
				}
				return datas;
			}
		});

	}
	/**
	 * title, msg and likes are required, so a row missing any of them throws and the whole page is
	 * lost; cmod and xid default to an empty string. In msg, "[quote]a[/quote]b" becomes "回复a",
	 * then two line breaks, then "b".
	 */
	protected List<Data> getData(JSONArray jsonArray) throws JSONException {
		List<Data>datastemp = new ArrayList<CriticalViewItem.Data>();
		for(int i=0;i<jsonArray.length();i++){
			Data data = new Data();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			data.title = jsonObject.getString("title");
			System.out.println(jsonObject.getString("msg"));
			data.content = jsonObject.getString("msg").replace("[/quote]", "\n\n").replace("[quote]", "回复");
			data.likes= jsonObject.getString("likes");
			data.type = jsonObject.optString("cmod");
			data.id = jsonObject.optString("xid");
			datastemp.add(data);
		}
		return datastemp;
	}
	private void createList(final List<Data> datas) {
		// This branch runs when datas holds no rows: for example, when the first page is empty, or
		// when onRefresh cleared the list and page 1 came back empty.
		if (datas == null||datas.size()==0) {
			listview.setVisibility(View.GONE);
			tv_data_none.setVisibility(View.VISIBLE);
			tv_data_none.setText("暂无该分类评论");
			return;
		}
		listview.setVisibility(View.VISIBLE);
		tv_data_none.setVisibility(View.GONE);
			ThreadUtils.runUIThread(new Runnable() {
				@Override
				public void run() {
					if(adapter==null){
						adapter = new CriticalAdapter(datas) {
							
							@Override
							public void initData(ViewHolder vh, Object t) {
								Data d = (Data) t;
								vh.title.setText(d.title);
								vh.content.setText(d.content);
								// The like count is written into the holder's date field, which is
								// bound to tv_zancount.
								vh.date.setText(d.likes);
							}
						};
						listview.setAdapter(adapter);
						listview.setOnScrollListener(new AbsListView.OnScrollListener() {
							
							// load the next page once scrolling stops at the last item
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								// With 20 rows the adapter count is 20. The next page loads when
								// position 19 is the last visible row and scrolling has stopped.
								if(scrollState==SCROLL_STATE_IDLE && view.getAdapter().getCount()-1==view.getLastVisiblePosition()){
									page++;
									requestNet();
								}
							}
							
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
								
							}
						});
					}else{
						adapter.setData(datas);
						adapter.notifyDataSetChanged();
					}
				}
			});
	}
	
	/**
	 * The anonymous subclass uses the raw type, so initData receives an Object and casts it.
	 */
	public abstract class CriticalAdapter<T> extends BaseAdapter{
		List<T> data;
		public CriticalAdapter(List<T> data) {
			this.data = data;
		}
		public void setData(List<T>datas){
			data = datas;
		}
		@Override
		public int getCount() {
			return data==null?0:data.size();
		}

		@Override
		public T getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				vh.position =position;
				convertView = View.inflate(activity, R.layout.list_item_mycritical,
						null);
				vh.title= (TextView) convertView
						.findViewById(R.id.tv_mycritical_title);
				vh.content= (TextView) convertView
						.findViewById(R.id.tv_mycritical_content);
				vh.date= (TextView) convertView
						.findViewById(R.id.tv_zancount);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			initData(vh, data.get(position));
			return convertView;
		}
		public abstract void initData(ViewHolder vh,T data);
		public class ViewHolder{
			public int position;
			public TextView title;
			public TextView content;
			public TextView date;
		}
	}
	class Data{
		public String title;
		public String content;
		public String likes;
		public String type;
		public String id;
	}
	/**
	 * Starts again from page 1: the listed rows are cleared, so the response replaces them.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		if (adapter != null) {
			// The adapter is created only once datas has rows, so datas is not null here. Clearing
			// it empties the list before the new page 1 arrives.
			datas.clear();
			adapter.notifyDataSetChanged();
		}
		showDialog();
		requestNet();
	}
	private Dialognetwork dialog;

	/**
	 * Each call makes a new dialog and replaces the reference, so dismissDialog can close only the
	 * latest one.
	 */
	public void showDialog(){
		dialog = new Dialognetwork(activity);
		dialog.show();
	}
	
	public void dismissDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
