/*
 * Shows one album's detail page with three switchable sections: description, songs and comments.
 * initView binds the widgets and listeners and shows the loading dialog. initData then posts the
 * album id and user id on a worker thread and parses the reply's data object through
 * AlbumDetailProtocol into vkdetail. It then hands off to initUi on the UI thread. Tab buttons
 * update witch and post its number to handler, which reveals one section. Like and favourite taps
 * call like_collect off the UI thread and flip isLiked or isFavorite only on success. The song
 * actions copy vkdetail.muiscList into SongListDao.
 */
package cn.melvirio.dpw92.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.adapter.listviewadapter.CriticalAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.bean.Vkdetail;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.PopWinCritical;
import cn.melvirio.dpw92.protocol.AlbumDetailProtocol;
import cn.melvirio.dpw92.sql.SongListDao;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;
import cn.melvirio.dpw92.widgt.CircularImage;
import cn.melvirio.dpw92.widgt.FastBlur;
import cn.melvirio.dpw92.widgt.NoScrollListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener{

	WebView web_description_content;
	private NoScrollListView lv_musiclist;
	private TextView tv_comment_num;
	private TextView tv_sharednickname;
	private TextView tv_detail_vname;
	private TextView tv_sharedtime;
	private TextView tv_singer;
	private TextView tv_count;
	private CircularImage iv_shared_faceicon;
	private LinearLayout ll_album_description;
	private LinearLayout ll_zan;
	private LinearLayout ll_collect;
	// 评论ListView
	private NoScrollListView lv_criticallist;
	private Button btn_album_info;
	private Button btn_album_songs;
	private Button btn_album_critical;
	private ImageView detail_zan;
	/**
	 * Album id from the launching intent's "id" extra; it is sent as xid in every request and
	 * passed to every comment screen opened here.
	 */
	private String id;
	// Vkdetail对象
	private Vkdetail vkdetail;
	private ImageView iv_titleimg;
	private ImageView iv_collected_status;
	/**
	 * Set from the server's favorited flag in initUi and flipped after each successful favourite
	 * request; it picks whether 1 or 2 is sent next.
	 */
	private boolean isFavorite;
	private Bitmap bBitmap;
	/**
	 * Set from the server's liked flag in initUi and flipped after each successful like request;
	 * it picks whether 1 or 2 is sent next.
	 */
	private boolean isLiked;
	// 当前选中的标签：1信息，2单曲，3评论
	private int witch = 1;

	@Override
	public void initView() {
		setContentView(R.layout.activity_albumdetail);
		// The dialog goes up before the request; initData's thread sends CLOSE_DIALOG once a
		// non-null response arrives.
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		// id must be read here, before the request thread or any click uses it.
		id = getIntent().getStringExtra("id");
		iv_shared_faceicon = (CircularImage) findViewById(R.id.iv_shared_faceicon);
		iv_shared_faceicon.setImageResource(R.drawable.p_ph);
		// 信息(D),单曲(S),评论(C)按钮集合
		btn_album_info = (Button) findViewById(R.id.btn_album_info);
		btn_album_songs = (Button) findViewById(R.id.btn_album_songs);
		btn_album_critical = (Button) findViewById(R.id.btn_album_critical);
		// 信息(D),单曲(S),评论(C)按钮点击事件
		btn_album_info.setOnClickListener(this);
		btn_album_songs.setOnClickListener(this);
		btn_album_critical.setOnClickListener(this);
		// 执行首个按钮的点击事件
		btn_album_info.performClick();
		// 以下皆一并获取
		iv_titleimg = (ImageView) findViewById(R.id.iv_titleimg);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) iv_titleimg
				.getLayoutParams();
		// The height is set to the window width, making the header image square; a 1080 px wide
		// window gives a 1080 x 1080 area.
		rl.height = MyUtils.getWindowWidth(ctx);
		iv_titleimg.setLayoutParams(rl);
		// 是否收藏标识
		iv_collected_status = (ImageView) findViewById(R.id.iv_collected_status);
		// 点赞标识
		detail_zan = (ImageView) findViewById(R.id.iv_detail_zan);
		// 分享的昵称
		tv_sharednickname = (TextView) findViewById(R.id.tv_sharednickname);
		// 分享的时间
		tv_sharedtime = (TextView) findViewById(R.id.tv_sharedtime);
		// 分享的详细信息
		tv_count = (TextView) findViewById(R.id.tv_count);
		// 歌手
		tv_singer = (TextView) findViewById(R.id.tv_singer);
		// 专辑介绍
		web_description_content = (WebView) findViewById(R.id.web_description_content);
		tv_detail_vname = (TextView) findViewById(R.id.tv_detail_vname);
		lv_musiclist = (NoScrollListView) findViewById(R.id.lv_musiclist);
		lv_criticallist = (NoScrollListView) findViewById(R.id.lv_criticallist);
		lv_musiclist.setFocusable(false);
		lv_criticallist.setFocusable(false);
		ll_album_description = (LinearLayout) findViewById(R.id.ll_album_description);
		// 点赞按钮
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		// 收藏按钮
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		ll_zan.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		// 为listview添加头部布局
		View headerView = View.inflate(ctx, R.layout.critical_headview, null);
		tv_comment_num = (TextView) headerView.findViewById(R.id.tv_comment_num);
		TextView tv_text_critical = (TextView) headerView.findViewById(R.id.tv_text_critical);
		tv_text_critical.setOnClickListener(this);
		TextView tv_allcritical = (TextView) headerView.findViewById(R.id.tv_allcritical);
		tv_allcritical.setOnClickListener(this);
		// The header is attached before any adapter. setAdapter(null) lets ListView show the
		// header alone, so the count and comment links appear even with no comments.
		lv_criticallist.addHeaderView(headerView);
		lv_criticallist.setAdapter(null);
		// 添加到歌单，立即播放
		LinearLayout ll_add2songlist = (LinearLayout) findViewById(R.id.ll_add2songlist);
		ll_add2songlist.setOnClickListener(this);
		LinearLayout ll_nowplay = (LinearLayout) findViewById(R.id.ll_nowplay);
		ll_nowplay.setOnClickListener(this);
		// 设置web透明
		web_description_content.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		web_description_content.getSettings().setJavaScriptEnabled(true);
		web_description_content.getSettings().setDefaultTextEncodingName("utf-8");
		web_description_content.setBackgroundColor(0);
		web_description_content.getBackground().setAlpha(0);
	}
	

	@Override
	public void initData() {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				// The same "mku"/"album" pair and "xid" id name recur in every request and screen
				// this class opens, so they are kept identical across calls.
				String texURL = String.format(NetConstant.ALLDATA_URL, "mku", "album", "view");
				// keys names the parameters that follow, xid and uid; the name list and each value
				// all pass through Des.encrypt.
				NameValuePair keys = new BasicNameValuePair("keys", Des.encrypt("xid,uid"));
				NameValuePair itemId = new BasicNameValuePair("xid", Des.encrypt(id));
				NameValuePair userId = new BasicNameValuePair("uid", Des.encrypt(BaseApplication.userID));
				String result = HttpClientUtil.sendPostRequest(ctx, texURL,
						MyUtils.getTokenPair(), keys, itemId, userId);
				// On a null result vkdetail stays null, which the add-to-list and play-now actions
				// check before use.
				if (result == null) {
					MyUtils.showToast(ctx, "联网失败，请检查网络。");
				} else {
					System.out.println(result);
					AlbumDetailProtocol detailProtocol = new AlbumDetailProtocol();
					// The dialog closes as soon as any response is in, before parsing starts.
					loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
					JSONObject datas;
					try {
						datas = new JSONObject(result).getJSONObject("data");
						vkdetail = detailProtocol.getVkdetail(datas);
						// initUi touches views, so it is posted to the UI thread only after
						// vkdetail is assigned; a parse error skips it and the page keeps its
						// initial content.
						ThreadUtils.runUIThread(new Runnable() {
							@Override
							public void run() {
								initUi();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Fills every view from vkdetail; it is only posted after vkdetail has been assigned from a
	 * parsed response.
	 */
	private void initUi() {
		System.out.println("vkdetail.vkInfo.pic" + vkdetail.vkInfo.pic);
		MyBitmapUtils.display(
				iv_titleimg,
				vkdetail.vkInfo.pic);
		tv_sharednickname.setText(vkdetail.vkInfo.username);
		tv_sharedtime.setText(vkdetail.vkInfo.addtime);
		// The albumdetail_album_info format gets views, comments, likes and favourites in that
		// order, so its four slots must match this order.
		tv_count.setText(String.format(getResources().getString(
				R.string.albumdetail_album_info), vkdetail.vkInfo.views,
				vkdetail.vkInfo.comments, vkdetail.vkInfo.likes,
				vkdetail.vkInfo.favorites));
		tv_singer.setText("歌手：" + vkdetail.vkInfo.artistname);
		tv_detail_vname.setText(vkdetail.vkInfo.title);
		// 专辑介绍内容的展示
		web_description_content.loadDataWithBaseURL(null, 
				vkdetail.vkInfo.message, "text/html", "UTF-8", null);
		// 专辑评论的头部数字刷新
		tv_comment_num.setText("全部评论（" + vkdetail.vkInfo.comments + "）");
		// 专辑评论的ListView
		if (vkdetail.commentList != null && vkdetail.commentList.size() > 0) {
			// The adapter is set only for a non-empty list; otherwise the comment list keeps its
			// null adapter and shows just the header.
			CriticalAdapter mAdapter = new CriticalAdapter(vkdetail.commentList,
					ctx, id, "mku",
					"album", "xid");
			lv_criticallist.setAdapter(mAdapter);
		}
		//专辑歌曲
		if (vkdetail.muiscList != null && vkdetail.muiscList.size() > 0) {
			// Song rows: the title opens SingleSongActivity with the song id. The two side labels
			// open mid in MVDetailActivity and vid in VKDetailActivity.
			ListAdapter musicAdapter = new ListBaseAdapter<Music>(ctx, vkdetail.muiscList) {
				@Override
				public void initItemView(ViewHolder vh, View view) {
					vh.content = (TextView) view.findViewById(R.id.tv_song);
					vh.status = (TextView) view.findViewById(R.id.tv_mv);
					vh.status2 = (TextView) view.findViewById(R.id.tv_wm);
				}

				@Override
				public void initItemData(ViewHolder vh, int position) {
					final Music music = datas.get(position);
					vh.content.setText(music.title);
					vh.content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startNewActivity(new Intent(ctx,
									SingleSongActivity.class).putExtra(
									"id", music.id));
						}
					});
					// 视频
					if (!TextUtils.isEmpty(music.vid)
							&& !"0".equals(music.vid)) {
						// An id counts as present only when it is non-empty and not "0". Present
						// gets rgb 81 text and a click; absent gets rgb 204 and a null listener.
						// Because each branch sets both, a reused row view keeps no target from an
						// earlier binding.
						vh.status2.setTextColor(Color.rgb(81, 81, 81));
						vh.status2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ctx.startActivity(new Intent(ctx,
										VKDetailActivity.class).putExtra(
										"id", music.vid));
							}
						});
					} else {
						vh.status2.setTextColor(Color.rgb(204, 204, 204));
						vh.status2.setOnClickListener(null);
					}
					// mv
					if (!TextUtils.isEmpty(music.mid)
							&& !"0".equals(music.mid)) {
						vh.status.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ctx.startActivity(new Intent(ctx,
										MVDetailActivity.class).putExtra(
										"id", music.mid));
							}
						});
						vh.status.setTextColor(Color.rgb(81, 81, 81));
					} else {
						vh.status.setTextColor(Color.rgb(204, 204, 204));
						vh.status.setOnClickListener(null);
					}
				}

				@Override
				public View getItemView() {
					return View.inflate(ctx, R.layout.item_list, null);
				}

			};
			lv_musiclist.setAdapter(musicAdapter);
		}
		// 判断是否点赞
		if (vkdetail.vkInfo.liked == 1) {
			// Only a flag of exactly 1 sets the liked state; any other value leaves isLiked false.
			isLiked = true;
			detail_zan.setImageResource(R.drawable.teaching_zaned);
		}
		// 判断是否收藏
		if (vkdetail.vkInfo.favorited == 1) {
			isFavorite = true;
			iv_collected_status.setImageResource(R.drawable.collected);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zan:
			// Login is checked on the UI thread first; when not logged in, a toast shows and no
			// request is sent.
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx, "请先进行登录。");
				return;
			}
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					// Sends 2 when already liked and 1 when not. For example, liked gives 2, and
					// on success the icon turns back to detail_zan and isLiked becomes false. The
					// flag flips only after success, so a failed call leaves the state unchanged.
					boolean isSuccess = like_collect(
							"mku",
							"album",
							"like",
							"xid", 
							id,
							isLiked ? 2
									: 1, null);
					if (isSuccess) {
						ThreadUtils.runUIThread(new Runnable() {
							@Override
							public void run() {
								if (isLiked) {
									MyUtils.showToast(ctx, "取消赞");
									detail_zan.setImageResource(R.drawable.detail_zan);
								} else {
									MyUtils.showToast(ctx, "已赞");
									detail_zan.setImageResource(R.drawable.teaching_zaned);
								}
								isLiked = !isLiked;
							}
						});
					} else {
						MyUtils.showToast(ctx, "网络连接失败，请稍后再试。");
					}
				}
			});
			break;
		case R.id.ll_collect:
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx, "请先进行登录。");
				return;
			}
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					// Same toggle as the like, with "favorite"; on success the icon swaps between
					// collected and collect_empty.
					boolean isSuccess = like_collect(
							"mku",
							"album",
							"favorite",
							"xid", 
							id,
							isFavorite ? 2
									: 1, null);
					if (isSuccess) {
						ThreadUtils.runUIThread(new Runnable() {
							@Override
							public void run() {
								if (isFavorite) {
									MyUtils.showToast(ctx, "取消收藏");
									iv_collected_status.setImageResource(R.drawable.collect_empty);
								} else {
									MyUtils.showToast(ctx, "已收藏");
									iv_collected_status.setImageResource(R.drawable.collected);
								}
								isFavorite = !isFavorite;
							}
						});
					}
				}
			});
			break;
		case R.id.ll_add2songlist:
			// Every album song goes to SongListDao one at a time; before vkdetail is loaded the
			// tap does nothing.
			if (vkdetail != null && vkdetail.muiscList != null) {
				for (int i = 0; i < vkdetail.muiscList.size(); i++) {
					SongListDao.getInstance(ctx).addSong(vkdetail.muiscList.get(i));
				}
				MyUtils.showToast(ctx, "专辑歌曲全部添加至播放列表");
			}
			break;
		case R.id.ll_nowplay:
			// At least one song is required, because the first song's id opens SingleSongActivity
			// after the whole list is queued.
			if (vkdetail != null && vkdetail.muiscList != null && vkdetail.muiscList.size() > 0) {
				for (int i = 0; i < vkdetail.muiscList.size(); i++) {
					SongListDao.getInstance(ctx).addSong(vkdetail.muiscList.get(i));
				}
				startNewActivity(new Intent(ctx,
						SingleSongActivity.class).putExtra("id",
						vkdetail.muiscList.get(0).id));
			}
			break;
		case R.id.btn_album_info:
			// witch guards against reselecting the current section. A new choice greys all three
			// buttons, darkens its own, posts its number 1 to 3 to handler and records it.
			if (witch != 1) {
				resetTextColor();
				btn_album_info.setTextColor(Color.rgb(62, 62, 62));
				handler.sendEmptyMessage(1);
				witch = 1;
			}
			break;
		case R.id.btn_album_songs:
			if (witch != 2) {
				resetTextColor();
				btn_album_songs.setTextColor(Color.rgb(62, 62, 62));
				handler.sendEmptyMessage(2);
				witch = 2;
			}
			break;
		case R.id.btn_album_critical:
			if (witch != 3) {
				resetTextColor();
				btn_album_critical.setTextColor(Color.rgb(62, 62, 62));
				handler.sendEmptyMessage(3);
				witch = 3;
			}
			break;
		// Opens the full comment list with the same module, mod, idtype and id that the in-page
		// comments use.
		case R.id.tv_allcritical:
			startNewActivity(new Intent(ctx, CriticalActivity.class).putExtra("module", "mku")
					.putExtra("mod", "album").putExtra("idtype", "xid")
					.putExtra("id", id));
			break;
		case R.id.tv_text_critical:
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx, "请先进行登录。");
				return;
			}
			// The comment popup is built on first use and reused afterwards.
			if (criticalWin == null) {
				criticalWin = new PopWinCritical(ctx);
			}
			criticalWin.show(v, "mku", "album",
					"xid", id, null);
			break;
		default:
			break;
		}
	}

	private void resetTextColor() {
		btn_album_info.setTextColor(Color.rgb(177, 177, 177));
		btn_album_songs.setTextColor(Color.rgb(177, 177, 177));
		btn_album_critical.setTextColor(Color.rgb(177, 177, 177));
	}

	PopWinCritical criticalWin;

	// 标题集合的Handler
	private Handler handler = new Handler() {
		// All three sections are hidden first. what 1 then shows the description, 2 the songs and
		// 3 the comments; any other value leaves all three hidden.
		public void handleMessage(Message msg) {
			ll_album_description.setVisibility(View.GONE);
			lv_musiclist.setVisibility(View.GONE);
			lv_criticallist.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				ll_album_description.setVisibility(View.VISIBLE);
				break;
			case 2:
				lv_musiclist.setVisibility(View.VISIBLE);
				break;
			case 3:
				lv_criticallist.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 设置头部图片的模糊背景
	 */
	private void fixBitmap() {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				// 执行网络访问
				bBitmap = MyBitmapUtils
						.returnBitMap(
								vkdetail.vkInfo.pic);
				if (bBitmap != null) {
					ThreadUtils.runUIThread(new Runnable() {
						@Override
						public void run() {
							blur(bBitmap, iv_titleimg);
						}
					});
				}
			}
		});
	}

	/**
	 * 对某一个控件进行高斯模糊
	 * 
	 * @param bkg
	 *            传入的Bitmap
	 * @param view
	 *            具体控件
	 */
	@SuppressLint("NewApi")
	private void blur(Bitmap bkg, View view) {
		long startMs = System.currentTimeMillis();
		float scaleFactor = 8;
		float radius = 2;
		Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
				(int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);

		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		view.setBackground(new BitmapDrawable(getResources(), overlay));

		System.out.println(System.currentTimeMillis() - startMs + "ms");
	}

	/**
	 * Shares onBackPressed, so a tap on this view plays the same exit animation as the back key.
	 */
	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The custom transition is applied right after super.onBackPressed finishes the activity,
		// replacing the default exit animation.
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}

}
