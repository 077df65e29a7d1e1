/*
 * Builds a paged list of a logged-in user's saved items of one kind, fetched by POST from
 * requestUrl, and opens a detail screen when a row is tapped. getData shows a progress dialog and
 * starts the first request. requestNet posts the DES-encrypted uid, page and pagesize on a worker
 * thread. Back on the UI thread, it parses the "data" array into the shared datas list and hands
 * that list to createList, which builds or refreshes the adapter. Scrolling to the last row
 * advances page and requests again, and onRefresh starts over from page 1.
 */
package cn.melvirio.dpw92.factory.itemview.thriditem;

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

public class ThirdViewItem extends BaseItemItemView implements SwipeRefreshLayout.OnRefreshListener{
	private Activity activity;

	// 列表布局
	private LinearLayout view;
	/**
	 * Chooses both the parser and the detail screen: 0 reads vid rows through getData1, 1 to 6
	 * read xid rows through getData2, and any other value adds no rows and opens nothing on tap.
	 */
	private int type;

	private SharedPreferences sp;
	// 网络连接请求地址
	private String requestUrl;
	// 收藏列表数据
	List<Data> datas;
	/**
	 * Created by createList from the first non-empty result, then reused through setData and
	 * notifyDataSetChanged for later pages.
	 */
	CollectAdapter adapter;
	// 无数据时的提示文字
	private TextView tv_data_none;
	private ListView listview;
	/**
	 * One-based page number sent with each request; the scroll listener raises it before
	 * requesting, and requestNet lowers it again when the response is empty.
	 */
	private int page = 1;

	private int pagesize = 20;
	/**
	 * Each showDialog call replaces this, and dismissDialog closes only the dialog held here.
	 */
	private Dialognetwork dialog;

	public ThirdViewItem(Activity activity, String requestUrl, int type) {
		this.activity = activity;
		this.requestUrl = requestUrl;
		this.type = type;
		sp = activity.getSharedPreferences("belly_config",
				Context.MODE_PRIVATE);
		// Must run here so that the list and the empty-text view exist before getData or onRefresh
		// use them.
		initView(); // 初始化界面
	}

	// 初始化界面
	private void initView() {
		view = (LinearLayout) View.inflate(activity, R.layout.listview3, null);
		listview = (ListView) view.findViewById(R.id.lv_hotest);
		tv_data_none =(TextView)view.findViewById(R.id.tv_data_none);


		// 点击条目跳转到对应详情页
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap reads datas at the tapped position, so datas must hold the rows the
				// adapter shows; types 4 to 6 also pass the row's cmod value as type.
				switch (type) {
				case 0:
					startNextActivity(activity, new Intent(activity, VKDetailActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 1: // MV
					startNextActivity(activity, new Intent(activity, MVDetailActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 2: //专辑详情
					startNextActivity(activity, new Intent(activity, AlbumDetailActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 3:
					//单歌曲
					startNextActivity(activity, new Intent(activity, SingleSongActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 4:
				case 5:
				case 6:// 教学
					startNextActivity(activity, new Intent(activity, TeachingDetailActivity.class).putExtra("id", datas.get(position).id).putExtra("type", datas.get(position).type));
					break;
				default:
					break;
				}
			}
		});
		// 滑动到底部时加载下一页
		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Fires only when scrolling stops with the last adapter row visible; with 20 rows
				// loaded, position 19 must be the last visible position.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getAdapter().getCount()-1==view.getLastVisiblePosition())
				{
					page++;
					requestNet();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});


	}

	// 获取数据
	public View getData() {
		// The dialog shown here is closed by requestNet when no user is logged in or the request
		// fails, otherwise by createList.
		showDialog(); //显示进度条
		requestNet();
		return view;
	}
	
	/**
	 *  请求收藏列表数据
	 */
	private void requestNet(){
		// Without a user ID no request is sent: the list is hidden, the login message is shown,
		// and the dialog opened by getData or onRefresh is closed.
		if (TextUtils.isEmpty(BaseApplication.userID)) {
			listview.setVisibility(View.GONE);
			MyUtils.showToast(activity, "您还未登录，请先进行登录。");
			tv_data_none.setVisibility(View.VISIBLE);
			tv_data_none.setText("您还未登录，请先进行登录。");
			dismissDialog();
		}else{
			// The blocking HTTP call runs off the UI thread, and every view change goes back
			// through runUIThread.
			ThreadUtils.runInThread(new Runnable() {
				
				@Override
				public void run() {
					// 建立名值对
					NameValuePair pair1 = new BasicNameValuePair("keys",
							Des.encrypt("uid,page,pagesize"));
					// Every value, including the list of parameter names sent as keys, is passed
					// through Des.encrypt; page is read here, after the scroll listener has
					// already raised it.
					NameValuePair pair2 = new BasicNameValuePair("uid",
							Des.encrypt(BaseApplication.userID));
					NameValuePair pair3 = new BasicNameValuePair("page",
							Des.encrypt(page+""));
					NameValuePair pair4 = new BasicNameValuePair("pagesize",
							Des.encrypt(pagesize+""));
					// 连接网络
					String result = HttpClientUtil.sendPostRequest(activity,
							requestUrl, MyUtils.getTokenPair(), pair1, pair2, pair3,pair4);
					// An empty response counts as a network failure and leaves the loaded list as
					// it is; the page that failed is asked for again at the next scroll to the end.
					if (TextUtils.isEmpty(result)) {
						MyUtils.showToast(activity, "网络连接失败，请检查网络。");
						ThreadUtils.runUIThread(new Runnable() {
							
							@Override
							public void run() {
								// After a failed first load page becomes 0, so the increment on
								// the next scroll brings it back to 1.
								page--;
								dismissDialog();
								tv_data_none.setVisibility(View.VISIBLE);
								tv_data_none.setText("网络连接失败，请检查网络连接是否顺畅。");
							}
						});
					} else {
						System.out.println(result);
						// The list the adapter shows grows on the UI thread only. A JSON error
						// leaves datas unchanged, and createList still runs with whatever was
						// loaded before.
							ThreadUtils.runUIThread(new Runnable() {
								
								@Override
								public void run() {
									try {
										JSONObject json = new JSONObject(result);
										// getJSONArray throws when data is missing or is not an
										// array, which lands in the catch below.
										JSONArray jsonArray = json.getJSONArray("data");
										parseJsonArr(jsonArray);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									createList(datas);
								}
							});
						}
				}

				// Appends the parsed page to datas, or makes it the list while datas is still
				// null, so pages build up in load order; the returned value is the shared field
				// itself.
				private List<Data> parseJsonArr(JSONArray jsonArray)
						throws JSONException {
					switch (type) {
					case 0: // VK
						if(datas==null)
							datas=getData1(jsonArray);
						else{
							datas.addAll(getData1(jsonArray));
						}
						break;
					case 1: // MV
						if(datas==null)
							datas=getData2(jsonArray);
						else
							datas.addAll(getData2(jsonArray));
						break;
					case 2: // 专辑
						if(datas==null)
							datas=getData2(jsonArray);
						else
							datas.addAll(getData2(jsonArray));
						break;
					case 3: // 单歌
						if(datas==null)
							datas=getData2(jsonArray);
						else
							datas.addAll(getData2(jsonArray));
						break;
					case 4: // 教学
						if(datas==null)
							datas=getData2(jsonArray);
						else
							datas.addAll(getData2(jsonArray));
						break;
					case 5: // 教学
						if(datas==null)
							datas=getData2(jsonArray);
						else
							datas.addAll(getData2(jsonArray));
						break;
					case 6: // 教学
						if(datas==null)
							datas=getData2(jsonArray);
						else
							datas.addAll(getData2(jsonArray));
						break;
					default:
						break;
					}

					return datas;
				}
			});
		}
	}

	/**
	 * 获取VK数据（按vid解析）
	 */
	protected List<Data> getData1(JSONArray jsonArray) throws JSONException {
		// Each element needs title, addtime and vid strings, because getString throws on a missing
		// key and that throw keeps the whole page out of datas; type is fixed to vku.
		List<Data> datastemp = new ArrayList<Data>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Data data = new Data();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			data.title = jsonObject.getString("title");
			data.time = jsonObject.getString("addtime");
			data.id = jsonObject.getString("vid");
			data.type="vku";
			datastemp.add(data);
		}
		return datastemp;
	}
	
	/**
	 * 获取MV、专辑、单歌、教学数据（按xid解析）
	 */
	protected List<Data> getData2(JSONArray jsonArray) throws JSONException {
		// Works like getData1, except the id comes from xid and type from cmod; a missing key in
		// any element again keeps the whole page out.
		List<Data> datastemp = new ArrayList<Data>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Data data = new Data();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			data.title = jsonObject.getString("title");
			data.time = jsonObject.getString("addtime");
			data.id = jsonObject.getString("xid");
			data.type= jsonObject.getString("cmod");
			datastemp.add(data);
		}
		return datastemp;
	}

	// 判断数据是否为空且创建以及显示
	private void createList(final List<Data> datas) {
		dismissDialog(); // 取消进度条
		// Null or empty means nothing has loaded yet, or the first page came back empty; an empty
		// later page still leaves the earlier rows showing, because datas keeps them.
		if (datas == null || datas.size() == 0) {
			listview.setVisibility(View.GONE);
			tv_data_none.setVisibility(View.VISIBLE);
			tv_data_none.setText("暂无该分类收藏信息");
		} else {
			listview.setVisibility(View.VISIBLE);
			tv_data_none.setVisibility(View.GONE);
			ThreadUtils.runUIThread(new Runnable() {
				
				@Override
				public void run() {
					if (adapter == null) { // 判断当前适配器是否已经创建
						// The adapter holds the same list object as the datas field, so rows that
						// parseJsonArr appends appear once the adapter is told the data changed.
						adapter = new CollectAdapter<Data>(datas) {

							@Override
							public void initData(ViewHolder vh, Data t) {
								vh.title.setText(t.title);
								vh.content.setText(t.time);
							}
						};
						listview.setAdapter(adapter);
					} else {
						// setData hands over the same list again; notifyDataSetChanged is what
						// makes the appended rows show.
						adapter.setData(datas);
						adapter.notifyDataSetChanged();
					}
				}
				
			});
		}
	}
	
	@Override
	public void onRefresh() {
		// A refresh starts again from the first page: the listed rows are cleared, so the response
		// replaces them.
		page = 1;
		// datas is non-null whenever the adapter exists, since createList builds the adapter only
		// from a non-empty list; clearing it also empties what the adapter shows.
		if (adapter != null) {
			datas.clear();
			adapter.notifyDataSetChanged();
		}
		showDialog();
		requestNet();
	}
	
	/**
	 * 显示进度条
	 */
	public void showDialog(){
		dialog = new Dialognetwork(activity);
		dialog.show();
	}
	/**
	 * 取消进度条
	 */
	public void dismissDialog(){
		// Does nothing when no dialog was made or the dialog is already closed.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	/**
	 * Base adapter whose rows all use list_item_watchhistory; getCount reports 0 for a null list,
	 * and subclasses fill each row through initData.
	 */
	public abstract class CollectAdapter<T> extends BaseAdapter {
		List<T> data;

		public CollectAdapter(List<T> data) {
			this.data = data;
		}

		public void setData(List<T> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public T getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's position also serves as its item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A row is inflated once and later recycled, with its ViewHolder cached in the tag;
			// vh.position keeps the position from inflation time and is not updated when the row
			// is reused.
			if (convertView == null) {
				vh = new ViewHolder();
				vh.position = position;
				convertView = View.inflate(activity,
						R.layout.list_item_watchhistory, null);
				vh.title = (TextView) convertView
						.findViewById(R.id.tv_watchhistory_name);
				vh.content = (TextView) convertView
						.findViewById(R.id.tv_watchhistory_date);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Runs for fresh and recycled rows alike, so a reused row shows this position's data.
			initData(vh, data.get(position));
			return convertView;
		}

		public abstract void initData(ViewHolder vh, T t);

		/**
		 * Views of one row; the initData in createList writes the title into title and the addtime
		 * value into content.
		 */
		public class ViewHolder {
			public TextView title;
			public TextView date;
			public int position;
			public TextView content;
		}
	}

	/**
	 * One saved item: id is the vid or xid used to open its detail screen, time is the addtime
	 * string, and type is either vku or the cmod value.
	 */
	class Data {
		public String title;
		public String time;
		public String id;
		public String type;
	}

}
