/*
 * Loads the user's notices page by page from NOTICE_URL and lists them. Tapping a notice opens its
 * text and marks it read. initView shows the loading dialog, initData calls getMessage, and
 * NoticeResult parses the reply and merges it into noticeList. initListData then builds or
 * refreshes the adapter. Scrolling to the bottom asks for the next page. A successful read mark
 * sets index back to 1 and clears noticeList, so the next reply replaces the list. noticeList and
 * index are shared by all these callbacks.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.listviewadapter.NoticeListAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Notice;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpUtils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.NetResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNotifyActivity extends BaseActivity {
	private ListView lv_msgnotify;
	class NoticeResult implements NetResult{

		@Override
		public void onSuccess(String result) {
			// Both success and failure send CLOSE_DIALOG, pairing the SHOW_DIALOG sent in initView.
			loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
			// A null noticeList, on the first page or after a reset, takes the parsed list as is.
			// Otherwise the parsed rows are appended. A null parse result leaves the list
			// unchanged.
			List<Notice> notices = getNoticeList(result);
			if (noticeList==null) {
				noticeList = notices;
			}else if(notices!=null){
				noticeList.addAll(notices);
			}
			// With no notices, initListData is skipped and the list view keeps its current state.
			if (noticeList != null && noticeList.size() != 0) {		
				initListData();
			}
		}

		@Override
		public void onFault() {
			loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
		}
		
	}
	
	private NoticeListAdapter adapter;
	private List<Notice> noticeList;
	/**
	 * index is the 1-based page number sent as "page", and size is the page size, 20 rows.
	 */
	int index = 1;
	int size = 20;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_msgnotify_setting);
		
		lv_msgnotify = (ListView)findViewById(R.id.lv_msgnotify);
		
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		setBack(iv_back);
		
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		

		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	public void getMessage(){

		// Each value is passed through Des.encrypt; "keys" names the other parameters in order.
		// The token pair from MyUtils is added last.
		NameValuePair keys = new BasicNameValuePair("keys", Des.encrypt("uid,page,pagesize"));
		NameValuePair uid = new BasicNameValuePair("uid",Des.encrypt(BaseApplication.userID));
		NameValuePair page = new BasicNameValuePair("page",Des.encrypt(index+""));
		NameValuePair pagesize = new BasicNameValuePair("pagesize",Des.encrypt(size+""));
		HttpUtils.sendPostRequest(ctx, NetConstant.NOTICE_URL, new NoticeResult(), keys, uid, page, pagesize, MyUtils.getTokenPair());

	}

	@Override
	public void initData() {
		getMessage();
	}

	private void initListData() {
		// The adapter and both listeners are set up only once. Later calls hand the current
		// noticeList to the adapter and redraw it.
		if (adapter == null) {
			adapter = new NoticeListAdapter(ctx, noticeList);
			lv_msgnotify.setAdapter(adapter);
			lv_msgnotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//跳转到通知内容
					// Reads the shared field, so the position indexes whatever list is current.
					Notice notice = noticeList.get(position);
					startNewActivity(new Intent(ctx, MessageDetailActivity.class).putExtra("content", notice.note));
					sendReaded(notice.id);
				}
			});
			lv_msgnotify.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Fires when the last visible row is the adapter's last row and scrolling has
					// stopped. For example, with 20 rows and position 19 visible, index becomes 2
					// and page 2 is fetched.
					if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						index++;
						getMessage();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
		} else {
			adapter.setData(noticeList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks one notice read. On success the list is loaded again from the first page.
	 */
	protected void sendReaded(String id) {
		NameValuePair keys = new BasicNameValuePair("keys", Des.encrypt("uid,ids"));
		NameValuePair uid = new BasicNameValuePair("uid", Des.encrypt(BaseApplication.userID));
		NameValuePair ids = new BasicNameValuePair("ids", Des.encrypt(id));
		HttpUtils.sendPostRequest(ctx, NetConstant.ISREAD_URL, new NetResult() {
			
			@Override
			public void onSuccess(String result) {
				// Setting index to 1 and clearing noticeList makes the refetch load page 1 and
				// replace the list rather than append to it.
				index = 1;
				noticeList = null;
				getMessage();
			}
			
			@Override
			public void onFault() {
				
			}
		}, keys,uid,ids,MyUtils.getTokenPair());
	}

	/**
	 * Returns null unless "status" is "1", and otherwise one Notice per entry in "data" with five
	 * string fields. If an entry lacks a key, the JSONException is caught and the entries before
	 * it are still returned. For example, if the third lacks "note", two come back. The local list
	 * shadows the field of the same name.
	 */
	public List<Notice> getNoticeList(String result){
		List<Notice> noticeList = null;
		System.out.println(result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			if("1".equals(jsonObject.getString("status"))){
				noticeList = new ArrayList<Notice>();
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for(int i = 0;i < jsonArray.length();i++){
					JSONObject dataObj = jsonArray.getJSONObject(i);					
					Notice notice = new Notice();
					notice.author = dataObj.getString("author");
					notice.note = dataObj.getString("note");
					notice.id = dataObj.getString("id");
					notice.isnew = dataObj.getString("new");
					notice.addtime = dataObj.getString("addtime");
					
					noticeList.add(notice);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return noticeList;
	}
	
	/**
	 * Finishes the activity and plays the station and pre_out animations for the transition.
	 */
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}
	
}
