/*
 * Full-screen playback screen that borrows the MediaPlayer already owned by an open detail
 * activity, chosen by the "type" extra: "0"/"1" take it from VKDetailActivity, any other value
 * from MVDetailActivity, and "0"/"2" mark the video as an ad. The track width is measured once
 * after layout, and when the surface exists the player is bound to it, its duration in seconds
 * becomes the bar maximum, playback starts and a background loop posts the current second once a
 * second to the handler, which moves the bar and its point. Touches on the progress area map an X
 * position to a second and seek there, while status_play drives the play/pause icon and title
 * visibility.
 */
package cn.melvirio.dpw92.activity;

import android.app.Activity;
import android.content.Intent;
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
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.dialog.SelectModePop;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

public class FullScreenPlayActivity2 extends BaseActivity implements
		View.OnClickListener, SurfaceHolder.Callback {

	private SurfaceView sfv_player;
	private MediaPlayer player;

	private RelativeLayout rl_title;
	private LinearLayout ll_buttom_status;
	private ImageView iv_play_pause;
	private RelativeLayout rl_progress;
	public ProgressBar progressbar;
	private ImageView progress_point;
	private RelativeLayout rl_vedio_activity;
	private TextView tv_change;
	private TextView tv_totallenth;
	private int width;
	/**
	 * Horizontal padding in pixels (6dp) on each side of rl_progress; it is subtracted twice from
	 * the measured width to get the track length and once from a touch X to get a track
	 * coordinate.
	 */
	private int barInset;
	private ProgreddOnTouchListener progressListener;// 进度条
	public ProgressBar progressBar1;// 缓冲加载提示
	private SelectModePop selectPop;
	private String type;// 视频类型
	// 0 准备结束 1 播放中 2 暂停
	private int status_play = 0;

	/**
	 * Created during construction on the main thread, so messages sent from the polling thread are
	 * handled on that thread, where views may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 从子线程得到的播放进度
				progressbar.setProgress((Integer) msg.obj);
				// The point follows the bar: with progressbarWidth 600 and a 120 s video pos is 5,
				// so at second 30 the point sits 150 px from the track start.
				int curPos = (int) (pos * progressbar.getProgress());
				setPointPos(curPos);
				break;
			}
		}
	};
	int progressbarWidth = 0;// 播放进度条的长度
	int currentProgress = 0;
	public int maxProgress = 0;

	float pos = 0f;// 每秒对应的像素数

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_play_pause:
			// Ready and paused both start the player and playing pauses it; setPlayIcon then
			// updates the icon and title from the new state.
			switch (status_play) {
			// 准备结束
			case 0:
				status_play = 1;
				player.start();
				break;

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
			// Tapping an ad finishes this screen and calls clickAd on every VKDetailActivity in
			// the list; isclickad makes onDestroy pause the player instead of calling onback.
			if (isad) {
				isclickad = true;
				FullScreenPlayActivity2.this.finish();
				for (int i = 0; i < BaseApplication.activityList.size(); i++) {
					Activity activity = BaseApplication.activityList.get(i);
					if (activity instanceof VKDetailActivity) {
						VKDetailActivity vkac = (VKDetailActivity) activity;
						vkac.clickAd();
					} else if (activity instanceof MVDetailActivity) {
						MVDetailActivity mvac = (MVDetailActivity) activity;
					}
				}
				return;
			}
			// For normal videos a tap toggles the title bar and bottom controls together.
			isShow = !isShow;
			if (isShow) {
				rl_title.setVisibility(View.VISIBLE);
				ll_buttom_status.setVisibility(View.VISIBLE);
			} else {
				rl_title.setVisibility(View.GONE);
				ll_buttom_status.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_change:
			if ("0".equals(type) || "1".equals(type)) {
				// The popup is built once by the matching detail activity (argument 2 for VK
				// types, 3 for the rest) and reused on later taps.
				if (selectPop == null) {
					for (int i = 0; i < BaseApplication.activityList.size(); i++) {
						Activity activity = BaseApplication.activityList.get(i);
						if (activity instanceof VKDetailActivity) {
							VKDetailActivity vkactivity = (VKDetailActivity) activity;
							selectPop = vkactivity.newSelectPop(2);
						}
					}
				}
				selectPop.show(v);
			} else {
				if (selectPop == null) {
					for (int i = 0; i < BaseApplication.activityList.size(); i++) {
						Activity activity = BaseApplication.activityList.get(i);
						if (activity instanceof MVDetailActivity) {
							MVDetailActivity mvActivity = (MVDetailActivity) activity;
							selectPop = mvActivity.newSelectPop(3);
						}
					}
				}
				selectPop.show(v);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onBackPressed() {
		FullScreenPlayActivity2.this.finish();
	}

	@Override
	public synchronized void initView() {
		// The fullscreen window flag is set before the content view is inflated.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fullcreed_vedio2);
		barInset = MyUtils.dip2px(ctx, 6);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.VISIBLE);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_buttom_status = (LinearLayout) findViewById(R.id.ll_buttom_status);
		iv_play_pause = (ImageView) findViewById(R.id.iv_play_pause);
		iv_play_pause.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_change.setOnClickListener(this);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String time = intent.getStringExtra("time");
		type = intent.getStringExtra("type");// 传过来的
		// 区分当前播放的视频是否为广告
		if ("0".equals(type) || "2".equals(type)) {
			isad = true;
		} else {
			isad = false;
		}
		// 全屏播放详情页的播放器
		for (int i = 0; i < BaseApplication.activityList.size(); i++) {
			Activity activity = BaseApplication.activityList.get(i);
			if (activity instanceof VKDetailActivity && ("0".equals(type) || "1".equals(type))) {
				player = ((VKDetailActivity) activity).player;
			} else if (activity instanceof MVDetailActivity && !("0".equals(type) || "1".equals(type))) {
				player = ((MVDetailActivity) activity).player;
			}
		}
		ll_buttom_status.setVisibility(View.INVISIBLE);// 为了得到布局的位置

		progressListener = new ProgreddOnTouchListener();

		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		// Ads hide the mode switch and never get a touch listener, so their progress cannot be
		// dragged.
		if (isad) {
			tv_change.setVisibility(View.INVISIBLE);// 智能切换对广告不可用
		} else {
			tv_change.setVisibility(View.VISIBLE);
			rl_progress.setOnTouchListener(progressListener);
		}

		TextView tv_detail_vname = (TextView) findViewById(R.id.tv_detail_vname);
		tv_detail_vname.setText(title);
		RelativeLayout rl_click = (RelativeLayout) findViewById(R.id.rl_click);
		rl_click.setOnClickListener(this);

		tv_totallenth = (TextView) findViewById(R.id.tv_totallenth);
		tv_totallenth.setText(time);

		sfv_player = (SurfaceView) findViewById(R.id.sfv_player);
		SurfaceHolder surfaceHolder = sfv_player.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progress_point = (ImageView) findViewById(R.id.progress_point);

		// 取得rl_progress的宽度
		ViewTreeObserver vto = rl_progress.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the track length is computed
				// from the first layout only.
				rl_progress.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				width = rl_progress.getRight() - rl_progress.getLeft();
				// Example: rl_progress 612 px wide with a 6 px inset gives a 600 px track.
				progressbarWidth = width - barInset * 2;
			}
		});

	}

	/**
	 * 
	 * @param positon
	 *            触摸X位置 0-progressbar
	 */
	private void setWidPosition(int positon) {

		// Clamps the touch to the track, so drags past either end seek to the start or end.
		if (positon < 0) {
			positon = 0;
		} else if (positon > progressbarWidth) {
			positon = progressbarWidth;
		}

		// 总长度 progressbarWidth
		float persent = (float) positon / progressbarWidth;
		// 切换视频秒数
		currentProgress = (int) (maxProgress * persent);
		// 拖动进度条
		progressbar.setProgress(currentProgress);
		// 切换视频进度
		player.seekTo(currentProgress * 1000);
		setPointPos(positon);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback is resumed here only while the holder reports its surface is still being
		// created; otherwise surfaceCreated starts it.
		if (sfv_player.getHolder().isCreating()) {
			player.start();
			status_play = 1;
			setPlayIcon();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂停播放
		player.pause();
		// The shared player is paused whenever this screen leaves the foreground, and the icon
		// switches to play.
		status_play = 2;
		setPlayIcon();
		System.out.println("fullscreen  失去焦点");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isPlaying ends the polling loop after its current one-second sleep.
		isPlaying = false;
		// Unless an ad was tapped, the first VKDetailActivity in the list is told via onback that
		// full screen has closed; the loop stops there.
		if (!isclickad) {
			for (int i = 0; i < BaseApplication.activityList.size(); i++) {
				Activity activity = BaseApplication.activityList.get(i);
				if (activity instanceof VKDetailActivity) {
					VKDetailActivity vk = (VKDetailActivity) activity;
					vk.onback();
					break;
				} else if (activity instanceof MVDetailActivity) {
					MVDetailActivity mvActivity = (MVDetailActivity) activity;
				}
			}
		} else {
			player.pause();
		}
	}

	public void back(View v) {
		finish();
	}

	private void setPlayIcon() {
		// Ready or paused shows the play icon and forces the title visible; playing shows pause
		// and hides the title, and isShow is kept in step for the tap toggle.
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
	public void surfaceCreated(SurfaceHolder holder) {
		player.setDisplay(holder);
		status_play = 0;
		// getDuration is in milliseconds, while the bar works in whole seconds.
		maxProgress = player.getDuration() / 1000;
		progressbar.setMax(maxProgress);
		progressBar1.setVisibility(View.GONE);

		// 每秒对应的像素数
		pos = (float) progressbarWidth / maxProgress;
		status_play = 1;
		player.start();
		setPlayIcon();
		startUpdataProgress();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * 更新播放进度
	 */
	public void startUpdataProgress() {
		isPlaying = true;
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				// Posts the current position in whole seconds as a what-1 message, once a second,
				// until isPlaying is cleared by onDestroy or changeSH.
				while (isPlaying) {
					// 取得当前视频秒
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = player.getCurrentPosition() / 1000;
					handler.sendMessage(msg);
					SystemClock.sleep(1000);
				}

			}
		});

	}

	private class ProgreddOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			// Touches are ignored while the state is 0; once playing or paused, every touch event,
			// including moves during a drag, seeks and shows the buffering spinner.
			if (status_play != 0) {
				int marginleft = (int) event.getX() - barInset;
				setWidPosition(marginleft);
				progressBar1.setVisibility(View.VISIBLE);
				result = true;
			}
			return result;
		}

	}

	boolean isPlaying;
	public boolean isad;
	boolean isShow;
	boolean isclickad;

	private void setPointPos(int positon) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress_point
				.getLayoutParams();
		// The point is placed by its left margin inside the RelativeLayout, measured in track
		// pixels.
		layoutParams.setMargins(positon, 0, 0, 0);
		progress_point.setLayoutParams(layoutParams);
	}

	public void changeSH(String mode) {
		tv_change.setText(mode);
		// Stops the progress polling loop when a new mode is chosen.
		isPlaying = false;
	}

	public void changeVideo() {
		tv_change.setVisibility(View.VISIBLE);
	}

	/**
	 * Re-enables seeking and the mode switch; pos is derived from the player's current duration,
	 * while the bar maximum is then set from max, and the total-time label is read from the
	 * matching detail activity.
	 */
	public void changeMaxPro(int max) {
		rl_progress.setOnTouchListener(progressListener);
		maxProgress = player.getDuration() / 1000;
		pos = (float) progressbarWidth / maxProgress;
		changeVideo();
		maxProgress = max;
		progressbar.setMax(maxProgress);

		if ("1".equals(type) || "0".equals(type)) {

			for (int i = 0; i < BaseApplication.activityList.size(); i++) {
				Activity activity = BaseApplication.activityList.get(i);
				if (activity instanceof VKDetailActivity) {

					VKDetailActivity vkactivity = (VKDetailActivity) activity;
					String totalTime = vkactivity.setTotalTime();
					tv_totallenth.setText(totalTime);
				}
			}
		} else {
			for (int i = 0; i < BaseApplication.activityList.size(); i++) {
				Activity activity = BaseApplication.activityList.get(i);
				if (activity instanceof MVDetailActivity) {
					MVDetailActivity mvactivity = (MVDetailActivity) activity;
					String totalTime = mvactivity.setTotalTime();
					tv_totallenth.setText(totalTime);
				}
			}
		}
	}

}
