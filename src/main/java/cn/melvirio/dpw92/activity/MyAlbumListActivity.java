/*
 * Shows the user's albums in a grid that loads from a server one page at a time. Albums can be
 * marked as selected, and the ids of the selected ones are sent for removal. onResume and the
 * refresh button reset to page 1 and call getAlbumList, which replaces the shared albums list and
 * rebuilds the adapter through createGridList. Scrolling to the last cell calls getMore, which
 * appends to that same list and only notifies the adapter. Selection lives in each Album's isClick
 * flag (0 or 1), which the item click listener, check-all and delete all read or write.
 */
package cn.melvirio.dpw92.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.BaseGridAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.protocol.MyAlbumProtocol;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;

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
 * @TODO 我的专辑列表
 */
public class MyAlbumListActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_checkall;
	private GridView grid_albums;
	private BaseGridAdapter<Album> albumAdapter;
	List<Album> albums;
	/**
	 * Page number starting at 1; set back to 1 before every full reload and incremented before
	 * each getMore request.
	 */
	int page = 1;
	/**
	 * Number of albums asked for per request, sent with both the first page and every later page.
	 */
	int pagesize = 18;
	/**
	 * Check-all state, flipped on each tap of tv_checkall; reloading the list does not reset it.
	 */
	boolean isAll=false;

	@Override
	public void initView() {
		setContentView(R.layout.activity_myalbumlist);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_checkall = (TextView) findViewById(R.id.tv_checkall);
		TextView tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
		TextView tv_create = (TextView) findViewById(R.id.tv_create);
		setBack(iv_back);
		tv_checkall.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		tv_create.setOnClickListener(this);
		
		grid_albums = (GridView) findViewById(R.id.grid_albums);
		grid_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the tapped album between 0 and 1; setText shows rl_selected for any value
				// other than 0, so notifyDataSetChanged redraws the overlay.
				if(albums.get(position).isClick==0){
					albums.get(position).isClick=1;
				}else{
					albums.get(position).isClick=0;
				}
				albumAdapter.notifyDataSetChanged();
			}
		});
		
		// 滑动监听--加载更多
		grid_albums.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 滑动状态改变时调用
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last adapter position visible. For
				// example, with 18 albums loaded, position 17 visible at rest requests page 2.
				// page is raised before the request, so getMore sends the new number.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == albumAdapter
								.getCount() - 1) {
					page++;
					getMore();
				}
			}

			/**
			 * 滚动时调用 firstVisibleItem：当前能看见的第一个列表项ID（从0开始）
			 * visibleItemCount：当前能看见的列表项个数（小半个也算） totalItemCount：列表项共数
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the list and page means coming back to this screen, for example from
		// CreateAlbumActivity, always reloads from page 1.
		albums=null;
		page=1;
		getAlbumList();
	}

	/**
	 * @TODO 获取专辑列表
	 */
	private void getAlbumList() {
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		// Prints the encrypted forms of the same values sent in the request below.
		System.out.println("keys::" + Des.encrypt("uid,page,pagesize"));
		System.out.println("page::" + Des.encrypt(page + ""));
		System.out.println("pagesize::" + Des.encrypt(pagesize + ""));
		System.out.println("uid::" + Des.encrypt(BaseApplication.userID));
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("keys", Des.encrypt("uid,page,pagesize"));
		params.addBodyParameter("page", Des.encrypt(page + ""));
		params.addBodyParameter("pagesize", Des.encrypt(pagesize + ""));
		// Fills the placeholders of ALLDATA_URL with mku, album and mylist; getMore uses the same
		// endpoint.
		final String url = String.format(NetConstant.ALLDATA_URL, "mku", "album", "mylist");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			private MyAlbumProtocol protocol;

			@Override
			public void onFailure(HttpException error, String message) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				MyUtils.showToast(ctx, "网络连接失败，请检查网络。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				String result = responseInfo.result;
				// Creates the parser lazily, once per callback object.
				if (protocol == null) {
					protocol = new MyAlbumProtocol();
				}
				JSONObject json;
				try {
					json = new JSONObject(result);
					// Replaces albums with the parsed data array; if parsing throws, albums keeps
					// its earlier value, which is null after a reset.
					albums = protocol.getAlbums(json
							.getJSONArray("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both branches rebuild the adapter, so an empty result still resets the grid; the
				// empty case also shows a toast.
				if (albums == null || albums.size() == 0) {
					MyUtils.showToast(ctx, "暂无我的专辑");
					createGridList();
				} else {
					createGridList();
				}
			}
		});

	}

	/**
	 * @TODO 获取更多
	 */
	private void getMore() {
		System.out.println("page:" + page);
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		params.addBodyParameter("keys", Des.encrypt("uid,page,pagesize"));
		params.addBodyParameter("page", Des.encrypt(page + ""));
		params.addBodyParameter("pagesize", Des.encrypt(pagesize + ""));
		final String url = String.format(NetConstant.ALLDATA_URL, "mku", "album", "mylist");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			private MyAlbumProtocol protocol;

			@Override
			public void onFailure(HttpException error, String message) {
				MyUtils.showToast(ctx, "网络连接失败，请检查网络。");
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismiss();
				String result = responseInfo.result;
				if (protocol == null) {
					protocol = new MyAlbumProtocol();
				}
				JSONObject json;
				try {
					json = new JSONObject(result);
					// A status of "1" means albums came back and are appended to the loaded list.
					// Any other status is treated as the end: it shows a toast and returns without
					// touching the grid.
					String status = json.getString("status");
					if ("1".equals(status)) {
						albums.addAll(protocol.getAlbums(json
								.getJSONArray("data")));
					} else {
						MyUtils.showToast(ctx, "已加载全部");
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after an append, and also after a JSONException.
				notifyGridList();
			}
		});
	}

	/**
	 * @des 更新grid界面
	 */
	protected void notifyGridList() {
		// Hands the grown list to the existing adapter instead of rebuilding it, so the grid keeps
		// its scroll position.
		albumAdapter.setData(albums);
		albumAdapter.notifyDataSetChanged();
	}

	protected void createGridList() {
		// Builds a new adapter on every full load, bound to the current albums list; setText fills
		// one cell per album.
		albumAdapter = new BaseGridAdapter<Album>(ctx, albums, R.layout.grid_item_train3) {
			@Override
			public void setText(BaseGridAdapter<Album>.ViewHolder vh, Album t,
					int position) {
				// rl_selected is looked up on every bind, so reused cells show the current album's
				// selection state.
				vh.rl_selected=(RelativeLayout) vh.rootView.findViewById(R.id.rl_selected);
				if(t.isClick==0){
					vh.rl_selected.setVisibility(View.GONE);
				}else{
					vh.rl_selected.setVisibility(View.VISIBLE);
				}
				MyBitmapUtils.display(vh.iv, t.pic);
				vh.dancer.setText(t.artistname);
				vh.title.setText(t.title);
				// Stores the album id on the holder along with the views.
				vh.id=t.id;
			}
		};
		grid_albums.setAdapter(albumAdapter);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_checkall:
			// Nothing can be checked before a load has produced a list.
			if(albums==null){
				break;
			}
			// Sets every album's isClick to match isAll and swaps the icon. setBounds is needed
			// because setCompoundDrawables draws a drawable with exactly the bounds it has.
			isAll=!isAll;
			if(isAll){
				for (int i = 0; i < albums.size(); i++) {
					albums.get(i).isClick=1;
				}
				Drawable checkIcon= getResources().getDrawable(R.drawable.icon_checked);
				checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
				tv_checkall.setCompoundDrawables(checkIcon, null, null, null);
				albumAdapter.notifyDataSetChanged();
			}else{
				for (int i = 0; i < albums.size(); i++) {
					albums.get(i).isClick=0;
				}
				Drawable checkIcon= getResources().getDrawable(R.drawable.icon_nocheck);
				checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
				tv_checkall.setCompoundDrawables(checkIcon, null, null, null);
				albumAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_refresh:
			// Performs the same reset as onResume.
			albums=null;
			page=1;
			getAlbumList();
			break;
		case R.id.tv_delete:
			StringBuffer ids=new StringBuffer();
			// Joins the ids of selected albums with commas, adding a comma only once ids is
			// non-empty. For example, selecting albums 5 and 9 gives "5,9".
			for (int i = 0; albums!=null && i < albums.size(); i++) {
				if(albums.get(i).isClick==1){
					if(ids.toString().length()!=0){
						ids.append(",");
					}
					ids.append(albums.get(i).id);
				}
			}
			System.out.println(ids.toString());
			// With nothing selected, a toast is shown and no request is sent.
			if(ids.length()==0){
				MyUtils.showToast(ctx, "请选择要删除的专辑");
				break;
			}
			deleteAlbums(ids.toString());
			break;
		case R.id.tv_create:
			startNewActivity(CreateAlbumActivity.class);
			break;

		default:
			break;
		}
	}

	private void deleteAlbums(final String ids) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("uid", Des.encrypt(BaseApplication.userID));
		// keys names the fields carried in this request; xids holds the joined id string.
		params.addBodyParameter("keys", Des.encrypt("uid,xids,username"));
		params.addBodyParameter("xids", Des.encrypt(ids));
		// Reads username from sp, falling back to an empty string.
		params.addBodyParameter("username", Des.encrypt(sp.getString("username", "")));
		final String url = String.format(NetConstant.ALLDATA_URL, "mku", "album", "remove");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				MyUtils.showToast(ctx, "删除失败，请检查网络。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println(result+"");
				try {
					JSONObject json=new JSONObject(result);
					// Status "1" reloads from page 1, which replaces albums when the response
					// arrives; the server's msg is shown as a toast in every case.
					if("1".equals(json.getString("status"))){
						page=1;
						getAlbumList();
					}
					MyUtils.showToast(ctx, json.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

}
