/*
 * Shows the signed-in user's uploaded videos in a paged list where rows can be selected and
 * deleted. initData posts encrypted paging parameters, getData turns the returned JSON array into
 * Data rows, and initItem binds them to the ListView, creating the adapter and its listeners only
 * on the first load. The shared datas list drives everything: null means the next successful fetch
 * replaces the list, and otherwise results are appended. Each row's isClick flag marks it for
 * delete(), and after a successful delete or a refresh the list and page are reset and page 1 is
 * fetched again.
 */
package cn.melvirio.dpw92.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的视频列表
 * 
 */
public class MyUpListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Loaded rows; null until the first successful fetch and reset to null whenever the list must
	 * be rebuilt from page 1.
	 */
	List<Data> datas;
	public int currentItem = 0;
	private MyUpListAdapter myUpListAdapter;
	private ListView lv_myupload;
	private ImageView iv_check;
	/**
	 * 1-based page number sent to the server; incremented by the scroll listener and reset to 1 on
	 * refresh or delete.
	 */
	private int page = 1;
	private int pagesize = 20;
	/**
	 * Flipped on each tap of the select-all row; true means every loaded row was last set to
	 * selected.
	 */
	private boolean checkAll;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_refresh:
			// Clearing datas makes initData's success handler replace the list instead of
			// appending to it.
			datas = null;
			page = 1;
			initData();
			break;
		case R.id.tv_delete:
			page = 1;
			delete();
			break;
		case R.id.rl_checkall:
			// Nothing is loaded yet, so there are no rows to mark and the adapter may still be
			// null.
			if (datas != null) {
				checkAll = !checkAll;
				if (checkAll) {
					iv_check.setImageResource(R.drawable.icon_checked);
					for (int i = 0; i < datas.size(); i++) {
						datas.get(i).isClick=1;
					}
				} else {
					iv_check.setImageResource(R.drawable.icon_nocheck);
					for (int i = 0; i < datas.size(); i++) {
						datas.get(i).isClick=0;
					}
				}
				myUpListAdapter.setData(datas);
				myUpListAdapter.notifyDataSetChanged();
			}

			break;
		case R.id.tv_uploadlist:
			startNewActivity(UploadListActivity.class);
			break;
		case R.id.tv_upload:
			startNewActivity(UploadVideoActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the ids of rows with isClick == 1 into a comma-separated string, e.g. selected ids 12
	 * and 40 give "12,40", and posts it with the user id and stored username. The loading dialog
	 * opened here is closed on failure, or by the initData reload that follows a successful
	 * response.
	 */
	private void delete() {
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		// No rows loaded: close the dialog just opened and send nothing.
		if (datas == null || datas.size() == 0) {
			loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
			return;
		}
		StringBuilder vids = new StringBuilder();
		for (int i = 0; i < datas.size(); i++) {
			Data data = datas.get(i);
			if (data.isClick==1) {
				// A comma goes before every id except the first, so no leading or trailing
				// separator appears.
				if (vids.length() > 0) {
					vids.append(",");
				}
				vids.append(data.id);
			}
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		// keys names the encrypted fields that follow; every value except token goes through
		// Des.encrypt.
		params.addBodyParameter("keys", Des.encrypt("vids,uid,username"));
		params.addBodyParameter("vids", Des.encrypt(vids.toString()));
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("username",
				Des.encrypt(sp.getString("username", "")));

		// 60000 ms timeout for this request.
		HttpUtils httpUtils = new HttpUtils(60000);
		httpUtils.send(HttpRequest.HttpMethod.POST, NetConstant.DELETEVIDEO_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						MyUtils.showToast(ctx, "删除失败，请检查网络");
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						MyUtils.showToast(ctx, "删除成功");
						// Rebuild from page 1 so the deleted rows disappear from the list.
						datas = null;
						page = 1;
						initData();
					}

				});

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_myup_list);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);

		lv_myupload = (ListView) findViewById(R.id.lv_myupload);
		RelativeLayout rl_checkall = (RelativeLayout) findViewById(R.id.rl_checkall);
		TextView tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
		rl_checkall.setOnClickListener(this);
		TextView tv_uploadlist = (TextView) findViewById(R.id.tv_uploadlist);
		tv_uploadlist.setOnClickListener(this);
		TextView tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_upload.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		iv_check = (ImageView) findViewById(R.id.iv_check);
	}

	/**
	 * Requests page number page with pagesize rows; on status "1" the rows are stored and shown
	 * through initItem, while any other status or a JSON error leaves the list unchanged.
	 */
	@Override
	public void initData() {
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		RequestParams params = new RequestParams();
		params.addBodyParameter("keys", Des.encrypt("uid,page,pagesize"));
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("page", Des.encrypt(page + ""));
		params.addBodyParameter("pagesize", Des.encrypt(pagesize + ""));

		HttpUtils httpUtils = new HttpUtils(60000);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				String.format(NetConstant.ALLDATA_URL, "vku", "video", "mylist"),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						MyUtils.showToast(ctx, "获取视频列表失败，请检查网络。");
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println(response.result);
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							String status = jsonObject.getString("status");
							if (status.equals("1")) {
								// null means a fresh load, so the list is replaced; otherwise a
								// later page is appended after the existing rows.
								if (datas == null) {
									datas = getData(jsonObject
											.getJSONArray("data"));
								} else {
									datas.addAll(getData(jsonObject
											.getJSONArray("data")));
								}

								initItem();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Maps each JSON object to a Data row, reading the name from wuzhetag and the review state
	 * from audit; optString yields an empty string for a missing key, so one incomplete object
	 * does not abort the page.
	 */
	protected List<Data> getData(JSONArray jsonArray) throws JSONException {
		List<Data> vInfos = new ArrayList<Data>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Data info = new Data();
			info.id = object.optString("id");
			info.title = object.optString("title");
			info.name = object.optString("wuzhetag");
			info.status = object.optString("audit");
			info.why=object.optString("why");
			info.pic=object.optString("pic");
			vInfos.add(info);
		}
		return vInfos;
	}

	private void initItem() {
		// Listeners are attached only with the first adapter; later loads just hand the current
		// list to it.
		if (myUpListAdapter == null) {
			myUpListAdapter = new MyUpListAdapter(ctx, datas);
			lv_myupload.setAdapter(myUpListAdapter);
			lv_myupload.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (datas.get(position).isClick==1) {
						datas.get(position).isClick=0;
					}else {
						datas.get(position).isClick=1;
					}
					myUpListAdapter.setData(datas);
					myUpListAdapter.notifyDataSetChanged();
				}
			});
			lv_myupload.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Fires when scrolling stops with the last row visible, e.g. 20 rows loaded
					// and last visible position 19 requests page 2, which is appended.
					if (scrollState == SCROLL_STATE_IDLE
							&& view.getAdapter().getCount() - 1 == view
									.getLastVisiblePosition()) {
						page++;
						initData();// 加载数据
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
		} else {
			// datas may be a new list after a refresh, so it is passed again before redrawing.
			myUpListAdapter.setData(datas);
			myUpListAdapter.notifyDataSetChanged();
		}

	}

	class MyUpListAdapter extends ListBaseAdapter<Data> {

		public MyUpListAdapter(Context ctx, List<Data> datas) {
			super(ctx, datas);
		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.listitem_myuploaded, null);
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.title = (TextView) convertView.findViewById(R.id.tv_titile);
			vh.status = (TextView) convertView.findViewById(R.id.tv_status);
			vh.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_type);
		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			final Data data = datas.get(position);
			if (data.isClick==1) {
				vh.selected.setVisibility(View.VISIBLE);
			}else {
				vh.selected.setVisibility(View.INVISIBLE);
			}
			vh.title.setText(data.title+" / " + data.name);
			// status "0" is under review, "1" approved, and anything else failed, followed by the
			// server's why text.
			if ("0".equals(data.status)) {
				vh.status.setText("审核状态：审核中");
			}else if ("1".equals(data.status)) {
				vh.status.setText("审核状态：审核通过");
			}else {
				vh.status.setText("审核状态：审核失败\n\n"+data.why);
			}
			// Tapping the thumbnail opens the detail screen for this video id rather than toggling
			// selection.
			vh.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startNewActivity(new Intent(ctx, VKDetailActivity.class).putExtra("id", data.id));
				}
			});
			MyBitmapUtils.display(vh.icon, data.pic);

		}

	}

	class Data {
		public String id;
		public String type;
		public String title;
		public String name;
		public String status;
		public String why;
		public String pic;
		/**
		 * 1 when the row is selected for deletion, 0 otherwise; starts at 0 for newly parsed rows.
		 */
		public int isClick;
	}
}
