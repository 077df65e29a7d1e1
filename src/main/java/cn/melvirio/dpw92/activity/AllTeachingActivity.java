/*
 * Lists all institutions, tutors or courses, chosen by the "type" intent extra ("jigou", "daoshi",
 * otherwise courses). Data loads in a fixed chain: getCategoryList posts for the sort categories,
 * getAreaCateList appends area categories to that same list, initCategory shows the combined list
 * in a header view, and only then does getAllData fetch the first page. Pages accumulate in
 * teacherData and are shown through one AllTeachingAdapter. Stopping a scroll at the last row
 * loads the next page.
 */
package cn.melvirio.dpw92.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.listviewadapter.AllTeachingAdapter;
import cn.melvirio.dpw92.adapter.listviewadapter.TeachingCategoryListAdapter;
import cn.melvirio.dpw92.bean.Category;
import cn.melvirio.dpw92.bean.Teacher;
import cn.melvirio.dpw92.bean.Video;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.protocol.AllProProtocol;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.widgt.NoScrollListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 全部课程/导师/机构 */
public class AllTeachingActivity extends BaseActivity implements View.OnClickListener {

	private NoScrollListView headCateList;
	private ListView gv_content;
	private HttpUtils httpUtils;
	public String type;
	public List<Video> vkData;
	List<Teacher> teacherData;
	List<Category> categoryList;
	private AllProProtocol protocol;

	public String order = "0";
	public String typeid = "";
	public String fenggeid = "";// 风格id
	public String areaid = "";
	public String dateline = "";

	public int page = 1;
	public int pagesize = 18;

	AllTeachingAdapter teacherAdapter;// 导师,机构,课程 适配器
	@Override
	public void initView() {
		setContentView(R.layout.activity_allteaching);
		httpUtils = new HttpUtils();
		type = getIntent().getStringExtra("type");
		TextView tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		// The category list is built in code and added as a header of gv_content, so it scrolls
		// with the results and counts toward the adapter's item count.
		headCateList = new NoScrollListView(ctx);
		gv_content = (ListView) findViewById(R.id.gv_content);

		if ("jigou".equals(type)) {
			tv_titlename.setText("全部机构");
		} else if ("daoshi".equals(type)) {
			tv_titlename.setText("全部导师");
		} else {
			tv_titlename.setText("全部课程");
		}
		// The header is added before any adapter is set, which list views on older Android
		// releases require.
		gv_content.addHeaderView(headCateList);
		gv_content.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more fires only when the scroll settles with the last row visible. getCount
				// includes the header: one header plus 18 rows gives 19, so the check is position
				// 18, after which page becomes 2 and the next page is appended.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 滚动到底
					if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
						page++;
						getAllData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@Override
	public void initData() {
		getCategoryList();
	}

	private void getCategoryList() {
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST, String.format(NetConstant.ALLDATA_URL, "px", type,
				"getsort"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				try {

					// protocol is created here and reused by getAreaCateList and getAllData
					// without a null check, so both depend on this callback having run.
					if (protocol == null) {
						protocol = new AllProProtocol();
					}
					categoryList = protocol.getTeachingCateList(response.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Without sort categories the chain stops, with no area request and no list load.
				if (categoryList == null || categoryList.size() == 0)
					return;
				getAreaCateList();
			}
		});
	}

	protected void getAreaCateList() {
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		// Area categories come from the shared "index" controller rather than the type-specific
		// one, and they are parsed with type.
		httpUtils.send(HttpRequest.HttpMethod.POST, String.format(NetConstant.ALLDATA_URL, "px",
				"index", "getarea"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println(response.result);
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				try {
					// addAll extends the list from getCategoryList, so the header shows sort
					// categories first and area categories after them.
					categoryList.addAll(protocol.getAreaCateList(
							response.result, type));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (categoryList == null || categoryList.size() == 0)
					return;
				initCategory();
			}
		});
	}

	protected void initCategory() {
		headCateList
				.setAdapter(new TeachingCategoryListAdapter(this, categoryList));
		getAllData();
	}

	public void resetAndGetAll() {

		// Clears accumulated results so the next response replaces them. page and the filter
		// fields keep their values.
		teacherData = null;
		getAllData();
	}

	public void getAllData() {
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		String requestUrl = String.format(NetConstant.ALLDATA_URL, "px", type, "list");
		RequestParams params = new RequestParams();
		// Each filter value is DES-encrypted separately, and keys lists their names in the same
		// order as one encrypted string.
		params.addBodyParameter("keys", Des
				.encrypt("orderby,typeid,fenggeid,areaid,dateline,page,pagesize"));
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("orderby", Des.encrypt(order));
		params.addBodyParameter("typeid", Des.encrypt(typeid));
		params.addBodyParameter("fenggeid", Des.encrypt(fenggeid));
		params.addBodyParameter("areaid", Des.encrypt(areaid));
		params.addBodyParameter("dateline", Des.encrypt(dateline));
		params.addBodyParameter("page", Des.encrypt(page + ""));
		params.addBodyParameter("pagesize", Des.encrypt(pagesize + ""));
		httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
						System.out.println(response.result);
						try {
							JSONObject dataObj = new JSONObject(response.result);
							// The first response assigns teacherData and later pages are appended.
							// A JSONException, including one for a missing "data" array, is
							// printed and leaves the list unchanged.
							if (teacherData == null) {
								teacherData = protocol
										.getTeacherData(dataObj
												.getJSONArray("data"));
							} else {
								teacherData.addAll(protocol
										.getTeacherData(dataObj
												.getJSONArray("data")));
							}
							initTeacherGrid();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	protected void initTeacherGrid() {
		// One adapter serves all three types, and later pages reuse it through setData and
		// notifyDataSetChanged.
		if (teacherAdapter == null) {
			teacherAdapter = new AllTeachingAdapter(ctx, teacherData);
			gv_content.setAdapter(teacherAdapter);
		} else {
			teacherAdapter.setData(teacherData);
			teacherAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search: // 查找
			startNewActivity(SearchActivity.class);
			break;

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is set after super.onBackPressed so it applies to the closing
		// transition.
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}

}
