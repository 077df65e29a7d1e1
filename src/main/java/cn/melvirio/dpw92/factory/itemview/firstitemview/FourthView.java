/*
 * Learning tab that fills a pull-to-refresh list from PX_URL. getData or a pull from the top runs
 * requestNet, which posts the token on a worker thread and reduces the reply to the text of its
 * "data" object. initView then parses that text with LearningDataProtocol, still on the worker
 * thread. On success it posts to the UI thread to end the pull animation and set a new
 * FourthViewAdapter.
 */
package cn.melvirio.dpw92.factory.itemview.firstitemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.rootviewadapter.FourthViewAdapter;
import cn.melvirio.dpw92.bean.LearningDataBean;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.protocol.LearningDataProtocol;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FourthView extends RootView{
	
	private PullToRefreshListView listView;
	private LearningDataBean learningBean;
	public FourthView(Context ctx) {
		super(ctx);
	}
	
	@Override
	public View creatView() {
		View view = View.inflate(ctx, R.layout.listview, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_content);
		// Only a pull from the top starts a refresh. That path also shows the dialog, which
		// getData does not.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				showDialog();
				requestNet();
			}
		});
		return view;
	}

	@Override
	public void getData() {
		requestNet();
	}
	public void requestNet() {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				NameValuePair tokenP= new BasicNameValuePair("token", token);
				String result = HttpClientUtil.sendPostRequest(ctx,
						NetConstant.PX_URL,tokenP);
				// A null reply closes the dialog and ends the pull animation without touching the
				// list.
				if(result==null){
					MyUtils.showToast(ctx, "联网失败。");
					dismissDialog();
					ThreadUtils.runUIThread(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				}else{
					System.out.println(NetConstant.PX_URL);
					try {
						// The result is narrowed to the text of the "data" object, and initView
						// parses that text; without one it gets "" and fails as an empty answer does.
						result = new JSONObject(result).getJSONObject("data").toString();
					} catch (JSONException e) {
						e.printStackTrace();
						result = "";
					}
					initView(result);
				}
			}
		});
	}
	protected void initView(String result) {
		dismissDialog();
		// "[]" is treated as a failure just like empty text, so both show the network message and
		// end the pull animation.
		if(TextUtils.isEmpty(result)||"[]".equals(result)){
			MyUtils.showToast(ctx, "网络连接失败，请检查网络。");
			ThreadUtils.runUIThread(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
			return;
		}else{
			LearningDataProtocol protocol = new LearningDataProtocol();
			try {
				// On a parse error learningBean keeps its earlier value, so a list from a previous
				// load is rebuilt from it.
				learningBean = protocol.getLearningData(new JSONObject(result));
			} catch (JSONException e) {
				e.printStackTrace();
				dismissDialog();
			}
			if(learningBean!=null){
				ThreadUtils.runUIThread(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
						createList();		
					}
				});
			}
		}
	}
	private void createList(){
			// A new adapter replaces the old one on each successful load.
			FourthViewAdapter adapter = new FourthViewAdapter(ctx,learningBean);
			listView.setAdapter(adapter);
	}
}
