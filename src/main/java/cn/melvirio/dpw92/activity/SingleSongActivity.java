/*
 * Plays one song on a detail screen, either a local media URI passed in the "path" extra or a
 * network song fetched by its "id" extra. With no path, getData posts the id to the server on a
 * background thread, parses the reply into music, and initUi on the UI thread loads music.url into
 * the single MediaPlayer. onPrepared starts playback, sizes the progress bar in seconds and starts
 * updataProgress, whose thread sends the position to handler once a second to move the bar, time
 * text and pointer. The isPlaying flag ends that loop, and play (1 or 0) drives the play button
 * and touch seeking. Previous and next walk the song list from SongListDao and wrap at both ends.
 */
package cn.melvirio.dpw92.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.SharedPop;
import cn.melvirio.dpw92.protocol.SingleSongProtocol;
import cn.melvirio.dpw92.service.MyDownloadService;
import cn.melvirio.dpw92.sql.SongListDao;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks and for the player's prepared, completion and error
 * callbacks, so all playback state lives in its fields.
 */
public class SingleSongActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	/**
	 * Replaced by playNext and playPre before each getData call, so it always names the song being
	 * fetched.
	 */
	public String id;// 歌曲id
	/**
	 * Null until the first server reply parses; in network mode onClick ignores every button while
	 * it is null.
	 */
	public Music music;
	/**
	 * A non-empty value puts the activity in local mode, and onClick, onError and onCompletion all
	 * branch on it.
	 */
	private String path;// 本地歌曲播放地址
	private List<Music> allSong;// 所有歌曲

	private RelativeLayout rl_bg;
	private RelativeLayout rl_progress;
	private TextView tv_detail_vname;
	private TextView tv_shared;
	private ImageView iv_songimg;
	private TextView tv_currenttime;
	private TextView tv_totaltime;
	private ProgressBar progress_play;

	private TextView tv_play_pause;

	private ImageView iv_bgbg;

	private ImageView iv_iscollect;

	private ImageView progress_point;

	/**
	 * Stays zero until the first layout pass, then holds the bar's right edge minus the
	 * container's left edge, in pixels.
	 */
	private int progresswidth;// 进度条长度

	private MediaPlayer mMediaPlayer;

	/**
	 * The no-argument Handler binds to the thread that builds the activity, so handleMessage runs
	 * on the UI thread. msg.obj is the position in whole seconds; at 90 s the bar shows 90 and the
	 * text shows "01:30".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress_play.setProgress((Integer) msg.obj);
			tv_currenttime.setText(setTime((Integer) msg.obj));
			// pos is pixels per second, so a 300 px bar with a 150 s song gives 2.0, and at 45 s
			// the pointer margin is 90 px.
			int curPos = (int) (pos * progress_play.getProgress());
			setPointPos(curPos);
		}
	};

	/**
	 * Flipped only after the server confirms a favorite change.
	 */
	private boolean isFavorite;// 歌曲是否收藏过

	/**
	 * Song duration in whole seconds, set in onPrepared.
	 */
	private int maxProgress;// 进度条最大值
	private float pos;
	/**
	 * Reset to null in initUi so that the next popup is built from the newly loaded song.
	 */
	private SharedPop share;
	/**
	 * Set to 1 when playback starts and 0 on pause; touch seeking works only while it is non-zero.
	 */
	public int play = 0; // 是否正在播放

	@Override
	public void initView() {
		setContentView(R.layout.activity_musicdetail);

		// 监听数据库变化
		ctx.getContentResolver().registerContentObserver(uri, true, observer);
		// 获取intent对象 得到
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		path = intent.getStringExtra("path");

		String title = intent.getStringExtra("title");

		// 控件初始化
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);

		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		tv_detail_vname = (TextView) findViewById(R.id.tv_detail_vname);
		tv_shared = (TextView) findViewById(R.id.tv_shared);
		iv_songimg = (ImageView) findViewById(R.id.iv_songimg);
		TextView tv_vk = (TextView) findViewById(R.id.tv_vk);// 关联舞码
		TextView tv_mv = (TextView) findViewById(R.id.tv_mv);// 关联mv
		TextView tv_add = (TextView) findViewById(R.id.tv_add);// 添加上列表
		LinearLayout ll_collect = (LinearLayout) findViewById(R.id.ll_collect);// 收藏
		TextView tv_download = (TextView) findViewById(R.id.tv_download);// 下载

		tv_vk.setOnClickListener(this);
		tv_mv.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		tv_download.setOnClickListener(this);

		iv_iscollect = (ImageView) findViewById(R.id.iv_iscollect);

		TextView tv_presong = (TextView) findViewById(R.id.tv_presong);
		tv_play_pause = (TextView) findViewById(R.id.tv_play_pause);
		TextView tv_nextsong = (TextView) findViewById(R.id.tv_nextsong);
		TextView tv_songlist = (TextView) findViewById(R.id.tv_songlist);

		tv_presong.setOnClickListener(this);
		tv_nextsong.setOnClickListener(this);
		tv_shared.setOnClickListener(this);

		iv_bgbg = (ImageView) findViewById(R.id.iv_bgbg);
		tv_play_pause.setOnClickListener(this);
		tv_songlist.setOnClickListener(this);

		// One player serves the whole activity; it is reset before each new source and released in
		// onDestroy.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);

		// 6 dp in pixels, subtracted from each touch x in ProgreddOnTouchListener.
		barInset = MyUtils.dip2px(ctx, 6);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		progress_play = (ProgressBar) findViewById(R.id.progress_play);
		progress_point = (ImageView) findViewById(R.id.progress_point);
		tv_currenttime = (TextView) findViewById(R.id.tv_currenttime);
		tv_totaltime = (TextView) findViewById(R.id.tv_totaltime);

		rl_progress.setOnTouchListener(new ProgreddOnTouchListener());
		ViewTreeObserver viewTreeObserver = progress_play.getViewTreeObserver();
		// The bar's position is known only after layout, so the listener reads it once and then
		// removes itself so it does not run on every later layout.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				progress_play.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// 值准确
				progresswidth = progress_play.getRight() - rl_progress.getLeft();
			}
		});
		if (TextUtils.isEmpty(path)) {
			getData();
		} else {
			// 说明是播放本地媒体库的歌曲
			tv_detail_vname.setText(title);
			Uri uri = Uri.parse(path);
			if (mMediaPlayer != null) {
				// reset returns the player to idle so setDataSource is allowed; prepareAsync later
				// calls onPrepared, which starts playback.
				mMediaPlayer.reset();
				try {
					mMediaPlayer.setDataSource(this, uri);
					mMediaPlayer.prepareAsync();
				} catch (IllegalStateException | IllegalArgumentException | SecurityException e) {
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 设置歌曲进度指针位置
	 */
	private void setPointPos(int positon) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress_point.getLayoutParams();
		layoutParams.setMargins(positon, 0, 0, 0);
		progress_point.setLayoutParams(layoutParams);
	}

	/**
	 * 设置歌曲进度指针位置
	 * 
	 * @param positon
	 */
	private void setWidPosition(int positon) {
		// Clamps to the bar; with progresswidth 300, a touch at 350 becomes 300, which is 100
		// percent.
		if (positon < 0) {
			positon = 0;
		} else if (positon > progresswidth) {
			positon = progresswidth;
		}
		// With progresswidth 300, positon 150 and maxProgress 200, persent is 0.5, progress is 100
		// and the player seeks to 100000 ms.
		float persent = (float) positon / progresswidth;
		int currentProgress = (int) (maxProgress * persent);
		progress_play.setProgress(currentProgress);
		mMediaPlayer.seekTo(currentProgress * 1000);
		setPointPos(positon);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isPlaying is cleared first so the progress thread leaves its loop before the player is
		// released and nulled.
		if (mMediaPlayer != null) {
			isPlaying = false;
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		ctx.getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public void initData() {
	}

	/**
	 * The request carries the token pair and three DES-encrypted fields: "keys" listing the field
	 * names, xid as the song id and uid as the user id. When a reply arrives, the loading dialog
	 * is closed, the "data" object is parsed into music and initUi runs on the UI thread. A JSON
	 * error is only printed, so music keeps the previous song.
	 */
	public void getData() {

		if (!TextUtils.isEmpty(id)) {

			ThreadUtils.runInThread(new Runnable() {

				@Override
				public void run() {
					String requestUrl = String.format(NetConstant.ALLDATA_URL, "mku", "music", "view");
					NameValuePair keysDes = new BasicNameValuePair("keys", Des.encrypt("xid,uid"));
					NameValuePair xidDes = new BasicNameValuePair("xid", Des.encrypt(id));
					NameValuePair uidDes = new BasicNameValuePair("uid", Des.encrypt(BaseApplication.userID));

					String result = HttpClientUtil.sendPostRequest(ctx, requestUrl, MyUtils.getTokenPair(), keysDes,
							xidDes, uidDes);
					// A null reply returns without sending CLOSE_DIALOG.
					if (result == null) {
						MyUtils.showToast(ctx, "联网失败，请检查网络。");
						return;
					}
					System.out.println(result);
					SingleSongProtocol protocol = new SingleSongProtocol();
					loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
					try {
						music = protocol.getVkdetail(new JSONObject(result).getJSONObject("data"));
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
			});
		}
	}

	/**
	 * Records the song in SongListDao with addSingleSong2, shows its title, pictures and favorite
	 * state, then prepares music.url; playback begins in onPrepared.
	 */
	private void initUi() {
		// 添加歌曲到数据库
		SongListDao.getInstance(ctx).addSingleSong2(music);
		tv_detail_vname.setText(music.title);

		try {
			MyBitmapUtils.display2(iv_songimg, music.pic, R.drawable.noimg_music);
			if (music.bgpic == null) {
				music.bgpic = "";
			}
			MyBitmapUtils.display2(iv_bgbg, music.bgpic, R.drawable.bg_background);
		} catch (Exception e) {
		}

		// Only 1 marks the song as collected. Any other value shows it as not collected.
		if (music.favorited == 1) {
			isFavorite = true;
			iv_iscollect.setImageResource(R.drawable.collected);
		} else {
			isFavorite = false;
			iv_iscollect.setImageResource(R.drawable.ss_collect);
		}
		share = null;

		// Reaches the player only if it is not null, so nothing is prepared after onDestroy has
		// released it.
		Uri uri = Uri.parse(music.url);
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			try {
				mMediaPlayer.setDataSource(this, uri);
				mMediaPlayer.prepareAsync();
			} catch (IllegalStateException | IllegalArgumentException | SecurityException e) {
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调出底部菜单
	 */
	private void showSharedPopup(View v) {
		System.out.println(music.sharepic);
		System.out.println(music.sharetitle);
		System.out.println(music.sharetext);
		System.out.println(music.shareurl);

		if (share == null) {
			// The popup is built once per song, with the share fields of the song shown.
			share = new SharedPop(ctx, music.sharepic, btm, music.sharetitle, music.sharetext, music.shareurl);
		}
		share.show(v);
	}

	@Override
	public void onClick(View v) {
		// 表示播放本地资源
		if (!TextUtils.isEmpty(path)) {
			switch (v.getId()) {
			case R.id.tv_presong:
			case R.id.tv_nextsong:
				Uri uri = Uri.parse(path);
				mMediaPlayer.reset();
				try {
					mMediaPlayer.setDataSource(this, uri);
					mMediaPlayer.prepareAsync();
				} catch (IllegalStateException | IllegalArgumentException | SecurityException e) {
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case R.id.tv_play_pause:
				// Pausing clears isPlaying so the progress thread stops, and resuming calls
				// updataProgress to start a new one.
				if (play == 1) {
					play = 0;
					mMediaPlayer.pause();
					isPlaying = false;
					setPlay();
				} else {
					play = 1;
					mMediaPlayer.start();
					updataProgress();
					setPause();
				}
				break;

			default:
				break;
			}

		} else if (TextUtils.isEmpty(path) && music == null) {

		} else {
			switch (v.getId()) {
			case R.id.tv_shared:// 调出底部菜单
				if (music != null) {
					showSharedPopup(v);
				}
				break;
			case R.id.tv_vk:// 舞码
				// A vid of "0" means the song has no related dance code; otherwise that detail
				// screen opens and this one finishes.
				if (music.vid.equals("0")) {
					MyUtils.showToast(ctx, "该音乐无相关舞码。");
					return;
				}
				startActivity(new Intent(ctx, VKDetailActivity.class).putExtra("id", music.vid));
				finish();
				break;
			case R.id.tv_mv:// MV
				if (music.mid.equals("0")) {
					MyUtils.showToast(ctx, "该音乐无相关mv。");
					return;
				}
				startActivity(new Intent(ctx, MVDetailActivity.class).putExtra("id", music.mid));
				finish();

				// Finishes every MVDetailActivity already registered in activityList.
				for (int i = 0; i < BaseApplication.activityList.size(); i++) {
					Activity activity = BaseApplication.activityList.get(i);
					if (activity instanceof MVDetailActivity) {
						activity.finish();
					}
				}
				break;
			case R.id.tv_add:// 添加到播放列表
				SongListDao.getInstance(ctx).addSingleSong(music);
				break;
			case R.id.ll_collect:// 收藏
				// Favoriting requires login; show() opens a dialog that dismiss() closes on both
				// the success and failure paths.
				if (!MyUtils.isLogin()) {
					MyUtils.showToast(ctx, "请先进行登录。");
					return;
				}
				show();
				ThreadUtils.runInThread(new Runnable() {

					@Override
					public void run() {
						// Sends action 2 when the song is already a favorite and 1 otherwise; the
						// icon and isFavorite change only after a successful result.
						boolean isSuccess = like_collect("mku", "music", "favorite", "xid", id,
								isFavorite ? 2 : 1, null);
						if (isSuccess) {
							dismiss();
							ThreadUtils.runUIThread(new Runnable() {

								@Override
								public void run() {

									if (isFavorite) {
										MyUtils.showToast(ctx, "取消收藏");
										iv_iscollect.setImageResource(R.drawable.ss_collect);
									} else {
										iv_iscollect.setImageResource(R.drawable.collected);
										MyUtils.showToast(ctx, "已收藏");
									}

									isFavorite = !isFavorite;
								}
							});
						} else {
							dismiss();
						}
					}
				});

				break;
			case R.id.tv_download:// 下載
				// Downloading needs a download URL and a logged-in user, checked in that order.
				if (TextUtils.isEmpty(music.url_down)) {
					MyUtils.showToast(ctx, "无法获得下载地址，请检查网络。");
					return;
				}
				// 判断是否登陆
				if (!MyUtils.isLogin()) {
					MyUtils.showToast(ctx, "请先进行登录。");
					return;
				}
				download();
				break;

			case R.id.tv_presong:// 上一首
				playPre();
				break;
			case R.id.tv_play_pause:
				if (play == 1) {
					play = 0;
					mMediaPlayer.pause();
					setPlay();
				} else {
					play = 1;
					mMediaPlayer.start();
					setPause();
				}
				break;
			case R.id.tv_nextsong:
				playNext();
				break;
			case R.id.tv_songlist:// 查看歌曲列表

				// 获得在当前应用开启的activity

				for (int i = 0; i < BaseApplication.activityList.size(); i++) {
					Activity activity = BaseApplication.activityList.get(i);
					if (activity instanceof SongListActivity) {
						activity.finish();
						break;
					}
				}
				startNewActivity(SongListActivity.class);

				break;
			}
		}
	}

	/**
	 * 下载歌曲
	 */
	public void download() {

		// Queues a download into 92dpw/music on external storage, creating the folder if needed.
		// getName keeps only the last path segment, so a title "a/b" is saved as "b.mp3". The fid
		// is "s" plus the song id, and the download starts at byte 0 with size 0.
		if (music != null) {
			// 创建文件
			File file = new File(Environment.getExternalStorageDirectory() + "/92dpw/music/");
			if (!file.exists()) {
				file.mkdirs();
			}
			// 创建下载对象
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.downUrl = music.url_down;
			downloadInfo.fid = "s" + music.id;
			downloadInfo.title = music.title;
			String fileName = new File(music.title + ".mp3").getName();
			downloadInfo.path = Environment.getExternalStorageDirectory() + "/92dpw/music/" + fileName;
			downloadInfo.type = "3";
			downloadInfo.startPos = 0;
			downloadInfo.fileSize = 0;

			MyDownloadService.getDownloadManager(MyUtils.getContext()).addFileDownLoad(downloadInfo);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Network songs skip to the next list entry. Local songs are prepared again from
		// path.
		if (TextUtils.isEmpty(path)) {
			MyUtils.showToast(ctx, "找不到资源，播放下一首");
			playNext();
		} else {
			Uri uri = Uri.parse(path);
			mMediaPlayer.reset();
			try {
				mMediaPlayer.setDataSource(this, uri);
				mMediaPlayer.prepareAsync();
			} catch (IllegalStateException | IllegalArgumentException | SecurityException e) {
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returning true keeps MediaPlayer from also calling onCompletion for this error.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			play = 1;
			setPause();
			// A 215400 ms duration gives maxProgress 215, shown as "03:35"; pos is then
			// progresswidth divided by 215.
			maxProgress = mMediaPlayer.getDuration() / 1000;
			progress_play.setMax(maxProgress);

			pos = (float) progresswidth / (float) maxProgress;
			tv_totaltime.setText(setTime(maxProgress));

			updataProgress();
		}
	}

	/**
	 * The loop condition for updataProgress threads; cleared on pause, completion and onDestroy.
	 */
	boolean isPlaying;
	private int barInset;

	/**
	 * 更新进度
	 */
	private void updataProgress() {
		// Each call starts a new background thread that reports the position in seconds about once
		// a second for as long as isPlaying stays true.
		isPlaying = true;
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				while (isPlaying) {
					if (mMediaPlayer != null) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = mMediaPlayer.getCurrentPosition() / 1000;
						handler.sendMessage(msg);
						SystemClock.sleep(1000);
					}
				}
			}
		});
	}

	/**
	 * 设置时间
	 * 
	 * @param seconds
	 * @return
	 */
	public String setTime(int seconds) {

		// Builds "mm:ss" and pads single digits with a leading zero, so 65 seconds gives "01:05"
		// and 9 seconds gives "00:09".
		String hour = String.valueOf(seconds / 3600);
		String minu = String.valueOf((seconds % 3600) / 60);
		String sec = String.valueOf(seconds % 60);
		if (sec.length() < 2) {
			sec = "0" + sec;
		}

		if (minu.length() < 2) {
			minu = "0" + minu;
		}
		return minu + ":" + sec;

	}

	@Override
	public void onCompletion(MediaPlayer mp) {// 歌曲播放完毕，切换下一首

		isPlaying = false;
		setPlay();

		// Network songs advance through the list. Local songs loop, because start after completion
		// plays again from the beginning.
		if (TextUtils.isEmpty(path)) {
			playNext();
		} else {
			isPlaying = true;
			mMediaPlayer.start();
		}
	}

	/**
	 * Shows the pause icon while the song plays. setBounds is needed because setCompoundDrawables
	 * uses the drawable's bounds as they are.
	 */
	private void setPause() {
		Drawable img = getResources().getDrawable(R.drawable.pause);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		tv_play_pause.setCompoundDrawables(null, img, null, null);
	}

	/**
	 * Shows the play icon while playback is stopped or paused.
	 */
	private void setPlay() {
		Drawable img = getResources().getDrawable(R.drawable.play);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		tv_play_pause.setCompoundDrawables(null, img, null, null);
	}

	/**
	 * 播放下一首歌曲
	 */
	private void playNext() {
		// Reloads the list and finds the current song by id, then loads the next entry and wraps
		// from the last to the first. With three songs and the current one at index 2, index 0
		// loads. If the current song is not in the list, the first entry loads and observers of
		// uri are notified.
		allSong = SongListDao.getInstance(ctx).getAllSong();
		if (allSong.size() != 0) {
			System.out.println("歌曲 id" + id);
			for (int i = 0; i < allSong.size(); i++) {
				// 找到对应的歌曲
				if (allSong.get(i).id.equals(music.id)) {
					if (i == allSong.size() - 1) {// 最后一首歌曲的情况
						i = 0;
					} else {
						i++;
					}
					id = allSong.get(i).id;
					getData();
					return;
				}
			}
			System.out.println("后面的歌曲id" + id);
			id = allSong.get(0).id;
			MyUtils.getContext().getContentResolver().notifyChange(uri, null);
			getData();
		} else {
			MyUtils.showToast(ctx, "播放列表中暂无歌曲");
		}
	}

	/**
	 * 播放上一首歌曲
	 */
	private void playPre() {
		// The mirror of playNext: index 0 wraps to the last entry, and a song missing from the
		// list falls back to the last entry.
		allSong = SongListDao.getInstance(ctx).getAllSong();
		if (allSong.size() != 0) {
			for (int i = 0; i < allSong.size(); i++) {
				// 找到对应的歌曲
				if (allSong.get(i).id.equals(music.id)) {
					if (i == 0) {// 第一首歌曲的情况
						i = allSong.size() - 1;
					} else {
						i--;
					}
					id = allSong.get(i).id;
					getData();
					return;
				}
			}
			MyUtils.getContext().getContentResolver().notifyChange(uri, null);
			id = allSong.get(allSong.size() - 1).id;
			getData();
		} else {
			MyUtils.showToast(ctx, "播放列表中暂无歌曲");
		}
	}

	/**
	 * 监听数据库变化注册器
	 */
	private Uri uri = Uri.parse("content://cm.oppoa.belly.songlist.content.changed");
	/**
	 * The Handler is created during field initialization on the UI thread, so onChange runs there
	 * and reloads allSong from the database.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			allSong = SongListDao.getInstance(ctx).getAllSong();

		}
	};
	/**
	 * Every touch event, including down, move and up, seeks to the touched x. Touches are consumed
	 * only while play is non-zero and fall through otherwise.
	 */
	private class ProgreddOnTouchListener implements View.OnTouchListener{
		
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumer = false;
			if (play != 0) {
				// The touch x is shifted left by barInset (6 dp in pixels) before clamping and seeking.
				int marginleft = (int) event.getX()-barInset;
				setWidPosition(marginleft);
				consumer = true;
			}
			return consumer;
		}
	}
	
}
