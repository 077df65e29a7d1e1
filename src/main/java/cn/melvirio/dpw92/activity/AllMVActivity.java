/*
 * Lists all MVs, albums or single songs, chosen by the "type" intent extra, with a category header
 * above a paged grid or list. initData first posts for the category list, and initCategory fills
 * the header and calls getAllData only when that list parses and is non-empty. getAllData posts
 * the filter fields, each DES-encrypted, then appends the response to albumData or musicData and
 * builds or refreshes the matching adapter. Reaching the end of MyMoreScrollView bumps page and
 * fetches again, while resetAndGetAll restarts accumulation with the current filters.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.BaseGridAdapter;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.adapter.listviewadapter.MvCategoryListAdapter;
import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.bean.Category;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.bean.Video;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.protocol.AllProProtocol;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.widgt.MoreListener;
import cn.melvirio.dpw92.widgt.MyMoreScrollView;
import cn.melvirio.dpw92.widgt.NoScrollGridView;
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
 *         全部MV/专辑/单曲
 */
public class AllMVActivity extends BaseActivity implements View.OnClickListener {

	private NoScrollListView headCateList;
	private ListView lv_content;
	private HttpUtils httpUtils;
	public String type;
	public List<Video> vkData;
	List<Album> albumData;
	List<Category> categoryList;
	List<Music> musicData;

	/**
	 * Filter and paging values are read on every getAllData call and sent as encrypted strings.
	 * They are public and read fresh each time, so a change takes effect on the next request.
	 */
	public String order = "0";
	public String tagid = "";
	public String hasvku = "0";
	public String hasmusic = "0";
	public String hasmv = "0";
	public int page = 1;
	public int pagesize = 18;

	private AllProProtocol protocol;
	private NoScrollGridView gv_content;
	/**
	 * getAllData builds mvAdapter for type "mv" and albumAdapter for "album", and both are backed
	 * by albumData.
	 */
	BaseGridAdapter<Album> mvAdapter;
	BaseGridAdapter<Album> albumAdapter;

	ListBaseAdapter<Music> musicAdapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_almk);
		httpUtils = new HttpUtils();
		// type selects the title, the widget used, the request path and the parsing branch. Any
		// value other than "mv" or "album", including null, gets the single-song title and the
		// plain ListView.
		type = getIntent().getStringExtra("type");
		TextView tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		headCateList = (NoScrollListView) findViewById(R.id.lv_catelist);
		gv_content = (NoScrollGridView) findViewById(R.id.gv_content);
		lv_content = (ListView) findViewById(R.id.lv_content);

		if ("mv".equals(type)) {
			tv_titlename.setText("全部MV");
		} else if ("album".equals(type)) {
			tv_titlename.setText("全部专辑");
			// Albums use three columns; MV keeps whatever column count the layout defines.
			gv_content.setNumColumns(3);
		} else {
			tv_titlename.setText("全部单曲");
			// Single songs swap the grid for lv_content, which initMusicList fills.
			gv_content.setVisibility(View.GONE);
			lv_content.setVisibility(View.VISIBLE);
		}
		MyMoreScrollView my_morescroll = (MyMoreScrollView) findViewById(R.id.my_morescroll);
		my_morescroll.setMoreLister(new MoreListener() {

			@Override
			public void getMore() {
				// The next page is appended, not replaced: after page 1 returns 18 items, page
				// becomes 2 and its items are added after those 18.
				page++;
				getAllData();
			}
		});
	}

	@Override
	public void initData() {

		getCategoryList();
	}

	private void getCategoryList() {
		// Each request shows the loading dialog first, and both callbacks close it, so every
		// SHOW_DIALOG is paired with a CLOSE_DIALOG.
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyUtils.getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST, String.format(NetConstant.ALLDATA_URL, "mku",
				"index", "getsort"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				try {

					// protocol is created lazily here, and getAllData uses it without a check, so
					// a list request depends on this callback having run first.
					if (protocol == null) {
						protocol = new AllProProtocol();
					}
					categoryList = protocol.getMkCateList(response.result, type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A parse error or an empty list stops here, so the header stays empty and no list
				// request is sent.
				if (categoryList == null || categoryList.size() == 0)
					return;
				initCategory();
			}
		});
	}

	protected void initCategory() {
		// The category adapter receives this activity, which gives it access to the public filter
		// fields and to resetAndGetAll.
		headCateList.setAdapter(new MvCategoryListAdapter(this, categoryList));
		getAllData();
	}

	public void resetAndGetAll() {

		// Dropping the accumulated lists makes the next response replace the content instead of
		// being appended. page and the filters keep their values.
		albumData = null;
		musicData = null;
		getAllData();
	}

	public void getAllData() {
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		// ALLDATA_URL is formatted with module "mku", the type and action "list". The category
		// request uses the same pattern with "index" and "getsort".
		String requestUrl = String.format(NetConstant.ALLDATA_URL, "mku", type, "list");
		RequestParams params = new RequestParams();
		// keys names the parameters as one comma-joined encrypted string. Each value below is
		// encrypted on its own, artistid is always sent empty, and page and pagesize become
		// strings by concatenation.
		params.addBodyParameter("keys", Des
				.encrypt("orderby,artistid,tagid,hasvku,hasmusic,hasmv,page,pagesize"));
		params.addBodyParameter("token", MyUtils.getToken());
		params.addBodyParameter("orderby", Des.encrypt(order));
		params.addBodyParameter("artistid", Des.encrypt(""));
		params.addBodyParameter("tagid", Des.encrypt(tagid));
		params.addBodyParameter("hasvku", Des.encrypt(hasvku));
		params.addBodyParameter("hasmusic", Des.encrypt(hasmusic));
		params.addBodyParameter("hasmv", Des.encrypt(hasmv));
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
							// The body must be a JSON object with a "data" array. A parse error or
							// a missing key throws JSONException, which is printed and leaves the
							// lists and adapters unchanged.
							JSONObject dataObj = new JSONObject(response.result);
							// Album and MV responses both parse into Album objects in albumData,
							// and song responses parse into musicData. The first response assigns
							// the list and later pages are appended with addAll.
							if ("album".equals(type)) {
								if (albumData == null) {
									albumData = protocol.getAlbumData(dataObj
											.getJSONArray("data"));
								} else {
									albumData.addAll(protocol
											.getAlbumData(dataObj
													.getJSONArray("data")));
								}
								initAlbumGrid();
							} else if ("music".equals(type)) {
								if (musicData == null) {
									musicData = protocol.getMusicData(dataObj
											.getJSONArray("data"));
								} else {
									musicData.addAll(protocol
											.getMusicData(dataObj
													.getJSONArray("data")));
								}
								initMusicList();

							} else if ("mv".equals(type)) {
								if (albumData == null) {
									albumData = protocol.getAlbumData(dataObj
											.getJSONArray("data"));
								} else {
									albumData.addAll(protocol
											.getAlbumData(dataObj
													.getJSONArray("data")));
								}
								initMVGrid();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	protected void initMusicList() {
		// The adapter is built once around musicData. Later calls hand it the current list and
		// call notifyDataSetChanged so appended pages appear.
		if (musicAdapter == null) {
			musicAdapter = new ListBaseAdapter<Music>(ctx, musicData) {
				@Override
				public void initItemView(
						ListBaseAdapter<Music>.ViewHolder vh,
						View convertView) {
					vh.content = (TextView) convertView
							.findViewById(R.id.tv_song);
					vh.status2 = (TextView) convertView.findViewById(R.id.tv_wm);
					vh.status = (TextView) convertView.findViewById(R.id.tv_mv);
				}

				@Override
				public void initItemData(
						ListBaseAdapter<Music>.ViewHolder vh,
						final int position) {
					final Music music = datas.get(position);
					vh.content.setText(music.title);
					vh.rootView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The id is read from datas at click time, using the position captured
							// when the row was bound.
							ctx.startActivity(new Intent(ctx,
									SingleSongActivity.class).putExtra("id",
									datas.get(position).id));
						}
					});

					// An empty or "0" vid means no linked video: the label is greyed (204,204,204)
					// and its listener cleared, so a recycled row does not keep a listener from an
					// earlier song. Otherwise the label is dark grey (81,81,81) and opens
					// VKDetailActivity with vid.
					if (TextUtils.isEmpty(music.vid) || "0".equals(music.vid)) {
						vh.status2.setTextColor(Color.rgb(204, 204, 204));
						vh.status2.setOnClickListener(null);
					} else {
						vh.status2.setTextColor(Color.rgb(81, 81, 81));
						vh.status2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ctx.startActivity(new Intent(ctx,
										VKDetailActivity.class).putExtra("id",
										music.vid));
							}
						});
					}
					// mid follows the same rule, with MVDetailActivity as the target.
					if (TextUtils.isEmpty(music.mid) || "0".equals(music.mid)) {
						vh.status.setTextColor(Color.rgb(204, 204, 204));
						vh.status.setOnClickListener(null);
					} else {
						vh.status.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ctx.startActivity(new Intent(ctx,
										MVDetailActivity.class).putExtra("id",
										music.mid));
							}
						});
						vh.status.setTextColor(Color.rgb(81, 81, 81));
					}
				}

				@Override
				public void setData(List<Music> datas) {
					super.setData(datas);
				}

				@Override
				public View getItemView() {
					return View.inflate(ctx, R.layout.item_list, null);
				}
			};
			lv_content.setAdapter(musicAdapter);
		} else {
			musicAdapter.setData(musicData);
			musicAdapter.notifyDataSetChanged();
		}
	}

	protected void initMVGrid() {
		if (mvAdapter == null) {
			mvAdapter = new BaseGridAdapter<Album>(ctx, albumData,
					R.layout.grid_item_vk) {

				@Override
				public void setText(BaseGridAdapter<Album>.ViewHolder vh, final Album t, int position) {
					// MV cells show the artist in title and the MV name in dancer. Album cells
					// below use the opposite mapping.
					vh.title.setText(t.artistname);
					vh.dancer.setText(t.title);
					MyBitmapUtils.display(vh.iv, t.pic);
					vh.rootView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AllMVActivity.this.ctx.startActivity(new Intent(AllMVActivity.this.ctx,
									MVDetailActivity.class).putExtra("id",
									t.id));
						}
					});
				}
			};
			gv_content.setAdapter(mvAdapter);
		} else {
			// Later pages reuse the existing adapter: setData passes the grown albumData and
			// notifyDataSetChanged redraws the grid.
			mvAdapter.setData(albumData);
			mvAdapter.notifyDataSetChanged();
		}
	}

	protected void initAlbumGrid() {
		if (albumAdapter == null) {
			albumAdapter = new BaseGridAdapter<Album>(ctx, albumData,
					R.layout.grid_item_train2) {

				@Override
				public void setText(BaseGridAdapter<Album>.ViewHolder vh, final Album t, int position) {
					MyBitmapUtils.display(vh.iv, t.pic);
					vh.dancer.setText(t.artistname);
					vh.title.setText(t.title);
					vh.id = t.id;
					vh.rootView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AllMVActivity.this.startActivity(new Intent(AllMVActivity.this.ctx,
									AlbumDetailActivity.class).putExtra("id",
									t.id));
						}
					});
				}

			};
			gv_content.setAdapter(albumAdapter);
		} else {
			albumAdapter.setData(albumData);
			albumAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search icon is registered with this listener.
		switch (v.getId()) {
		case R.id.iv_search: // 搜索
			startNewActivity(SearchActivity.class);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}
}
