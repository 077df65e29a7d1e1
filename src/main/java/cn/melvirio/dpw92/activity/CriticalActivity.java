/*
 * Shows a paged list of comments for the item whose id, id type and module path arrive in the
 * starting intent. initView wires a pull-to-refresh list: pulling down resets page to 1 and
 * discards the list, pulling up advances page, and both call initData. initData posts encrypted
 * paging parameters. Its callback appends the parsed page to commentListInfos, and then initList
 * either creates the adapter or refreshes it with the grown list.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.listviewadapter.CriticalAdapter;
import cn.melvirio.dpw92.bean.Critical;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.widgt.WRefreshListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CriticalActivity extends BaseActivity {

	/**
	 * Action segment of the request URL; module and mod come from the intent.
	 */
	private String ac = "commentlist";
	private WRefreshListView refreshListView;
	private CriticalAdapter criticalAdapter;
	/**
	 * Request path parts and target item, read from the intent in initView and handed to the
	 * adapter when it is first created.
	 */
	public String module;
	public String mod;
	public String idtype;
	public String id;
	/**
	 * One-based page number; pagesize fixes 20 comments per request.
	 */
	private int page = 1;
	private int pagesize = 20;
	/**
	 * Holds every loaded page; null means the next response starts a fresh list instead of
	 * appending.
	 */
	List<Critical> commentListInfos;

	protected void initList() {

		// The adapter is created on the first non-empty result; later results pass it the same
		// growing list and ask it to redraw.
		if (criticalAdapter == null) {
			criticalAdapter = new CriticalAdapter(commentListInfos, ctx, id,
					module, mod, idtype);
			criticalAdapter.setCriticalActivity(this);
			refreshListView.setAdapter(criticalAdapter);
		} else {
			criticalAdapter.setData(commentListInfos);
			criticalAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_criticallist);
		Intent intent = getIntent();
		module = intent.getStringExtra("module");
		mod = intent.getStringExtra("mod");
		idtype = intent.getStringExtra("idtype");
		id = intent.getStringExtra("id");

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);

		refreshListView = (WRefreshListView) findViewById(R.id.lv_commendbuilding);

		// The (false, true) proxy targets only the footer, so these labels apply to the pull-up
		// load-more gesture.
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载中。。。");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"释放加载。");

		refreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A header pull is a full reload: clearing the list makes onSuccess
						// replace instead of append. A footer pull asks for the next page, so page
						// 1 becomes 2.
						if (refreshListView.isHeaderShown()) {
							page = 1;
							commentListInfos = null;
							initData();
						} else if (refreshListView.isFooterShown()) {
							page++;
							initData();
						}

					}
				});
		// BOTH enables the header and footer gestures handled above.
		refreshListView.setMode(Mode.BOTH);
	}

	@Override
	public void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		// idtype is both a listed key and the name of the field that carries id, so with an idtype
		// of x the keys string is x,page,pagesize.
		params.addBodyParameter("keys",
				Des.encrypt(idtype + "," + "page,pagesize"));
		params.addBodyParameter(idtype, Des.encrypt(id));
		params.addBodyParameter("page", Des.encrypt(page + ""));
		params.addBodyParameter("pagesize", Des.encrypt(pagesize + ""));
        
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST,
				String.format(NetConstant.ALLDATA_URL, module, mod, ac),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Every response ends the refresh animation, whether or not it parses.
						refreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						refreshListView.onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(response.result);

							if (commentListInfos == null) {
								commentListInfos = getCommentListInfo(jsonObject);
							} else {
								commentListInfos
										.addAll(getCommentListInfo(jsonObject));
							}

							// An empty total only shows a toast and leaves the adapter untouched.
							if (commentListInfos.size() == 0) {
								MyUtils.showToast(ctx, "暂无评论。");
							} else {
								initList();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * A comment that lacks any field read here makes getString throw, which drops the whole page
	 * in the catch block of initData.
	 */
	private List<Critical> getCommentListInfo(JSONObject jsonObject)
			throws JSONException {
		List<Critical> commentList = new ArrayList<Critical>();
		JSONArray jsonArr = jsonObject.getJSONArray("data");

		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			Critical critical = new Critical();
			critical.face = jsonObj.getString("face");
			critical.id = jsonObj.getString("id");
			critical.username = jsonObj.getString("username");
			// Quote markup is rewritten for display, so [quote]hi[/quote]ok becomes 回复hi, two
			// newlines, then ok.
			critical.msg = jsonObj.getString("msg")
					.replace("[/quote]", "\n\n").replace("[quote]", "回复");
			String timeStr = jsonObj.getString("addtime");

			// 取出差额日期格式的时间
			long addTimeMs = MyUtils.time2sm(timeStr);
			
			// Both times go through time2sm, and their difference is divided from milliseconds to
			// seconds: a gap of 90000 ms gives 90, which getDateRe turns into the relative time
			// label.
			long currentDate = MyUtils.time2sm(MyUtils.getCurrentDate());

			// 两个时间相差的时间
			int secondsAgo = (int) ((currentDate - addTimeMs) / 1000);

			critical.addtime = MyUtils.getDateRe(secondsAgo);
			critical.likes = jsonObj.getString("likes");
			commentList.add(critical);
		}
		return commentList;
	}
}
