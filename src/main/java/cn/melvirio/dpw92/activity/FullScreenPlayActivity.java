/*
 * Plays the video at the intent's "path" full screen on a SurfaceView, with a title, a play/pause
 * button and a progress bar you can touch to seek. initView builds the MediaPlayer and starts an
 * async prepare; onPrepared sizes the bar in seconds and starts playback plus a thread that posts
 * the position every second to handler, which moves the bar and its point. Message 99 restarts
 * playback only when the activity is resumed, the surface exists and the player is prepared.
 * onResume and surfaceChanged send it, so whichever happens last starts playback.
 */
package cn.melvirio.dpw92.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import java.io.IOException;

public class FullScreenPlayActivity extends BaseActivity implements
		View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

	private SurfaceView sfv_player;
	MediaPlayer player;
	private RelativeLayout rl_title;
	private LinearLayout ll_buttom_status;
	private ImageView iv_play_pause;
	/**
	 * Whether the title and bottom bar are visible; rl_click toggles it and setPlayIcon overrides
	 * it.
	 */
	boolean isShow;
	private TextView tv_totallenth;
	/**
	 * Loop flag for the polling thread; clearing it stops the thread within about one second.
	 */
	boolean isPlaying;
	private ProgressBar progressbar;
	private int width;
	private RelativeLayout rl_vedio_activity;
	private RelativeLayout rl_progress;
	private ImageView progress_point;
	private int barInset;
	/**
	 * isResume, isSurfaveviewCreate and isPrepared must all be true before message 99 starts the
	 * player.
	 */
	private boolean isResume;
	private boolean isSurfaveviewCreate;
	private boolean isPrepared;// 准备完成后才能播放
	// 播放状态描述
	private int status_play = 0;
	private String totalTime;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 设置进度
				progressbar.setProgress((Integer) msg.obj);

				// Converts seconds to a pixel margin; for example, with pos 2.0 at 150 s the point
				// sits 300 px in.
				int curPos = (int) (pos * progressbar.getProgress());
				setPointPos(curPos);
				break;
			case 99:
				if (isResume && isSurfaveviewCreate && isPrepared) {
					player.start();
					isPlaying = true;
					// 更新进度
					upDateProgress();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		// Stops the polling loop as well as playback; onResume restarts both through message 99.
		player.pause();
		isResume = false;
		isPlaying = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
		handler.sendEmptyMessage(99);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_play_pause:
			// 0 and 2 start the player and move to 1, while 1 pauses and moves to 2.
			switch (status_play) {
			// 开始播放
			case 0:
				status_play = 1;
				player.start();
				break;
			// 暂停
			case 1:
				status_play = 2;
				player.pause();
				break;
			case 2:
				status_play = 1;
				player.start();
				break;
			}
			setPlayIcon();
			break;

		case R.id.rl_click:
			isShow = !isShow;
			if (isShow) {
				rl_title.setVisibility(View.VISIBLE);
				ll_buttom_status.setVisibility(View.VISIBLE);
			} else {
				rl_title.setVisibility(View.GONE);
				ll_buttom_status.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void initView() {
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fullcreed_vedio);
		// Left and right padding of the track in pixels; both the touch offset and the point's
		// minimum margin use it.
		barInset = MyUtils.dip2px(ctx, 6);

		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_buttom_status = (LinearLayout) findViewById(R.id.ll_buttom_status);
		iv_play_pause = (ImageView) findViewById(R.id.iv_play_pause);
		iv_play_pause.setOnClickListener(this);

		// 返回按钮
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);

		Intent intent = getIntent();
		// 获取视频标题
		String title = intent.getStringExtra("title");
		// 获取视频路径
		String path = intent.getStringExtra("path");

		TextView tv_detail_vname = (TextView) findViewById(R.id.tv_detail_vname);
		tv_detail_vname.setText(title);
		RelativeLayout rl_click = (RelativeLayout) findViewById(R.id.rl_click);
		rl_click.setOnClickListener(this);

		// 总时间长度
		tv_totallenth = (TextView) findViewById(R.id.tv_totallenth);

		sfv_player = (SurfaceView) findViewById(R.id.sfv_player);
		SurfaceHolder surfaceHolder = sfv_player.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnPreparedListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnSeekCompleteListener(this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		progress_point = (ImageView) findViewById(R.id.progress_point);

		// 进度条
		ViewTreeObserver vto = rl_progress.getViewTreeObserver();
		// Runs once, removing itself, to read the track width after layout; onPrepared derives pos
		// from progressbarWidth, so it needs this value.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				rl_progress.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				// 获得宽度
				width = rl_progress.getRight() - rl_progress.getLeft();
				progressbarWidth = width - barInset * 2;
			}
		});

		ProgreddOnTouchListener progressListener = new ProgreddOnTouchListener();
		rl_progress.setOnTouchListener(progressListener);

		// prepareAsync returns at once and onPrepared follows later; if any exception is caught,
		// the player never becomes prepared and message 99 never starts it.
		player.reset();
		try {
			player.setDataSource(path);
			// 意味着该方法没有阻塞
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		setPlayIcon();
		// The duration in milliseconds is truncated to whole seconds; the bar works in seconds
		// throughout.
		maxProgress = mp.getDuration() / 1000;
		progressbar.setMax(maxProgress);

		// Pixels per second; for example, a 600 px track and 300 s gives 2.0.
		pos = progressbarWidth / (float) maxProgress;

		setTotalTime();
		status_play = 1;
		player.start();

		// 暂停状态
		iv_play_pause.setImageResource(R.drawable.pause);

		// 更新进度
		upDateProgress();
	}

	/**
	 * Sets isPlaying before starting the thread so the loop runs at least once.
	 */
	private void upDateProgress() {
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
	 * 设置总时长
	 */
	private void setTotalTime() {
		// For 3725 s this gives "01:02:05" on screen and totalTime "01时02分05秒"; zero hours or
		// minutes are left out of totalTime.
		String hour = String.valueOf(maxProgress / 3600);
		String minu = String.valueOf(maxProgress % 3600 / 60);
		String sec = String.valueOf(maxProgress % 60);
		hour = hour.length() < 2 ? "0" + hour : hour;
		minu = minu.length() < 2 ? "0" + minu : minu;
		sec = sec.length() < 2 ? "0" + sec : sec;
		tv_totallenth.setText(hour + ":"+minu + ":" + sec);

		totalTime = (Integer.parseInt(hour) == 0 ? "" : (hour + "时"))
				+ (Integer.parseInt(minu) == 0 ? "" : minu + "分") + sec
				+ "秒";
	}

	/**
	 * 设置播放状态的图标
	 */
	private void setPlayIcon() {
		// Paused or stopped shows the play icon and the title; playing hides the title.
		if (status_play == 0 || status_play == 2) {
			iv_play_pause.setImageResource(R.drawable.play);
			rl_title.setVisibility(View.VISIBLE);
			isShow = true;
		} else if (status_play == 1) {
			iv_play_pause.setImageResource(R.drawable.pause);
			rl_title.setVisibility(View.GONE);
			isShow = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets to state 0 so the next tap restarts from the beginning, and stops the polling
		// loop.
		status_play = 0;
		setPlayIcon();

		isPlaying = false;
		progressbar.setProgress(0);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer also call onCompletion, so an error resets the
		// controls.
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Surface readiness is set here rather than in surfaceCreated, so the start attempt
		// follows a known size.
		isSurfaveviewCreate = true;
		handler.sendEmptyMessage(99);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaveviewCreate = false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	/**
	 * 窗口可以到达的最大进度 （除去左右 两个padding值）
	 */
	int progressbarWidth = 0;
	/**
	 * 当前进度
	 */
	int currentProgress = 0;

	/**
	 * 最大进度（秒）
	 */
	int maxProgress = 0;

	/**
	 * 每秒对应的像素
	 */
	float pos = 0.0f;

	@Override
	public void initData() {

	}

	/**
	 * 手指在SeekBar上点击和滑动触发的OnTouch事件
	 * 
	 */
	private class ProgreddOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Touch x measured from the start of the track, past the left inset.
			int marginleft = (int) event.getX() - barInset;

			setWidPosition(marginleft);
			return true;
		}

	}

	private void setWidPosition(int positon) {

		// Clamps to 0..progressbarWidth; for example, a 600 px track, 300 s and a touch at 150
		// gives 0.25, so 75 s and seekTo(75000).
		positon = positon < 0 ? 0 : positon > progressbarWidth ? progressbarWidth
				: positon;
		float persent = positon / (float) progressbarWidth;
		currentProgress = (int) (maxProgress * persent);
		progressbar.setProgress(currentProgress);
		player.seekTo(currentProgress * 1000);

		setPointPos(positon);
	}
	
	@Override
	protected void onDestroy() {
		// Clears isPlaying so the polling thread exits, then stops and releases the player and
		// nulls it.
		super.onDestroy();
		isPlaying = false;
		
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;
			
		}
	}

	/**
	 * 设置进度点的位置
	 * 
	 * @param positon
	 */
	private void setPointPos(int positon) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress_point
				.getLayoutParams();
		// Keeps the point at least barInset from the left edge.
		positon = positon < barInset ? barInset : positon;
		layoutParams.setMargins(positon, 0, 0, 0);
		progress_point.setLayoutParams(layoutParams);
	}

}
