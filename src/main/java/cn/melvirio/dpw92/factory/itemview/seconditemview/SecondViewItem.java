/*
 * Builds one ranked pull-to-refresh list whose request URL and item kind are fixed by type at
 * construction. getData or a pull shows a loading dialog and posts the user token on a worker
 * thread. The reply's "data" string is handed to createList on the UI thread, which parses it with
 * HotProtocol into videos, albums or teachers and sets a HotListAdapter subclass. A tap on a row
 * opens the detail activity chosen by the same type, passing the item id.
 */
package cn.melvirio.dpw92.factory.itemview.seconditemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.AlbumDetailActivity;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.activity.TeachingDetailActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.bean.Teacher;
import cn.melvirio.dpw92.bean.Video;
import cn.melvirio.dpw92.dialog.Dialognetwork;
import cn.melvirio.dpw92.protocol.HotProtocol;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondViewItem {
	private Activity activity;

	BaseAdapter adapter;
	private SharedPreferences sp;
	private int type;
	private String requestUrl;
	private View view;

	public SecondViewItem(Activity activity, String requestUrl, int type) {
		this.activity = activity;
		this.requestUrl = requestUrl;
		this.type = type;
		sp = activity.getSharedPreferences("belly_config",
				Context.MODE_PRIVATE);
		// The view and its refresh listener exist before any request, so the network callbacks can
		// always reach listview.
		initView();

	}

	// 刷新
	private PullToRefreshListView listview, listView2;

	private void initView() {

		view = View.inflate(activity, R.layout.listview, null);

		listview = (PullToRefreshListView) view.findViewById(R.id.lv_content);
		listview.setMode(Mode.PULL_FROM_START);
		// 设置刷新监听器
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
	}

	public void refresh() {
		showDialog();
		requestNet();
	}

	public View getData() {
		showDialog();
		requestNet();
		// The view is returned at once, still empty; rows appear only after the request's answer
		// has been set as the adapter.
		return view;
	}

	private void requestNet() {
		ThreadUtils.runInThread(new Runnable() {
			private String data;

			public void run() {
				String result = HttpClientUtil.sendPostRequest(activity,
						requestUrl, MyUtils.getTokenPair());
				// The pull indicator is ended first, whether the answer turns out empty or not.
				ThreadUtils.runUIThread(new Runnable() {

					@Override
					public void run() {
						listview.onRefreshComplete();
					}
				});
				if (TextUtils.isEmpty(result)) {
					MyUtils.showToast(activity, "网络连接失败，请检查网络。");
				} else {
					System.out.println(result);
					// If the reply is not JSON or lacks "data", createList still runs, with this
					// empty string.
					data = "";
					try {
						data = new JSONObject(result).getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ThreadUtils.runUIThread(new Runnable() {

						@Override
						public void run() {
							createList(data);
						}
					});
				}
			}

		});
	}

	private void createList(String result) {
		// Runs on the UI thread, since requestNet posts it there.
		dismissDialog();
		HotProtocol protocol = new HotProtocol();
		try {
			// type picks the parser and row kind: 0 gives videos, 1 to 3 give albums, and 4 to 6
			// give teachers. For any other type, or if parsing throws, adapter keeps its earlier
			// value. In that case the old list is set again, or nothing is set if no adapter was
			// ever made.
			switch (type) {
			// 视频
			case 0:
				adapter = new HotListAdapter<Video>(protocol.getVk(result)) {
					@Override
					public void initData(
							HotListAdapter<Video>.ViewHolder vh,
							Video t) {
						// Writing the rank into title shows nothing, because getView hides that
						// view before calling initData.
						vh.title.setText(vh.position + 1 + "");
						vh.content.setText(t.title);
						vh.date.setText(t.hots);
						vh.rootView.setOnClickListener(new ItemClickListener(
								t.id, null));
					}

				};
				break;

			case 1:// mv
			case 2:// album
			case 3:// single song
				adapter = new HotListAdapter<Album>(protocol.getAlbum(result)) {

					@Override
					public void initData(
							HotListAdapter<Album>.ViewHolder vh,
							Album t) {
						vh.title.setText(vh.position + 1 + "");
						vh.content.setText(t.title);
						vh.date.setText(t.hots);
						// Albums, MVs and single songs bind alike; only type decides which
						// activity receives the id.
						vh.rootView.setOnClickListener(new ItemClickListener(
								t.id, null));
					}

				};
				break;
			case 4:// course
			case 5:// teacher
			case 6: // orginazer
				adapter = new HotListAdapter<Teacher>(protocol.getLearn(result)) {

					@Override
					public void initData(
							HotListAdapter<Teacher>.ViewHolder vh,
							Teacher t) {
						vh.title.setText(vh.position + 1 + "");
						vh.content.setText(t.title);
						vh.date.setText(t.hots);
						// Maps 4 to "kecheng", 5 to "daoshi" and 6 to "jigou"; the string becomes
						// the "type" extra of the teaching detail screen.
						String teachingType = type == 4 ? "kecheng"
								: type == 5 ? "daoshi" : "jigou";
						vh.rootView.setOnClickListener(new ItemClickListener(
								t.id, teachingType));
					}

				};
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ThreadUtils.runUIThread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					listview.setAdapter(adapter);
				}
			}
		});

	}

	public abstract class HotListAdapter<T> extends BaseAdapter {
		List<T> data;

		public HotListAdapter(List<T> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list from the protocol gives zero rows rather than an exception.
			return data == null ? 0 : data.size();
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
		public View getView(int position, View v, ViewGroup parent) {

			ViewHolder vh;
			// Recycled rows reuse their holder, and position is stored only when the holder is
			// first created.
			if (v == null) {
				vh = new ViewHolder();
				vh.position = position;
				v = View.inflate(activity, R.layout.list_item_hotest, null);
				vh.title = (TextView) v.findViewById(R.id.tv_index);
				vh.content = (TextView) v.findViewById(R.id.tv_name);
				vh.date = (TextView) v.findViewById(R.id.tv_zan_count);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
			vh.title.setVisibility(View.GONE);
			// rootView is set on every bind, so the click listener lands on the row now showing
			// this item.
			vh.rootView = v;
			initData(vh, data.get(position));

			return v;
		}

		public abstract void initData(ViewHolder holder, T t);

		public class ViewHolder {

			public TextView date;
			public View rootView;
			public TextView title;
			public TextView content;
			public int position;

		}
	}

	// 弹出加载信息的加载框--------------------------
	private Dialognetwork dialog = null;

	public void showDialog() {
		// Each call makes a new dialog and drops the old reference, so dismissDialog closes only
		// the latest one.
		dialog = new Dialognetwork(activity);
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void startNextActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// Slides the next screen in with the app's own enter and exit animations.
		activity.overridePendingTransition(R.anim.next_in, R.anim.station);
	}

	class ItemClickListener implements OnClickListener {

		String itemid;

		public ItemClickListener(String id, String teachingType) {
			itemid = id;
			this.teachingType = teachingType;
		}

		String teachingType;

		@Override
		public void onClick(View v) {

			// The destination follows the outer type, not the item itself; teachingType is used
			// only for types 4 to 6.
			switch (type) {
			case 0:// vk
				startNextActivity(activity, new Intent(activity,
						VKDetailActivity.class).putExtra("id", itemid));
				break;

			case 1:
				startNextActivity(activity, new Intent(activity,
						MVDetailActivity.class).putExtra("id", itemid));
				break;
			case 2:
				startNextActivity(activity, new Intent(activity,
						AlbumDetailActivity.class).putExtra("id", itemid));
				break;
			case 3:
				startNextActivity(activity, new Intent(activity,
						SingleSongActivity.class).putExtra("id", itemid));
				break;

			case 4:
			case 5:
			case 6:
				startNextActivity(activity, new Intent(activity,
						TeachingDetailActivity.class).putExtra("id", itemid)
						.putExtra("type", teachingType));
				break;
			}
		}

	}

}
