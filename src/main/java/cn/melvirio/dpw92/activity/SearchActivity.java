/*
 * Runs a keyword search over one of several content libraries and shows the results in a grid or,
 * for songs, in a list. The launch type picks a module/mod pair. search() posts the trimmed text
 * with page and pagesize to a URL built from that pair, and the response is parsed into the list
 * that matches mod. Each list is null until its first page arrives and then grows as later pages
 * are appended, while its adapter is built once and afterwards only refreshed. A new search goes
 * through resetAllList() so that page returns to 1 and lists and adapters start over, and reaching
 * the end of a scrolled view asks for the next page.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.BaseGridAdapter;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.bean.Teacher;
import cn.melvirio.dpw92.bean.Video;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.NoneWin;
import cn.melvirio.dpw92.dialog.PopWinCategory;
import cn.melvirio.dpw92.protocol.AllProProtocol;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements OnClickListener{

	private EditText et_search;
	private GridView grid_content;
	private HttpUtils httpUtils;
	private NoneWin win;
	public TextView tv_selectcategory;
	private ListView lv_songslist;
	private PopWinCategory pop;
	private int type = 0;//1视频库，2mv库，3专辑库，4歌曲库，5机构库，6导师库，7课程库
	
	/**
	 * module and mod fill the first two slots of NetConstant.ALLDATA_URL. mod also chooses which
	 * parse branch and which adapter a response goes to. The defaults match type 1.
	 */
	public String module = "vku";
	public String mod = "video";
	public String srchtxt = "";
	/**
	 * page starts at 1. Scrolling to the end adds one, a failed request takes one back, and
	 * resetAllList() sets it to 1 again. pagesize asks for 18 items per request.
	 */
	public int page = 1;
	public int pagesize = 18;
	/**
	 * Each list stays null until the first response since the last reset, which assigns it; later
	 * pages are appended. Album and MV results share albumData.
	 */
	private List<Album> albumData;
	private List<Video> vkData;
	private List<Music> musicData;
	private List<Teacher> teacherData;
	
	@Override
	public void initView() {
		// Falls back to the video library when the launching intent carries no type.
		type = getIntent().getIntExtra("type", 1);
		setContentView(R.layout.activity_search);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		tv_selectcategory = (TextView) findViewById(R.id.tv_selectcategory);
		tv_selectcategory.setOnClickListener(this);
		
		TextView tv_startsearch = (TextView) findViewById(R.id.tv_startsearch);
		tv_startsearch.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		grid_content = (GridView) findViewById(R.id.grid_content);
		lv_songslist = (ListView) findViewById(R.id.lv_songslist);
		httpUtils = new HttpUtils();
		// Each view gets its own ScrollListener, so whichever one is visible can trigger the next
		// page.
		grid_content.setOnScrollListener(new ScrollListener());
		lv_songslist.setOnScrollListener(new ScrollListener());
		// 设置键盘上的搜索按钮
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the keyboard's search action and a hardware Enter key; returning
				// true marks the event as handled.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String searchContent = v.getText().toString().trim();
					if (TextUtils.isEmpty(searchContent))
						searchContent = "";
					srchtxt = searchContent;
					// The reset comes before search() so the new text starts at page 1 with fresh
					// lists instead of being appended to the old results.
					resetAllList();
					search();
					return true;
				}
				return false;
			}
		});
		win = new NoneWin(ctx);
	}
	
	@Override
	public void initData() {
		// The type the screen opens with picks the library; with no text yet nothing is sent.
		getSearch();
	}

	private void getSearch() {
		// Maps the launch type to a module/mod pair. An unknown type leaves the current values,
		// which are the video defaults at startup.
		switch (type) {
		case 1:
			module = "vku";
			mod = "video";
			break;
		case 2:
			module = "mku";
			mod = "mv";
			break;
		case 3:
			module = "mku";
			mod = "album";
			break;
		case 4:
			module = "mku";
			mod = "music";
			break;
		case 5:
			module = "px";
			mod = "jigou";
			break;
		case 6:
			module = "px";
			mod = "daoshi";
			break;
		case 7:
			module = "px";
			mod = "kecheng";
			break;

		default:
			break;
		}
		search();
	}
	
	public void resetAllList(){
		// Clearing the adapters along with the data makes the next response build a new adapter
		// bound to the fresh list and set it on the view.
		albumData = null;
		vkData = null;
		musicData = null;
		teacherData = null;
		
		videoAdapter = null;
		teacherAdapter = null;
		mvAdapter = null;
		albumAdapter = null;
		musicAdapter = null;
		page = 1;
	}
	public void search() {
		// The text is read from the box on every call, so paging requests use whatever the box
		// holds at that moment; an empty box sends nothing and shows no dialog.
		srchtxt = et_search.getText().toString().trim();
		if(!TextUtils.isEmpty(srchtxt)){
			loadingHandler.sendEmptyMessage(SHOW_DIALOG);
			RequestParams params = new RequestParams();
			// keys names the three fields that follow. Each value, like this list, goes through
			// Des.encrypt, while token is added without it.
			params.addBodyParameter("keys", Des.encrypt("srchtxt,page,pagesize"));
			params.addBodyParameter("token", MyUtils.getToken());
			params.addBodyParameter("srchtxt", Des.encrypt(srchtxt));
			params.addBodyParameter("page", Des.encrypt(page+""));
			params.addBodyParameter("pagesize", Des.encrypt(pagesize+""));
			
			// For example, type 4 gives module "mku" and mod "music", so the format is filled with
			// mku, music and search.
			String url = String.format(NetConstant.ALLDATA_URL, module,mod,"search");
			httpUtils.send(HttpMethod.POST,url , params, new RequestCallBack<String>() {
				// A new callback is made for each request, so this parser is built at most once
				// per response.
				private AllProProtocol protocol;
	
				@Override
				public void onFailure(HttpException error, String msg) {
					// The page that failed is asked for again at the next scroll to the end.
					page--;
					loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					System.out.println(result);
					// The loading dialog closes before parsing, so a JSON error still leaves it
					// closed; that error is only printed and the screen shows nothing new.
					loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
					try {
						JSONObject dataObj = new JSONObject(result);
						if (protocol == null)
							protocol = new AllProProtocol();
						protocolJson(dataObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				private void protocolJson(JSONObject dataObj) throws JSONException {
					// The first page after a reset assigns the parsed list and later pages append
					// to it. Only an empty first page leaves the list empty and shows the notice
					// anchored to the search box.
					if("album".equals(mod)){
						if(albumData == null) albumData = protocol.getAlbumData(dataObj.getJSONArray("data"));
						else albumData.addAll(protocol.getAlbumData(dataObj.getJSONArray("data")));
						if(albumData == null || albumData.size() == 0){
							win.show(et_search, "搜索结果为空。");
						}
						initAlbumGrid();
					}else if("music".equals(mod)){
						if(musicData == null) musicData = protocol.getMusicData(dataObj.getJSONArray("data"));
						else musicData.addAll(protocol.getMusicData(dataObj.getJSONArray("data")));
						if(musicData == null || musicData.size() == 0){
							win.show(et_search, "搜索结果为空。");
						}
						initMusicList();
					}else if("mv".equals(mod)){
						// MV results reuse the album list and the album parser but are shown in
						// the MV grid.
						if(albumData == null) albumData = protocol.getAlbumData(dataObj.getJSONArray("data"));
						else albumData.addAll(protocol.getAlbumData(dataObj.getJSONArray("data")));
						if(albumData == null || albumData.size() == 0){
							win.show(et_search, "搜索结果为空。");
						}
						initMVGrid();
					}else if("video".equals(mod)){
						if(vkData == null) vkData = protocol.getVkData(dataObj.getJSONArray("data"));
						else vkData.addAll(protocol.getVkData(dataObj.getJSONArray("data")));
						if(vkData == null || vkData.size() == 0){
							win.show(et_search, "搜索结果为空。");
						}
						initVkGrid();
					}else{
						// Every other mod, such as jigou, daoshi and kecheng from types 5 to 7, is
						// parsed as teacher data.
						if(teacherData == null) teacherData = protocol.getTeacherData2(dataObj.getJSONArray("data"));
						else teacherData.addAll(protocol.getTeacherData2(dataObj.getJSONArray("data")));
						if(teacherData == null || teacherData.size() == 0){
							win.show(et_search, "搜索结果为空。");
						}
						initTeacherGrid();
					}

				}
			});
		}
	}

	private BaseGridAdapter<Teacher> teacherAdapter;
	/**
	 * Builds and binds the adapter on the first call after a reset; later calls hand it the grown
	 * list and refresh it. The other init methods follow the same pattern.
	 */
	protected void initTeacherGrid() {
		grid_content.setVisibility(View.VISIBLE);
		lv_songslist.setVisibility(View.GONE);
		grid_content.setNumColumns(2);
		if(teacherAdapter == null){
			teacherAdapter = new BaseGridAdapter<Teacher>(ctx, teacherData, R.layout.grid_item_train) {
				
				@Override
				public void setText(ViewHolder vh, final Teacher t, int position) {
					MyBitmapUtils.display(vh.iv, t.pic);
					vh.dancer.setText(t.yiname);
					vh.title.setText(t.title);
					// With mod "daoshi" the dancer line is shown and the title is kept to one
					// line. Other mods hide the dancer line and allow two title lines.
					if("daoshi".equals(mod)){
						vh.title.setLines(1);
						vh.title.setMaxLines(1);
						vh.dancer.setVisibility(View.VISIBLE);
					}else{
						vh.title.setLines(2);
						vh.title.setMaxLines(2);
						vh.dancer.setVisibility(View.GONE);
					}
					
					vh.rootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// mod is passed next to the id as the "type" extra.
							ctx.startActivity(new Intent(ctx, TeachingDetailActivity.class).putExtra("id", t.id).putExtra("type", mod));
						}
					});
				}
			};
			grid_content.setAdapter(teacherAdapter);
		}else{
			teacherAdapter.setData(teacherData);
			teacherAdapter.notifyDataSetChanged();
		}
	}
	
	private ListBaseAdapter<Music> musicAdapter;
	protected void initMusicList() {
		// Songs are the only results shown in the list instead of the grid, so the grid is hidden
		// here.
		grid_content.setVisibility(View.GONE);
		lv_songslist.setVisibility(View.VISIBLE);
		if(musicAdapter == null){
			musicAdapter = new ListBaseAdapter<Music>(ctx, musicData) {
				
				@Override
				public void setData(List<Music> datas) {
					super.setData(datas);
				}

				@Override
				public View getItemView() {
					return View.inflate(ctx, R.layout.item_list, null);
				}

				@Override
				public void initItemView(ViewHolder vh, View convertView) {
					vh.content = (TextView) convertView.findViewById(R.id.tv_song);
					vh.status2 = (TextView) convertView.findViewById(R.id.tv_wm);
					vh.status = (TextView) convertView.findViewById(R.id.tv_mv);
				}

				@Override
				public void initItemData(ViewHolder vh, final int position) {
					final Music music = datas.get(position);
					vh.content.setText(music.title);
					vh.content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The row's title opens the song screen for the item at this row's
							// position.
							ctx.startActivity(new Intent(ctx, SingleSongActivity.class).putExtra("id", datas.get(position).id));
						}
					});
					// An empty or "0" vid means the song has no video. The label is then greyed
					// out and loses the click handler that a reused row may hold. The mid check
					// below does the same for the MV label.
					if(!TextUtils.isEmpty(music.vid) && !"0".equals(music.vid)){
						vh.status2.setTextColor(Color.rgb(0x51, 0x51, 0x51));
						vh.status2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ctx.startActivity(new Intent(ctx, VKDetailActivity.class).putExtra("id", music.vid));
							}
						});
					}else{
						vh.status2.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
						vh.status2.setOnClickListener(null);
					}
					if(!TextUtils.isEmpty(music.mid)  && !"0".equals(music.mid)){
						vh.status.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ctx.startActivity(new Intent(ctx, MVDetailActivity.class).putExtra("id", music.mid));
							}
						});
						vh.status.setTextColor(Color.rgb(0x51, 0x51, 0x51));
					}else{
						vh.status.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
						vh.status.setOnClickListener(null);
					}
				}
			};
			lv_songslist.setAdapter(musicAdapter);
		}else{
			musicAdapter.setData(musicData);
			musicAdapter.notifyDataSetChanged();
		}
	}


	private BaseGridAdapter<Album> mvAdapter;
	protected void initMVGrid() {
		grid_content.setVisibility(View.VISIBLE);
		lv_songslist.setVisibility(View.GONE);
		grid_content.setNumColumns(2);
		if(mvAdapter == null){
			mvAdapter = new BaseGridAdapter<Album>(ctx, albumData, R.layout.grid_item_vk) {
				
				@Override
				public void setText(ViewHolder vh, final Album t, int position) {
					// MV cells put the artist name in the title view and the item title in the
					// dancer view.
					vh.title.setText(t.artistname);
					vh.dancer.setText(t.title);
					MyBitmapUtils.display(vh.iv, t.pic);
					vh.rootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ctx.startActivity(new Intent(ctx, MVDetailActivity.class).putExtra("id", t.id));
						}
					});
				}
			};
			grid_content.setAdapter(mvAdapter);
		}else{
			mvAdapter.setData(albumData);
			mvAdapter.notifyDataSetChanged();
		}

	}
	
	private BaseGridAdapter<Video> videoAdapter;
	protected void initVkGrid() {
		grid_content.setVisibility(View.VISIBLE);
		lv_songslist.setVisibility(View.GONE);
		grid_content.setNumColumns(2);
		if(videoAdapter == null){
			videoAdapter = new BaseGridAdapter<Video>(ctx, vkData, R.layout.grid_item_vk) {
				
				@Override
				public void setText(ViewHolder vh, final Video t, int position) {
					// Video cells show wuzhetag in the title view and the item title in the dancer
					// view.
					vh.title.setText(t.wuzhetag);
					vh.dancer.setText(t.title);
					MyBitmapUtils.display(vh.iv, t.pic);
					vh.id = t.id;
					vh.rootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ctx.startActivity(new Intent(ctx, VKDetailActivity.class).putExtra("id", t.id));
						}
					});
				}
			};
			grid_content.setAdapter(videoAdapter);
		}else{
			videoAdapter.setData(vkData);
			videoAdapter.notifyDataSetChanged();
		}

	}
	
	BaseGridAdapter<Album> albumAdapter;
	protected void initAlbumGrid() {
		grid_content.setVisibility(View.VISIBLE);
		lv_songslist.setVisibility(View.GONE);
		// Albums use three columns and their own cell layout, while the other grids use two
		// columns.
		grid_content.setNumColumns(3);
		if(albumAdapter == null){
			albumAdapter = new BaseGridAdapter<Album>(ctx, albumData, R.layout.grid_item_train2) {
				
				@Override
				public void setText(ViewHolder vh, final Album t, int position) {
					MyBitmapUtils.display(vh.iv, t.pic);
					vh.dancer.setText(t.artistname);
					vh.title.setText(t.title);
					vh.id = t.id;
					vh.rootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(ctx, AlbumDetailActivity.class).putExtra("id", t.id));
						}
					});
				}
			};
			grid_content.setAdapter(albumAdapter);
		}else{
			albumAdapter.setData(albumData);
			albumAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_selectcategory:
			// The category popup is created once and reused on later taps.
			if(pop == null) pop = new PopWinCategory(this);
			pop.show(v);
			break;
		case R.id.tv_startsearch:
			// After resetAllList() the results restart from the first page of whatever text the
			// box currently holds.
			resetAllList();
			page = 1;
			search();
			break;

		default:
			break;
		}
	}
	
	class ScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires once scrolling stops with the last item in view. For example, after a first
			// page of 18 items the last visible position is 17, which equals the count minus one,
			// so page becomes 2 and the next 18 items are requested and appended.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
				//表示滚动到最后一行
				page++;
				search();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}
	}
}
