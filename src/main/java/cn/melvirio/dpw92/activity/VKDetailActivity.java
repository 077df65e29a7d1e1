/*
 * Shows one video item and plays it through a MediaPlayer drawn on a SurfaceView. initData fetches
 * the item on a worker thread, and createListView then fills the views through initItem and plays
 * the item's ad first. onCompletion swaps the ad for the main video, and onPrepared sets the seek
 * bar up in whole seconds. While playing, updataProgress posts the position each second to
 * handler, which moves the bar and its point. status_play, adCompleted and isPlaying are shared by
 * the click, touch, lifecycle and player callbacks. Tapping a related item or a video ad loads
 * another item in place by changing id and calling initData again.
 */
package cn.melvirio.dpw92.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.VkDetailAdapter;
import cn.melvirio.dpw92.adapter.listviewadapter.CriticalAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.bean.Vkdetail;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.PopWinCritical;
import cn.melvirio.dpw92.dialog.SelectDownPop;
import cn.melvirio.dpw92.dialog.SelectModePop;
import cn.melvirio.dpw92.protocol.VkDetailProtocol;
import cn.melvirio.dpw92.service.MyDownloadService;
import cn.melvirio.dpw92.sql.DownLoadListDao;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.SharedUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;
import cn.melvirio.dpw92.widgt.CircularImage;
import cn.melvirio.dpw92.widgt.HorizontalListView;
import cn.melvirio.dpw92.widgt.NoScrollListView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the player's completion, error, prepared, buffering and seek listener, and
 * as the click listener for most controls.
 */
public class VKDetailActivity extends BaseActivity implements
		OnClickListener, OnPreparedListener, OnCompletionListener,
		OnErrorListener, OnBufferingUpdateListener, OnSeekCompleteListener {
	private RelativeLayout rl_video_view;
	private SurfaceView sfv_player;
	private HorizontalListView horizantal_lv_season;
	private HorizontalListView horizantal_lv_reconmend;
	private NoScrollListView lv_critical;
	private String id;
	private Vkdetail vkdetail;
	private TextView tv_category_title, tv_text_more2, tv_text_title2,
			tv_detail_vname, tv_danceer, tv_total_time, tv_sharednickname,
			tv_sharedtime, tv_description_content, tv_count, tv_comment_num,tv_quanwen;
	private TextView tv_change;
	private PopWinCritical criticalWin;
	private SelectDownPop downPop;
	/**
	 * True while the description shows all its lines; tv_quanwen switches it between that and
	 * three lines.
	 */
	private boolean iquan;
	private SurfaceHolder holder;
	MediaPlayer player;
	private ProgressBar progress_play;
	private RelativeLayout ll_title;
	private ImageView progress_point;
	private TextView btn_fullscreen;// 全屏
	private ProgressBar pb_loading;
	private boolean isLandscape;// 是否横屏
	private boolean isHindden;
	private boolean isOnCreate;// 是否第一次显示
	private boolean isOnResume;// 执行了onResume方法
	private boolean isPauseOnLeave;// 离开界面时暂停了播放
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// msg.obj is the position in whole seconds, and pos turns it into pixels. For example,
			// a 200 s video on a 400 px bar gives pos 2, so 50 s puts the point at 100 px. While
			// pos is still 0, during the ad, the point stays pinned at margin 0.
			case 1:
				progress_play.setProgress((Integer) msg.obj);
				int curPos = (int) (pos * progress_play.getProgress());
				setPointPos(curPos);
				break;
			// Resumes playback only when the activity is resumed, the surface exists and onPause
			// paused it, not the user. The first two flags are both needed because either event
			// can arrive last.
			case 99:
				if (isOnResume && isVplayholderCreat && isPauseOnLeave) {
					isPauseOnLeave = false;
					player.start();
					status_play = 1;
					setPlayIcon();
					updataProgress();
				}
				break;
			}
		};
	};
	/**
	 * Set true in surfaceChanged and false in surfaceDestroyed, so message 99 only resumes
	 * playback onto a live surface.
	 */
	private boolean isVplayholderCreat;
	/**
	 * 0 means ended or ready, 1 playing and 2 paused. The starting value 99 matches no branch of
	 * setPlayIcon, so the icon keeps its layout default until the first real state.
	 */
	private int status_play = 99;
	private LinearLayout ll_samemember, ll_controlprogress;
	private ImageView iv_play_pause;
	/**
	 * Stays 10000 until the main video is prepared; from then on it is the duration in whole
	 * seconds, which is the unit setWidPosition seeks in.
	 */
	private int maxProgress;
	private int currentProgress;
	/**
	 * Pixels per progress unit, 0 until onPrepared or measureRl2 computes it from progressbarWidth
	 * and maxProgress.
	 */
	private float pos;
	private int width;
	private TextView tv_more;
	public CircularImage iv_shared_faceicon;
	private int rl_title_height;
	private float scale;
	/**
	 * Six density-independent pixels, rounded to px; at density 2 this is 12 px, trimmed from each
	 * end of the bar.
	 */
	private int barInset;
	private RelativeLayout rl_progress;
	private int rlpaddingtop = 0;
	private int progressbarWidth;
	private ImageView iv_detailzan;
	private boolean isLiked;
	private boolean isFavorite;
	private ImageView iv_collected_status;
	public SelectModePop selectPop;
	private ScrollView sc_root;
	/**
	 * False while the ad is loading or playing; onCompletion turns it true when it switches to the
	 * main video. Seeking, the play button and the quality switch all wait for it.
	 */
	private boolean adCompleted;
	private String totalTime;

	/**
	 * Builds the screen and the player, but loads no data; the fetch and the first playback begin
	 * in initData.
	 */
	@Override
	public void initView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_vkdetail);
		id = getIntent().getStringExtra("id");
		scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
		barInset = (int) (6 * scale + 0.5f);

		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		// The layout listener must be in place before the first layout pass, or progressbarWidth
		// stays 0 until fullscreen calls measureRl2.
		measureRl();

		sc_root = (ScrollView) findViewById(R.id.sc_root);
		ll_title = (RelativeLayout) findViewById(R.id.ll_title);
		rl_video_view = (RelativeLayout) findViewById(R.id.rl_video_view);
		progress_play = (ProgressBar) findViewById(R.id.progress_play);
		iv_play_pause = (ImageView) findViewById(R.id.iv_play_pause);
		progress_point = (ImageView) findViewById(R.id.progress_point);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_detailzan = (ImageView) findViewById(R.id.iv_detailzan);
		setBack(iv_back);
		tv_detail_vname = (TextView) findViewById(R.id.tv_detail_vname);
		iv_play_pause.setOnClickListener(this);
		rl_video_view.setOnClickListener(this);
		LinearLayout ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		LinearLayout ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		ll_zan.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		 LinearLayout ll_vkdownload = (LinearLayout)
		 findViewById(R.id.ll_vkdownload);
		 ll_vkdownload.setOnClickListener(this);
		ll_controlprogress = (LinearLayout) findViewById(R.id.ll_controlprogress);
		ll_controlprogress.setOnClickListener(this);
		LinearLayout ll_mp3download = (LinearLayout) findViewById(R.id.ll_mp3download);
		ll_mp3download.setOnClickListener(this);
		tv_quanwen = (TextView) findViewById(R.id.tv_quanwen);
		tv_quanwen.setOnClickListener(this);
		ImageView iv_sharedweixin = (ImageView) findViewById(R.id.iv_sharedweixin);
		ImageView iv_sharedweixinpengyouquan = (ImageView) findViewById(R.id.iv_sharedweixinpengyouquan);
		ImageView iv_qq = (ImageView) findViewById(R.id.iv_qq);
		ImageView iv_qqzone = (ImageView) findViewById(R.id.iv_qqzone);
		iv_sharedweixin.setOnClickListener(this);
		iv_sharedweixinpengyouquan.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_qqzone.setOnClickListener(this);
		// 设置进度条的最大值
		maxProgress = 10000;
		progress_play.setMax(maxProgress);
		// 添加触摸监听器
		ProgreddOnTouchListener progressListener = new ProgreddOnTouchListener();
		rl_progress.setOnTouchListener(progressListener);

		sfv_player = (SurfaceView) findViewById(R.id.sfv_player);

		holder = sfv_player.getHolder();
		// The surface can be created before or after the player below, so surfaceCreated makes a
		// player itself when none exists yet. It also attaches the display each time the surface
		// comes back.
		holder.addCallback(new Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				System.out.println("SurfaceHolder 销毁了");
				isVplayholderCreat = false;

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				System.out.println("SurfaceHolder 创建了了");
				if (player == null) {
					player = new MediaPlayer();
				}
				player.setDisplay(holder);

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				System.out.println("SurfaceHolder 改变了了");
				isVplayholderCreat = true;
				// Posting message 99 lets a playback paused by onPause restart once the surface is
				// usable again, even when onResume came first.
				handler.sendEmptyMessage(99);
			}
		});
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Whichever of this line and surfaceCreated runs first makes the player; the listeners
		// below must be set on that same instance.
		if (player == null) {
			player = new MediaPlayer();
		}

		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnPreparedListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnSeekCompleteListener(this);

		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		btn_fullscreen = (TextView) findViewById(R.id.btn_fullscreen);
		tv_category_title = (TextView) findViewById(R.id.tv_category_title);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_text_title2 = (TextView) findViewById(R.id.tv_text_title2);
		tv_danceer = (TextView) findViewById(R.id.tv_danceer);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

		tv_total_time = (TextView) findViewById(R.id.tv_total_time);
		tv_sharednickname = (TextView) findViewById(R.id.tv_sharednickname);
		tv_sharedtime = (TextView) findViewById(R.id.tv_sharedtime);
		tv_description_content = (TextView) findViewById(R.id.tv_description_content);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		TextView tv_text_critical = (TextView) findViewById(R.id.tv_text_critical);
		tv_text_critical.setOnClickListener(this);
		iv_collected_status = (ImageView) findViewById(R.id.iv_collected_status);
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_change.setOnClickListener(this);
		TextView tv_allcritical = (TextView) findViewById(R.id.tv_allcritical);
		tv_allcritical.setOnClickListener(this);

	}

	/***********************
	 * 监听progress的RelativeLayout获取其属性，从而确定进度条总长
	 *******/

	private void measureRl() {
		// The listener removes itself, so it measures only the first layout. A 400 px layout with
		// a 12 px inset gives a 376 px bar.
		ViewTreeObserver vto = rl_progress.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				rl_progress.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				width = rl_progress.getRight() - rl_progress.getLeft();
				progressbarWidth = width - barInset * 2;
			}
		});
	}

	/**
	 * Same one-shot measurement as measureRl, but made after an orientation change. It also
	 * recomputes pos from the new width and the current maxProgress, so the point keeps tracking
	 * the bar.
	 */
	private void measureRl2() {
		ViewTreeObserver vto = rl_progress.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				rl_progress.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				width = rl_progress.getRight() - rl_progress.getLeft();
				progressbarWidth = width - barInset * 2;
				pos = (float) progressbarWidth / maxProgress;
			}
		});
	}

	/**
	 * Clamps a bar x-coordinate to 0..progressbarWidth and turns it into progress units, which are
	 * seconds once the main video is prepared. For example, x 94 on a 376 px bar is 25 %; for a
	 * 200 s video that is progress 50, a seek to 50000 ms and a point at 94 px.
	 */
	private void setWidPosition(int positon) {

		if (positon < 0) {
			positon = 0;
		} else if (positon > progressbarWidth) {
			positon = progressbarWidth;
		}
		float persent = (float) positon / progressbarWidth;
		currentProgress = (int) (maxProgress * persent);
		progress_play.setProgress(currentProgress);
		

		player.seekTo(currentProgress*1000);
		setPointPos(positon);
	}

	/**
	 * Keeps the point's left margin at or above zero. Any position below barInset px pins the point to
	 * margin 0.
	 */
	private void setPointPos(int positon) {

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress_point
				.getLayoutParams();
		// With barInset 12, a position of 5 becomes 12 and so margin 0, while 100 gives margin 88.
		positon = positon - barInset < 0 ? barInset : positon;
		layoutParams.setMargins(positon - barInset, 0, 0, 0);
		progress_point.setLayoutParams(layoutParams);
	}

	/**
	 * Returning true claims the gesture, so move events keep arriving and each one seeks again.
	 * The spinner shown here is hidden by onSeekComplete. Touches are ignored during the ad and
	 * while status_play is 0.
	 */
	private class ProgreddOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			if (adCompleted && status_play != 0) {
				pb_loading.setVisibility(View.VISIBLE);
				// The bar is inset barInset px on each side of rl_progress, so the touch x is shifted
				// into bar coordinates.
				int marginleft=(int) event.getX()-barInset;
				setWidPosition(marginleft);
				handled = true;
			}
			return handled;
		}
	}

	private void initItem(Vkdetail vkdetail) {
		// The liked and favorited states are set both ways, so an item loaded in place does not
		// keep the previous item's.
		if (vkdetail.vkInfo.liked == 1) {
			isLiked = true;
			iv_detailzan.setImageResource(R.drawable.teaching_zaned);
		} else {
			isLiked = false;
			iv_detailzan.setImageResource(R.drawable.detail_zan);
		}
		if (vkdetail.vkInfo.favorited == 1) {
			isFavorite = true;
			iv_collected_status.setImageResource(R.drawable.collected);

		} else {
			isFavorite = false;
			iv_collected_status.setImageResource(R.drawable.collect_empty);
		}
		// Dropping the old dialog makes the download button build a new one from this item's URLs.
		downPop = null;
		iv_shared_faceicon = (CircularImage) findViewById(R.id.iv_shared_faceicon);
		iv_shared_faceicon.setImageResource(R.drawable.p_ph);

		horizantal_lv_season = (HorizontalListView) findViewById(R.id.horizantal_lv_season);
		horizantal_lv_reconmend = (HorizontalListView) findViewById(R.id.horizantal_lv_reconmend);
		lv_critical = (NoScrollListView) findViewById(R.id.lv_critical);
		lv_critical.setFocusable(false);
		// Both horizontal lists use the inner VKDetailAdapter, so a tap on either one loads that
		// item in place.
		VkDetailAdapter<Album> topAdapter = new VKDetailAdapter(ctx,
				vkdetail.albumList.data);
		VkDetailAdapter<Album> underAdapter = new VKDetailAdapter(ctx,
				vkdetail.aboutList.data);
		if (topAdapter != null) {
			horizantal_lv_season.setAdapter(topAdapter);
			horizantal_lv_reconmend.setAdapter(underAdapter);
		}

		tv_category_title.setText(vkdetail.albumList.titleText);
		tv_more.setText(vkdetail.albumList.moreText);
		tv_text_title2.setText(vkdetail.aboutList.titleText);
		tv_sharednickname.setText(vkdetail.vkInfo.username);
		// Shows the first 11 characters of updatetime; substring throws if the string is shorter.
		tv_sharedtime.setText(vkdetail.vkInfo.updatetime.substring(0, 11));
		tv_danceer.setText("舞者：" + vkdetail.vkInfo.wuzhetag);
		tv_detail_vname.setText(vkdetail.vkInfo.title);
		tv_description_content.setText(vkdetail.vkInfo.vinfo);
		tv_count.setText(String.format(getResources().getString(
				R.string.vkdetail_vk_info), vkdetail.vkInfo.views,
				vkdetail.vkInfo.vdowns, vkdetail.vkInfo.comments,
				vkdetail.vkInfo.likes, vkdetail.vkInfo.favorites));
		// The comment total comes from the first comment's moreText, or is "0" when the list is
		// empty.
		tv_comment_num.setText(String.format(
				getResources().getString(R.string.comment_num,
				vkdetail.commentList.size() == 0 ? "0"
						: vkdetail.commentList.get(0).moreText)));

		// The module, mod and idtype strings here match those sent by like_collect,
		// CriticalActivity and PopWinCritical for this screen.
		CriticalAdapter criticalAdapter = new CriticalAdapter(
				vkdetail.commentList, ctx, id, "vku", "video", "vid");
		lv_critical.setAdapter(criticalAdapter);
	}

	/**
	 * The request runs on a worker thread with each value passed through Des.encrypt; keys names
	 * the encrypted fields. An empty reply, a null parse or a JSONException each end with the
	 * spinner dismissed and a toast. Only a parsed item reaches createListView, posted back to the
	 * UI thread.
	 */
	@Override
	public void initData() {
		show();
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				BasicNameValuePair keys = new BasicNameValuePair("keys",
						Des.encrypt("vid,uid"));
				BasicNameValuePair videoId = new BasicNameValuePair("vid",
						Des.encrypt(id));
				BasicNameValuePair userId = new BasicNameValuePair("uid",
						Des.encrypt(BaseApplication.userID));
				String result = HttpClientUtil.sendPostRequest(ctx,
						NetConstant.VKDETAIL_URL, MyUtils.getTokenPair(), keys,
						videoId, userId);
				System.out.println(NetConstant.VKDETAIL_URL + "&token="
						+ MyUtils.getToken() + "&keys=" + Des.encrypt("vid,uid")
						+ "&vid=" + Des.encrypt(id) + "&uid="
						+ Des.encrypt(BaseApplication.userID));
				if (TextUtils.isEmpty(result)) {
					dismiss();
					MyUtils.showToast(ctx, "联网失败，请检查网络。");
					return;
				} else {
					Log.e("net", result);
					JSONObject resultJson;
					try {
						resultJson = new JSONObject(result);
						VkDetailProtocol protocol = new VkDetailProtocol();
						vkdetail = protocol.getVkdetail(resultJson
								.getJSONObject("data"));
						if (vkdetail == null) {
							dismiss();
							MyUtils.showToast(ctx, "网络连接失败。");
						} else {
							ThreadUtils.runUIThread(new Runnable() {

								@Override
								public void run() {
									createListView();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dismiss();
						MyUtils.showToast(ctx, "网络连接失败。");
					}
				}
			}
		});

	}

	/**
	 * The ad (adInfo.pic) is played before the video. Quality switching is hidden and adCompleted
	 * is cleared until onCompletion swaps in the main video. An ad URL that cannot be set goes on
	 * to the main video at once, as a failed ad does.
	 */
	private void createListView() {
		dismiss();
		if (this != null) {
			initItem(vkdetail);
			try {
				System.out.println("设置广告。。。。");
				if (player!=null) {
					// The player may still hold the previous item's media, and setDataSource needs
					// a reset player.
					player.reset();
					player.setDataSource(vkdetail.adInfo.pic);
					player.prepareAsync();
					tv_change.setVisibility(View.INVISIBLE);
					adCompleted = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				onCompletion(player);
			}

		}
	}

	public void back(View v) {
		onBackPressed();
	};

	/**
	 * isPlaying is cleared before the player is released and nulled, so the polling loop ends
	 * instead of going on after its player is gone.
	 */
	@Override
	protected void onDestroy() {
		isPlaying = false;
		adCompleted = false;
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onpause!!!!!!!!!!!!");
		// Pausing also stops the progress polling thread through isPlaying, and marks the pause as
		// made by leaving, so message 99 restarts playback on return.
		if (player != null && player.isPlaying()) {
			player.pause();
			status_play = 2;
			setPlayIcon();
			isPlaying = false;
			isPauseOnLeave = true;
		}
		isOnResume = false;
	}

	/**
	 * The first onResume, right after creation, only sets isOnCreate. Later ones post message 99,
	 * which is handled after isOnResume is set true below, because both run on the main thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isOnCreate) {
			handler.sendEmptyMessage(99);
			isOnResume = true;
		} else {
			isOnCreate = true;
		}
	}

	/**
	 * Unlike message 99, this resumes without restarting updataProgress.
	 */
	public void onback() {
		player.start();
		status_play = 1;
		setPlayIcon();
	}

	/**
	 * Each call flips between portrait and fullscreen landscape and shows the title and controls.
	 * measureRl2 then re-measures the bar after the relayout. The View argument is not read.
	 */
	public synchronized void fullscreen(View v) {

		isLandscape = !isLandscape;
		ll_title.setVisibility(View.VISIBLE);
		ll_controlprogress.setVisibility(View.VISIBLE);
		if (isLandscape) {
			btn_fullscreen.setText("返回");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			btn_fullscreen.setText("全屏");
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}
		measureRl2();

	}

	@Override
	public void onBackPressed() {
		// In landscape, back returns to portrait instead of leaving; the view passed is only there
		// to satisfy the signature.
		if (isLandscape) {
			this.fullscreen(tv_category_title);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// During the ad, a tap pauses it and opens what the ad points to; afterwards, a tap
		// toggles the title and controls.
		case R.id.rl_video_view:
			if (vkdetail == null)
				break;
			if (!adCompleted) {
				status_play = 2;
				player.pause();
				isPlaying = false;
				clickAd();
			} else {
				isHindden = !isHindden;
				if (!isHindden) {
					ll_title.setVisibility(View.VISIBLE);
					ll_controlprogress.setVisibility(View.VISIBLE);
				} else {
					ll_title.setVisibility(View.GONE);
					ll_controlprogress.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.ll_zan:
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx, "请先进行登录。");
				break;
			}
			show();
			ThreadUtils.runInThread(new Runnable() {

				@Override
				public void run() {
					// Sends 2 when already liked and 1 otherwise. The icon and isLiked flip only
					// after the call succeeds.
					if (like_collect("vku", "video", "like", "vid", id,
							isLiked ? 2 : 1, null)) {
						dismiss();
						ThreadUtils.runUIThread(new Runnable() {

							@Override
							public void run() {
								if (isLiked) {
									MyUtils.showToast(ctx, "取消赞");
									iv_detailzan
											.setImageResource(R.drawable.detail_zan);
								} else {
									iv_detailzan
											.setImageResource(R.drawable.teaching_zaned);
									MyUtils.showToast(ctx, "已赞");
								}
								isLiked = !isLiked;
							}
						});
					} else {
						dismiss();
						MyUtils.showToast(ctx, "网络连接失败");
					}
				}
			});

			break;
		case R.id.ll_collect:
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx, "请先进行登录。");
				break;
			}
			show();
			ThreadUtils.runInThread(new Runnable() {

				@Override
				public void run() {
					// Same pattern as liking: 2 when favorited, 1 otherwise, and the state flips
					// only on success.
					if (like_collect("vku", "video", "favorite", "vid", id,
							isFavorite ? 2 : 1, null)) {
						ThreadUtils.runUIThread(new Runnable() {

							@Override
							public void run() {
								dismiss();
								if (isFavorite) {
									MyUtils.showToast(ctx, "取消收藏");
									iv_collected_status
											.setImageResource(R.drawable.collect_empty);
								} else {
									MyUtils.showToast(ctx, "已收藏");
									iv_collected_status
											.setImageResource(R.drawable.collected);
								}
								isFavorite = !isFavorite;
							}
						});
					} else {
						dismiss();
						MyUtils.showToast(ctx, "网络连接失败");
					}
				}
			});

			break;
		case R.id.iv_play_pause:
			if (!adCompleted) {
				break;
			}
			// Play is only reachable after the ad. 0 and 2 start playback and restart polling,
			// while 1 pauses and stops polling. After completion, MediaPlayer.start plays again
			// from the start.
			switch (status_play) {
			case 0:// 播放已结束，点击播放从头播
				System.out.println("status_play::" + status_play);
				status_play = 1;
				player.start();
				updataProgress();
				break;
			case 1:// 正在播放中
				status_play = 2;
				player.pause();
				isPlaying = false;
				break;
			case 2:// 暂停播放
				status_play = 1;
				player.start();
				updataProgress();
				break;
			}
			setPlayIcon();
			break;
		case R.id.tv_change:
			if (vkdetail == null)
				break;
			// The quality list is rebuilt from the current item on every tap.
			selectPop = newSelectPop(0);
			selectPop.show(v);
			break;
		case R.id.iv_sharedweixin:
			if (vkdetail != null) {
				// share2 serves the first two buttons and share1 the QQ ones; the strname index
				// picks the entry for each button.
				SharedUtils.share2(this, vkdetail.vkInfo.shareurl,
						vkdetail.vkInfo.sharetitle, vkdetail.vkInfo.sharetext,
						btm, vkdetail.vkInfo.sharepic,
						strname[0]);
			}
			break;
		case R.id.iv_sharedweixinpengyouquan:
			if (vkdetail != null) {
				SharedUtils.share2(this, vkdetail.vkInfo.shareurl,
						vkdetail.vkInfo.sharetitle, vkdetail.vkInfo.sharetext,
						btm, vkdetail.vkInfo.sharepic,
						strname[1]);
			}
			break;
		case R.id.iv_qq:
			if (vkdetail != null) {
				SharedUtils.share1(this, vkdetail.vkInfo.shareurl,
						vkdetail.vkInfo.sharetitle, vkdetail.vkInfo.sharetext,
						btm, vkdetail.vkInfo.sharepic,
						strname[2]);
			}
			break;
		case R.id.iv_qqzone:
			if (vkdetail != null) {
				SharedUtils.share1(this, vkdetail.vkInfo.shareurl,
						vkdetail.vkInfo.sharetitle, vkdetail.vkInfo.sharetext,
						btm, vkdetail.vkInfo.sharepic,
						strname[3]);
			}
			break;
		case R.id.tv_quanwen:
			if (iquan) {
				iquan = false;
				tv_description_content.setMaxLines(3);
				tv_quanwen.setText("全文");
			} else {
				iquan = true;
				tv_quanwen.setText("收起");
				tv_description_content.setMaxLines(Integer.MAX_VALUE);
			}
			break;
		case R.id.tv_allcritical:
			startNewActivity(new Intent(ctx, CriticalActivity.class)
					.putExtra("module", "vku").putExtra("mod", "video")
					.putExtra("idtype", "vid").putExtra("id", id));
			break;
		case R.id.tv_text_critical:
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx, "请先进行登录。");
				break;
			}
			if (criticalWin == null) {
				criticalWin = new PopWinCritical(ctx);
			}
			criticalWin.show(tv_comment_num, "vku", "video", "vid", id, "");
			break;
		case R.id.ll_vkdownload:
			// Needs a loaded item and a login. The "v" prefix keeps video downloads apart from "m"
			// music downloads of the same id in DownLoadListDao.
			if (vkdetail == null || vkdetail.vkInfo == null)
				break;
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx,"请先进行登录。");
				break;
			}
			// The download dialog is created with this item's three URLs and reused until
			// another item loads in place.
			if (DownLoadListDao.getInstance(ctx).isDown(
					"v" + vkdetail.vkInfo.id)) {
				MyUtils.showToast(ctx, "已下载，无需重复下载。");
				break;
			}
			if (downPop == null) {
				downPop = new SelectDownPop(ctx, new String[] {
						vkdetail.vkInfo.vsurl_down, vkdetail.vkInfo.vhurl_down,
						vkdetail.vkInfo.vshurl_down }, id,
						vkdetail.vkInfo.title);
			}
			downPop.show(v);
			break;
		case R.id.ll_mp3download:
			if (vkdetail == null || vkdetail.vkInfo == null)
				break;
			if (!MyUtils.isLogin()) {
				MyUtils.showToast(ctx, "请先进行登录。");
				break;
			}

			if (TextUtils.isEmpty(vkdetail.vkInfo.murl_down)) {
				MyUtils.showToast(ctx, "该舞码暂无配套音乐。");
				break;
			}

			if (DownLoadListDao.getInstance(ctx).isDown(
					"m" + vkdetail.vkInfo.id)) {
				MyUtils.showToast(ctx, "已下载，无需重复下载。");
				break;
			}

			File file = new File(Environment.getExternalStorageDirectory()
					+ "/92dpw/vku/");
			if (!file.exists()) {
				file.mkdirs();
			}
			// The title from the server becomes the file name. A title with path parts such as
			// "../x" could resolve outside vku, so such a download is refused.
			File mp3File = new File(file, vkdetail.vkInfo.title + ".mp3");
			if (!isInsideFolder(file, mp3File)) {
				MyUtils.showToast(ctx, "下载失败。");
				break;
			}
			MyUtils.showToast(ctx, "加入下载列表");
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.downUrl = vkdetail.vkInfo.murl_down;
			// The fid prefix "m" matches the isDown check above, so a second tap finds the entry
			// already listed.
			downloadInfo.fid = "m" + vkdetail.vkInfo.id;
			downloadInfo.title = vkdetail.vkInfo.title;
			downloadInfo.path = Environment.getExternalStorageDirectory()
					+ "/92dpw/vku/" + vkdetail.vkInfo.title + ".mp3";
			downloadInfo.type = "1";
			downloadInfo.startPos = 0l;
			downloadInfo.fileSize = 0l;
			MyDownloadService.getDownloadManager(MyUtils.getContext())
					.addFileDownLoad(downloadInfo);
			break;
		default:
			break;
		}

	}

	/**
	 * The trailing separator keeps a sibling such as ".../vku2/a.mp3" from passing a prefix test
	 * against ".../vku". Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File target) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * An ad id of "0" opens HelpActivity whatever its mod. "video" loads the ad's item in place,
	 * in the same steps as tapping a related item. "album" and "music" open their screens and
	 * finish this one. The teaching mods open TeachingDetailActivity with type set to the mod and
	 * keep this screen. "mv" does nothing.
	 */
	public void clickAd() {
		if ("0".equals(vkdetail.adInfo.id)) {
			startNewActivity(new Intent(ctx, HelpActivity.class).putExtra(
					"title", vkdetail.adInfo.title).putExtra("url",
					vkdetail.adInfo.url));
			return;
		}
		if ("video".equals(vkdetail.adInfo.mod)) {
			id = vkdetail.adInfo.id;
			adCompleted = false;
			sc_root.scrollTo(0, 0);
			isPlaying = false;
			initData();
		} else if ("mv".equals(vkdetail.adInfo.mod)) {
			
		}else if ("album".equals(vkdetail.adInfo.mod)) {
			ctx.startActivity(new Intent(ctx, AlbumDetailActivity.class).putExtra(
					"id", vkdetail.adInfo.id));
			finish();
		}else if ("music".equals(vkdetail.adInfo.mod)) {
			ctx.startActivity(new Intent(ctx, SingleSongActivity.class).putExtra(
					"id", vkdetail.adInfo.id));
			finish();
		}else if ("jigou".equals(vkdetail.adInfo.mod)) {
			ctx.startActivity(new Intent(ctx, TeachingDetailActivity.class).putExtra("id", vkdetail.adInfo.id).putExtra("type", vkdetail.adInfo.mod));
		}else if ("daoshi".equals(vkdetail.adInfo.mod)) {
			ctx.startActivity(new Intent(ctx, TeachingDetailActivity.class).putExtra("id", vkdetail.adInfo.id).putExtra("type", vkdetail.adInfo.mod));
		}else if ("kecheng".equals(vkdetail.adInfo.mod)) {
			ctx.startActivity(new Intent(ctx, TeachingDetailActivity.class).putExtra("id", vkdetail.adInfo.id).putExtra("type", vkdetail.adInfo.mod));
		}
	}

	/**
	 * Builds "label#url" entries only for non-empty URLs, joined by commas and then split. For
	 * example, only vsurl "a" and vshurl "c" give ["标清#a", "超清#c"]; with all three empty the array
	 * holds one empty string. A new pop is built on every call.
	 */
	public SelectModePop newSelectPop(int which) {
		SelectModePop pop = null;
		if (pop == null) {
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(vkdetail.vkInfo.vsurl)) {
				sb.append("标清#" + vkdetail.vkInfo.vsurl);
			}
			if (!TextUtils.isEmpty(vkdetail.vkInfo.vhurl)) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append("高清#" + vkdetail.vkInfo.vhurl);
			}
			if (!TextUtils.isEmpty(vkdetail.vkInfo.vshurl)) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append("超清#" + vkdetail.vkInfo.vshurl);
			}
			pop = new SelectModePop(ctx, which, sb.toString().split(","));
		}
		return pop;
	}

	/**
	 * States 0 and 2 show the play icon and the title bar, 1 shows the pause icon and hides the
	 * title, and any other value changes nothing.
	 */
	private void setPlayIcon() {
		if (status_play == 0 || status_play == 2) {
			iv_play_pause
					.setImageResource(R.drawable.play);
			ll_title.setVisibility(View.VISIBLE);

		} else if (status_play == 1) {
			iv_play_pause
					.setImageResource(R.drawable.pause);
			ll_title.setVisibility(View.GONE);
		}
	}

	/**
	 * isChange is checked first, so a quality switch resumes at the saved millisecond position and
	 * keeps the old duration setup. The main video sets maxProgress in seconds, for example 125400
	 * ms to 125, with pos 376/125 ≈ 3.0 px. The ad plays with the controls hidden and no progress
	 * polling.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (this != null) {
			if (isChange) {
				player.start();
				player.seekTo(changePosition);
				status_play = 1;
				setPlayIcon();
				isChange = false;
				updataProgress();
			} else if (adCompleted) {
				tv_change.setVisibility(View.VISIBLE);
				status_play = 0;
				setPlayIcon();
				maxProgress = mp.getDuration() / 1000;
				pb_loading.setVisibility(View.GONE);
				progress_play.setMax(maxProgress);
				pos = (float) progressbarWidth / maxProgress;
				setTotalTime();
				if (player != null) {
					player.start();
					status_play = 1;
					setPlayIcon();
					updataProgress();
				}
			} else {
				isHindden = true;
				ll_controlprogress.setVisibility(View.GONE);
				ll_title.setVisibility(View.GONE);
				pb_loading.setVisibility(View.GONE);
				if (player != null) {
					player.start();
				}
			}
		}
	}

	/**
	 * Read by the polling thread on every loop. Pausing, switching items or quality, completion
	 * and onDestroy clear it, which ends the loop within one second.
	 */
	boolean isPlaying = true;

	/**
	 * Sets the flag before starting the thread, so the loop's first check passes. Each iteration
	 * sends the position in whole seconds as message 1, then sleeps one second.
	 */
	private void updataProgress() {
		isPlaying = true;
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				while (isPlaying) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = player.getCurrentPosition() / 1000;
					handler.sendMessage(msg);
					SystemClock.sleep(1000);
				}
			}
		});

	}

	/**
	 * Splits maxProgress seconds into zero-padded hh:mm:ss for the label; 3725 gives 01:02:05.
	 * totalTime drops a zero hour or minute, so 125 becomes "02分05秒".
	 */
	public String setTotalTime() {
		String hour = maxProgress / 3600 + "";
		String minu = maxProgress % 3600 / 60 + "";
		String sec = maxProgress % 60 + "";
		if (hour.length() < 2)
			hour = "0" + hour;
		if (minu.length() < 2)
			minu = "0" + minu;
		if (sec.length() < 2)
			sec = "0" + sec;
		tv_total_time.setText(hour + ":" + minu + ":" + sec);

		totalTime = (Integer.parseInt(hour) == 0 ? "" : hour + "时")
				+ (Integer.parseInt(minu) == 0 ? "" : minu + "分") + sec + "秒";
		return hour + ":" + minu + ":" + sec;
	}

	/**
	 * Returns at once when no item is loaded. Otherwise it resets the bar to 0 through the
	 * handler, marks playback ended and stops polling. At the end of the main video adCompleted is
	 * already true, so nothing more is loaded and the play button starts it again.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (vkdetail == null || vkdetail.vkInfo == null) {
			return;
		}
		System.out.println("广告播放完毕。。。。");
		System.out.println("onCompletion:::");
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = 0;
		handler.sendMessage(msg);
		status_play = 0;
		isPlaying = false;
		setPlayIcon();
		// Only the end of the ad, or an ad that cannot be set, gets here with adCompleted false.
		// The main video is loaded next, preferring vhurl and falling back to vsurl when vhurl is
		// empty. The flag flips to true after the try, so it changes even if setDataSource throws.
		if (!adCompleted) {
			pb_loading.setVisibility(View.VISIBLE);
			if (player != null) {
				player.reset();
				try {
					if (TextUtils.isEmpty(vkdetail.vkInfo.vhurl)) {
						player.setDataSource(vkdetail.vkInfo.vsurl);
					} else {
						player.setDataSource(vkdetail.vkInfo.vhurl);
					}
					player.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				adCompleted = !adCompleted;
			}
		}

	}

	/**
	 * Returning false makes MediaPlayer call onCompletion next. A failed ad therefore moves on to
	 * the main video.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		pb_loading.setVisibility(View.GONE);
		System.out.println("what::::" + what);
		System.out.println("extra::::" + extra);
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * Hides the spinner that a touch seek showed.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {

		pb_loading.setVisibility(View.GONE);
	}

	/**
	 * Set by changeSH and cleared in onPrepared once playback resumes at changePosition, which
	 * holds milliseconds.
	 */
	boolean isChange;
	private int changePosition;

	/**
	 * Saves the current position, stops polling and loads the chosen URL; onPrepared then starts
	 * it and seeks back. If the URL cannot be set, the spinner is never shown and isChange stays
	 * set.
	 */
	public void changeSH(String mode, String vUrl) {
		isChange = true;
		changePosition = player.getCurrentPosition();
		tv_change.setText(mode);
		isPlaying = false;
		try {
			player.reset();
			System.out.println(vUrl);
			player.setDataSource(vUrl);
			player.prepareAsync();
			pb_loading.setVisibility(View.VISIBLE);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row adapter for the season and recommended lists; each row's click loads that album item on
	 * this same screen.
	 */
	class VKDetailAdapter extends VkDetailAdapter<Album> {

		public VKDetailAdapter(Context ctx, List<Album> datas) {
			super(ctx, datas);
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.v = convertView;
			vh.title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.date = (TextView) convertView.findViewById(R.id.tv_dancer);
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_img);
		}

		/**
		 * The view held in vh.title shows wuzhetag and the one in vh.date shows the title.
		 */
		@Override
		public void initItemData(ViewHolder vh, Album t, int position) {
			vh.title.setText(t.wuzhetag);
			vh.date.setText(t.title);
			vh.icon.setTag(position);
			MyBitmapUtils.display(vh.icon, t.pic);
			vh.v.setOnClickListener(new ViewClick(t.id));
		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.list_item_reason2, null);
		}

		class ViewClick implements OnClickListener {
			private String id;

			public ViewClick(String id) {
				this.id = id;
			}

			/**
			 * Loads the tapped item in place. The outer id is replaced, the ad flow is rearmed,
			 * and the page scrolls to the top. Polling stops before initData fetches the new item.
			 */
			@Override
			public void onClick(View v) {
				VKDetailActivity.this.id = id;
				adCompleted = false;
				sc_root.scrollTo(0, 0);
				pb_loading.setVisibility(View.VISIBLE);
				isPlaying = false;
				VKDetailActivity.this.initData();
			}

		}
	}
	
	
}
