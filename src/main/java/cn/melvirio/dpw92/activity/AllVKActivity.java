/*
 * Shows a paged list of videos with a category list as its header. initView builds the layout and
 * a scroll listener, and initData then asks the server for the categories with the user token.
 * When that request succeeds, the result is parsed with AllProProtocol, the header list is filled,
 * and the first page of videos is loaded if no sid was passed in. getAllData posts the filter
 * fields, each passed through Des.encrypt, and adds the parsed "data" array to vkData; initVkGrid
 * then shows it. The loading dialog is opened and closed through loadingHandler around every
 * request.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.listviewadapter.AllVkListViewAdapter;
import cn.melvirio.dpw92.adapter.listviewadapter.VkCategoryListAdapter;
import cn.melvirio.dpw92.bean.Category;
import cn.melvirio.dpw92.bean.Video;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.protocol.AllProProtocol;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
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

/**
 * 所有视频
 * 
 */
public class AllVKActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Holds the rows of every page loaded so far. It stays null until the first list response
	 * arrives, and each later page is appended to this same list.
	 */
	public List<Video> vkData;

	/**
	 * Created only in the category callback. getAllData's callback uses it directly, so list
	 * parsing depends on getCategoryList having succeeded first.
	 */
	private AllProProtocol protocol;

	private HttpUtils httpUtils;

	/**
	 * 栏目类型id
	 */
	private String sid;

	/**
	 * 类型列表
	 */
	List<Category> categoryList;


	/**
	 * Filter values sent with every list request. order starts at "1" and yuanchuang at "0"; the
	 * others start empty.
	 */
	public String order = "1";
	public String sort = "";
	public String fengge = "";
	public String daoju = "";
	public String zuhe = "";
	public String dongzuo = "";
	public String wuzhe = "";
	public String tag = "";
	public String yuanchuang = "0";

	/**
	 * Page numbers start at 1. The scroll listener raises the page before each fetch, and this
	 * class never resets it.
	 */
	public int page = 1;
	/**
	 * 每页加载数量
	 */
	public int pagesize = 18;

	private NoScrollListView headCateList;
	private ListView lv_content;
	@Override
	public void initView() {
		setContentView(R.layout.activity_allvk);

		httpUtils = new HttpUtils();
		// Null when the Intent has no "sid" extra. It is passed to the header adapter and decides
		// whether initCategory loads the list by itself.
		sid = this.getIntent().getStringExtra("sid");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		//头部栏目类型
		View headview=View.inflate(ctx, R.layout.alldata_catetopview, null);
		headCateList=(NoScrollListView) headview.findViewById(R.id.lv_catelist);


		lv_content=(ListView) findViewById(R.id.lv_content);
		// Because a header is added, getAdapter() returns a wrapper whose count includes the
		// header row.
		lv_content.addHeaderView(headview);
		lv_content.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				//判断lv_content是否到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The count includes the header. With the header and 9 rows the count is 10,
					// so the list only loads more once index 9 is visible and scrolling has
					// stopped.
					if (lv_content.getLastVisiblePosition() == (lv_content.getAdapter().getCount() - 1))
					{
						// The page goes up before the request is sent. A failed request does not
						// undo it, so the next load asks for the page after.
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

	/**
	 * 获取类型列表
	 */
	private void getCategoryList()
	{
		// Both callbacks post CLOSE_DIALOG, so the dialog closes whether the request succeeds or
		// fails.
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		RequestParams params=new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());

		httpUtils.send(HttpRequest.HttpMethod.POST, String.format(NetConstant.ALLDATA_URL, "vku","video","getsort"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				try {
					if (protocol == null) {
						protocol = new AllProProtocol();
					}
					categoryList = protocol.getCateList(responseInfo.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If parsing failed or returned no categories, nothing is shown and no videos are
				// requested.
				if(categoryList==null||categoryList.size()==0)
				{
					return;
				}
				initCategory();
			}
		});

	}


	/**
	 * 类型栏目
	 */
	protected void initCategory()
	{
		headCateList.setAdapter(new VkCategoryListAdapter(this,categoryList,sid));

		// Clears the content rows until video data arrives; the header view stays in place.
		lv_content.setAdapter(null);
		//根据sortid 确定更新列表位置
		if(TextUtils.isEmpty(sid))
		{		//默认查询第一页的所有数据
			getAllData();
		}
	}


	public void getAllData()
	{
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);

		String requestUrl = String.format(NetConstant.ALLDATA_URL,"vku","video","list");
		RequestParams params=new RequestParams();
		//同步分类
		params.addBodyParameter("keys",Des.encrypt("orderby,author,sortid,fengge,daoju,zuhe,dongzuo,wuzhe,tag,yuanchuang,page,pagesize"));

		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("orderby", Des.encrypt(order));

		params.addBodyParameter("author", Des.encrypt(""));
		params.addBodyParameter("sortid", Des.encrypt(sort));
		params.addBodyParameter("fengge", Des.encrypt(fengge));
		params.addBodyParameter("daoju", Des.encrypt(daoju));
		params.addBodyParameter("zuhe", Des.encrypt(zuhe));
		params.addBodyParameter("dongzuo", Des.encrypt(dongzuo));
		params.addBodyParameter("wuzhe", Des.encrypt(wuzhe));
		params.addBodyParameter("tag", Des.encrypt(tag));
		params.addBodyParameter("yuanchuang", Des.encrypt(yuanchuang));


		// Numbers are turned into text before encryption, so page 2 is sent as the encrypted form
		// of "2".
		params.addBodyParameter("page", Des.encrypt(page+""));
		params.addBodyParameter("pagesize", Des.encrypt(pagesize+""));

		httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				JSONObject dataObj;
				try {
					dataObj = new JSONObject(responseInfo.result);
					// The first response creates the list and later pages are appended. On a
					// JSONException vkData is left as it was, but initVkGrid still runs.
					if(vkData==null)
					{
						vkData = protocol.getVkData2(dataObj.getJSONArray("data"));
					}else
					{
						vkData.addAll(protocol.getVkData2(dataObj.getJSONArray("data")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initVkGrid();
			}
		});
	}


	AllVkListViewAdapter<Video> videoAdapter;
	/**
	 * 视频列表
	 */
	protected void initVkGrid()
	{	
		// The adapter is built and attached once. Later calls only swap in the same list and
		// refresh it.
		if(videoAdapter==null)
		{
			videoAdapter = new AllVkListViewAdapter<Video>(ctx, vkData, R.layout.listitem_allvk) {
				@Override
				public void setText(ViewHolder vh, final Video video, int position) {
					vh.title1.setText(video.wuzhetag);
					vh.dancer1.setText(video.title);
					MyBitmapUtils.display(vh.iv1, video.pic);
					vh.id1=video.id;
					vh.rootView1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AllVKActivity.this.ctx.startActivity(new Intent(AllVKActivity.this.ctx, VKDetailActivity.class).putExtra("id",video.id));
						}
					});
					// Row views are reused, so the second cell's visibility has to be set again on
					// every bind.
					if(!TextUtils.isEmpty(video.wuzhetag2)){
						vh.rootView2.setVisibility(View.VISIBLE);
						vh.title2.setText(video.wuzhetag2);
						vh.dancer2.setText(video.title2);
						MyBitmapUtils.display(vh.iv2, video.pic2);
						vh.id2=video.id2;
						vh.rootView2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								AllVKActivity.this.ctx.startActivity(new Intent(AllVKActivity.this.ctx, VKDetailActivity.class).putExtra("id",video.id2));
							}
						});
					}
					else{
						// INVISIBLE keeps the second cell's space in the row, unlike GONE.
						vh.rootView2.setVisibility(View.INVISIBLE);
					}
				}
			};
			lv_content.setAdapter(videoAdapter);
		}else {
			videoAdapter.setData(vkData);
			videoAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			startNewActivity(SearchActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so that this exit animation is used.
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}

}
