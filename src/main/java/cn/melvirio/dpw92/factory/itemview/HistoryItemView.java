/*
 * Builds a paged list of the logged-in user's browsing history for one category, selected by type
 * 0 to 6, fetched by a POST with DES-encrypted parameters. getData shows a loading dialog,
 * requests page 1 and returns the inflated layout. Stopping a scroll on the last row requests the
 * next page, and onRefresh starts again from page 1. Each response is parsed on the UI thread into
 * the shared datas list, which createList binds to a CollectAdapter. Tapping a row opens the
 * detail activity for the category with that row's id. Without a userID no request is sent and a
 * login notice replaces the list.
 */
package cn.melvirio.dpw92.factory.itemview;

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

public class HistoryItemView extends BaseItemItemView implements SwipeRefreshLayout.OnRefreshListener {
	private Activity activity;
	private ListView listview;
	private LinearLayout view;
	CollectAdapter adapter;
	/**
	 * Next page to request. The scroll listener increments it and onRefresh resets it to 1. Each
	 * request asks for pagesize rows.
	 */
	private int page = 1;
	private int pagesize = 20;
	private String requestUrl;
	/**
	 * Category fixed by the caller. It picks both the JSON parser and the activity opened on tap.
	 */
	private int type;
	/**
	 * Rows of every page loaded so far. It is null until the first response parses, then the same
	 * list is appended to and also held by the adapter.
	 */
	List<Data> datas;
	private TextView tv_data_none;
	private Dialognetwork dialog;
	private SharedPreferences sp;
	
	public HistoryItemView(Activity activity, String requestUrl, int type) {
		this.activity = activity;
		this.requestUrl = requestUrl;
		this.type = type;
		this.sp = activity.getSharedPreferences("belly_config", Context.MODE_PRIVATE);
		initView();
	}

	/**
	 * 进行视图初始化
	 */
	private void initView() {
		// Inflated once here and returned by every getData call.
		this.view = (LinearLayout) View.inflate(activity, R.layout.listview3, null);
		listview = (ListView) view.findViewById(R.id.lv_hotest);
		this.tv_data_none = (TextView) view.findViewById(R.id.tv_data_none);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes datas directly, which is valid because the adapter lists that
				// same object. Types 4 to 6 share TeachingDetailActivity and also pass the row's
				// own type field. Any other type value opens nothing.
				switch (type) {
				case 0:
					startNextActivity(activity, new Intent(activity, VKDetailActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 1:
					startNextActivity(activity, new Intent(activity, MVDetailActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 2:
					startNextActivity(activity, new Intent(activity, AlbumDetailActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 3:
					startNextActivity(activity, new Intent(activity, SingleSongActivity.class).putExtra("id", datas.get(position).id));
					break;
				case 4:
				case 5:
				case 6:
					startNextActivity(activity, new Intent(activity, TeachingDetailActivity.class).putExtra("id", datas.get(position).id).putExtra("type", datas.get(position).type));
					break;
				}
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The condition is true only when the idle list shows its last row. For
					// example, with 20 rows loaded and last visible position 19, page becomes 2
					// and that page is requested.
					if (view.getAdapter().getCount() - 1 == view.getLastVisiblePosition()) {
						page = page + 1;
						requestNet();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * 获取该视图的数据
	 */
	public View getData() {
		// The loading dialog is shown before the request. The not-logged-in branch, a failed
		// request or createList closes it.
		showDialog();
		// 进行网络请求，获取对应分类所浏览的数据
		requestNet();
		
		return view;
	}

	/**
	 * 请求网络获取对应分类所浏览的数据
	 */
	private void requestNet() {

			// The login check runs on every request, including paging and refresh.
			if (TextUtils.isEmpty(BaseApplication.userID)) {
				listview.setVisibility(View.GONE);
				MyUtils.showToast(activity, "您还未登录，请先进行登录。");
				tv_data_none.setVisibility(View.VISIBLE);
				tv_data_none.setText("您还未登录，请先进行登录。");
				dismissDialog();
			} else {
			
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					// The keys value names the parameters being sent. Every value, including that
					// list, is DES-encrypted, and the token pair is sent alongside them.
					NameValuePair pair1 = new BasicNameValuePair("keys", Des.encrypt("uid,page,pagesize"));
					NameValuePair pair2 = new BasicNameValuePair("uid", Des.encrypt(BaseApplication.userID));
					NameValuePair pair3 = new BasicNameValuePair("page", Des.encrypt(page + ""));
					NameValuePair pair4 = new BasicNameValuePair("pagesize", Des.encrypt(pagesize + ""));
					// The blocking POST runs on the worker thread started by
					// ThreadUtils.runInThread.
					String result = HttpClientUtil.sendPostRequest(activity, requestUrl, MyUtils.getTokenPair(), pair1, pair2, pair3, pair4);
					// A null or empty reply is treated as a connection failure. The dialog and
					// notice are then updated on the UI thread.
					if (TextUtils.isEmpty(result)) {
						MyUtils.showToast(activity, "网络连接失败，请检查网络。");
						ThreadUtils.runUIThread(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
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
								try {
									// Each page is first parsed into a temporary list and only
									// then added. A JSONException partway through therefore drops
									// that whole page, earlier pages stay, and createList still
									// runs.
									JSONObject jsonObject = new JSONObject(result);
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									parseJsonArr(jsonArray);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								createList(datas);
							}
						});
					}
				}

				// Type 0 reads through getData1 and types 1 to 6 through getData2. The first page
				// creates datas and later pages are appended to it.
				private List<Data> parseJsonArr(JSONArray jsonArray) throws JSONException {
					switch (type) {
					case 0: // 精彩微课
						if (datas == null) {
							datas = getData1(jsonArray);
						} else {
							datas.addAll(getData1(jsonArray));
						}
						break;

					case 1: // MV
						if (datas == null) {
							datas = getData2(jsonArray);
						} else {
							datas.addAll(getData2(jsonArray));
						}
						break;
					case 2: // 专辑
						if (datas == null) {
							datas = getData2(jsonArray);
						} else {
							datas.addAll(getData2(jsonArray));
						}
						break;
					case 3: // 散曲
						if (datas == null) {
							datas = getData2(jsonArray);
						} else {
							datas.addAll(getData2(jsonArray));
						}
						break;
					case 4:
						if (datas == null) {
							datas = getData2(jsonArray);
						} else {
							datas.addAll(getData2(jsonArray));
						}
						break;
					case 5:
						if (datas == null) {
							datas = getData2(jsonArray);
						} else {
							datas.addAll(getData2(jsonArray));
						}
						break;
					case 6:
						if (datas == null) {
							datas = getData2(jsonArray);
						} else {
							datas.addAll(getData2(jsonArray));
						}
						break;
					}

					return datas;
				}
			});
		}
	}

	/**
	 * Reads xtitle, addtime, xid and module from each element. A missing key throws a
	 * JSONException and the whole page is discarded.
	 */
	protected List<Data> getData1(JSONArray jsonArray) throws JSONException {
		List<Data> datastemp = new ArrayList<Data>();
		Data data;
		for (int i = 0; i < jsonArray.length(); i++) {
			data = new Data();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			data.title = jsonObject.getString("xtitle");
			data.time = jsonObject.getString("addtime");
			data.id = jsonObject.getString("xid");
			data.type = jsonObject.getString("module");
			datastemp.add(data);
		}
		return datastemp;
	}

	/**
	 * Same as getData1, except the row type comes from the mod key.
	 */
	protected List<Data> getData2(JSONArray jsonArray) throws JSONException {
		List<Data> datastemp = new ArrayList<Data>();
		Data data;
		for (int i = 0; i < jsonArray.length(); i++) {
			data = new Data();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			data.title = jsonObject.getString("xtitle");
			data.time = jsonObject.getString("addtime");
			data.id = jsonObject.getString("xid");
			data.type = jsonObject.getString("mod");
			datastemp.add(data);
		}
		return datastemp;
	}

	/**
	 * 创建列表
	 */
	private void createList(final List<Data> datas) {
		// The dialog is closed first, so every outcome of a request that reaches this point clears
		// the loading indicator.
		dismissDialog();
		// The list is hidden only when nothing has been loaded at all. A later empty page leaves
		// earlier rows showing.
		if (datas == null || datas.size() == 0) {
			listview.setVisibility(View.GONE);
			tv_data_none.setVisibility(View.VISIBLE);
			tv_data_none.setText("暂无该分类浏览记录");
		} else {
			listview.setVisibility(View.VISIBLE);
			tv_data_none.setVisibility(View.GONE);
			ThreadUtils.runUIThread(new Runnable() {
				@Override
				public void run() {
					// The adapter is built on the first non-empty result. Later calls hand it the
					// same list again and refresh it.
					if (adapter == null) {
						adapter = new CollectAdapter(datas) {
							@Override
							public void initData(ViewHolder vh, Object t) {
								Data d = (Data) t;
								vh.title.setText(d.title);
								vh.content.setText(d.time);
							}
						};
						listview.setAdapter(adapter);
					} else {
						adapter.setData(datas);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Starts again from page 1: the listed rows are cleared, so the response replaces them.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		if (adapter != null) {
			// When adapter is non-null, datas is not null, because the adapter is only created
			// once datas has rows. Clearing it makes the page-1 response replace the old rows
			// instead of adding to them.
			datas.clear();
			adapter.notifyDataSetChanged();
		}
		showDialog();
		requestNet();
	}

	/**
	 * 显示加载对话框
	 */
	public void showDialog() {
		// Each call creates a fresh dialog, and dismissDialog only reaches the most recent one.
		dialog = new Dialognetwork(activity);
		dialog.show();
	}

	/**
	 * 关闭加载对话框
	 */
	public void dismissDialog() {
		// The null check covers a dismiss before any dialog has been shown, such as the
		// not-logged-in path.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The anonymous subclass uses the raw type, so initData receives an Object and casts it.
	 */
	public abstract class CollectAdapter<T> extends BaseAdapter {
		List<T> data;

		public CollectAdapter(List<T> data) {
			this.data = data;
		}

		public void setData(List<T> datas) {
			this.data = datas;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows. getItem and getView index the list without that
			// check.
			return data == null ? 0 : data.size();
		}

		@Override
		public T getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the row positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Recycled rows keep their ViewHolder in the view tag. position records only the row
			// the view was first created for.
			if (convertView == null) {
				vh = new ViewHolder();
				vh.position = position;
				convertView = View.inflate(activity, R.layout.list_item_watchhistory, null);
				vh.title = (TextView) convertView.findViewById(R.id.tv_watchhistory_name);
				vh.content = (TextView) convertView.findViewById(R.id.tv_watchhistory_date);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			initData(vh, data.get(position));
			return convertView;
		}

		public abstract void initData(ViewHolder vh, T t);

		public class ViewHolder {
			public int position;
			public TextView title;
			public TextView content;
			public TextView date;
		}

	}

	/**
	 * One history row. id and type are passed unchanged as intent extras when the row is tapped.
	 */
	class Data {
		public String title;
		public String time;
		public String id;
		public String type;
	}

}
