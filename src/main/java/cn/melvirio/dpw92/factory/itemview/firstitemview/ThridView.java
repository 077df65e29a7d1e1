/*
 * Loads album data for a pull-to-refresh list. A pull or a call to getData posts the token on a
 * worker thread, and the reply is parsed into albumBean and shown through ThirdViewAdapter on the
 * UI thread. creatView must run before any request, since initView uses the listView it sets.
 */
package cn.melvirio.dpw92.factory.itemview.firstitemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.rootviewadapter.ThirdViewAdapter;
import cn.melvirio.dpw92.bean.AlbumDataBean;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.protocol.AlbumDataProtocol;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ThridView extends RootView {
	private PullToRefreshListView listView;
	private AlbumDataBean albumBean;

	public ThridView(Context ctx) {
		super(ctx);
	}

	@Override
	public View creatView() {
		View view = View.inflate(ctx, R.layout.listview, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_content);
		// Only pulling down from the top starts a refresh; the list has no load-more at the
		// bottom.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull shows the loading dialog, while getData requests without one; initView
				// dismisses it in either case.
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
				NameValuePair tokenP = new BasicNameValuePair("token",
						token);
				String result = HttpClientUtil.sendPostRequest(ctx,
						NetConstant.ALBUMDATA_URL, tokenP);
				// initView runs on this worker thread, so it posts every list change to the UI
				// thread itself.
				initView(result);
			}
		});
	}

	protected void initView(String result) {
		dismissDialog();
		if (TextUtils.isEmpty(result)) {
			MyUtils.showToast(ctx, "网络连接失败，请检查网络。");
			// The pull indicator is reset even when the request fails; otherwise the list would
			// stay in its refreshing state.
			ThreadUtils.runUIThread(new Runnable() {

				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});

		} else {
			AlbumDataProtocol protocol = new AlbumDataProtocol();
			try {
				// The response must hold a "data" object; if it is missing or the text is not
				// JSON, no list is built and it fails as an empty answer does.
				albumBean = protocol
						.getAlbumData(new JSONObject(result)
								.getJSONObject("data"));
			} catch (JSONException e) {
				e.printStackTrace();
				// Calling itself with null reuses the empty-answer branch, which shows the toast
				// and ends the refresh.
				initView(null);
				return;
			}
			if (albumBean == null)
				return;
			ThreadUtils.runUIThread(new Runnable() {

				@Override
				public void run() {
					listView.onRefreshComplete();
					createList();
				}
			});
		}
	}

	private void createList() {
		ThirdViewAdapter adapter = new ThirdViewAdapter(ctx, albumBean);
		listView.setAdapter(adapter);
	}
}
