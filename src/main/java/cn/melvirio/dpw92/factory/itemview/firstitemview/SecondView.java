/*
 * Tab that fills a pull-to-refresh list from VKUDATA_URL. getData or a pull from the top runs
 * requestNet, which posts the token on a worker thread and passes the raw reply to initView on
 * that same thread. initView parses the "data" object with VkuDataProtocol. On success it posts to
 * the UI thread to end the pull animation and set a new SecondViewAdapter.
 */
package cn.melvirio.dpw92.factory.itemview.firstitemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.rootviewadapter.SecondViewAdapter;
import cn.melvirio.dpw92.bean.VkDataBean;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.protocol.VkuDataProtocol;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondView extends RootView{

	private PullToRefreshListView listView;
	private VkDataBean vkBean;
	public SecondView(Context ctx) {
		super(ctx);
	}

	@Override
	public View creatView() {
		View view = View.inflate(ctx, R.layout.listview, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_content);
		// Only a pull from the top of the list calls requestNet, and that path shows the dialog
		// first.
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
				NameValuePair tokenP = new BasicNameValuePair("token", token);
				String result = HttpClientUtil.sendPostRequest(ctx,
						NetConstant.VKUDATA_URL, tokenP);
				// The reply goes to initView unchecked, null included; initView decides what
				// counts as a failure.
				initView(result);
			}
		});
	}
	
	protected void initView(String result) {
		// Closing first removes the dialog on every path, including the call with null made after
		// a parse error.
		dismissDialog();
		if(TextUtils.isEmpty(result)){
			MyUtils.showToast(ctx, "网络连接失败，请检查网络。");
			ThreadUtils.runUIThread(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
			return;
		}else{
			VkuDataProtocol protocol = new VkuDataProtocol();
			try {
				// The response must hold a "data" object. A parse error fails as an empty answer
				// does and leaves the list as it is.
				vkBean = protocol.getVkuData(new JSONObject(result).getJSONObject("data"));
			} catch (JSONException e) {
				e.printStackTrace();
				initView(null);
				return;
			}
			if(vkBean!=null){
				ThreadUtils.runUIThread(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
						dismissDialog();
						createList();		
					}
				});
			}
		}
	}
	private void createList(){
		// A new adapter is built from the latest vkBean each time, replacing the old one.
		SecondViewAdapter adapter = new SecondViewAdapter(ctx, vkBean);
		listView.setAdapter(adapter);
	}
}
