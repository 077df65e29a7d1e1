/*
 * Shows one MV's detail screen. It fetches the video's data on a background thread, fills the
 * text, recommendation and comment lists, then plays an optional ad and after it the main video in
 * a MediaPlayer drawn on a SurfaceView. Playback is a chain of callbacks: createListView prepares
 * the ad, onPrepared starts it, and onCompletion swaps in the main video and sets adCompleted. A
 * second onPrepared then sets the bar maximum to the duration in seconds. While isPlaying stays
 * true, a loop from updataProgress posts the position to the handler once a second. status_play,
 * adCompleted and isChange decide what clicks, touches and callbacks do, and picking another video
 * reruns initData on the same player.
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
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.VkDetailAdapter;
import cn.melvirio.dpw92.adapter.listviewadapter.CriticalMvAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.bean.Vkdetail;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.PopWinCritical;
import cn.melvirio.dpw92.dialog.SelectDownPop;
import cn.melvirio.dpw92.dialog.SelectModePop;
import cn.melvirio.dpw92.protocol.MvDetailProtocol;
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

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player, surface and click callbacks itself, so every MediaPlayer event and every
 * tap on this screen arrives here and is sorted by view id or by the state flags.
 */
public class MVDetailActivity extends BaseActivity implements OnClickListener,OnPreparedListener,OnCompletionListener,OnErrorListener,SurfaceHolder.Callback,OnBufferingUpdateListener,OnSeekCompleteListener {
	private String id;
	private ProgressBar progress_play;
	private ImageView iv_play_pause;
	public CircularImage iv_shared_faceicon;
	private SurfaceView sfv_player;
	MediaPlayer player;//mediaplayer
	private LinearLayout ll_controlprogress,ll_samemember;
	private HorizontalListView horizantal_lv_reconmend;//推荐列表
	private TextView tv_change,tv_text_title2,tv_danceer,tv_total_time,tv_sharednickname,tv_sharedtime,tv_description_content,tv_count,tv_comment_num,tv_detail_vname,tv_quanwen;//标清
	private NoScrollListView lv_critical;
	private boolean isLandscape;//添加横屏
	private RelativeLayout rl_progress,ll_title,rl_video_view;
	private ImageView iv_collected_status,progress_point,iv_detailzan;//progress_point进度滑块
	private ProgressBar pb_loading;//进度
	private Button btn_fullscreen;
	private ScrollView sc_root;
	private boolean isLiked;//是否赞过
	private boolean isFavorite;//是否收藏
	/**
	 * False while an ad is loading or playing and true once the main video has been handed to the
	 * player. Clicks, the play button and seek touches all check it.
	 */
	private boolean adCompleted;
	/**
	 * Runs on the UI thread. Message 1 moves the bar and thumb to a second count, and message 99
	 * resumes the playback that leaving this screen paused, after returning to it.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progress_play.setProgress((Integer)msg.obj);
				// pos is pixels per second, so a bar 576 px wide and a 240-second video give 2.4,
				// and second 100 places the thumb at 240 px.
				int curPos=(int)(pos*progress_play.getProgress());
				setPointPos(curPos);
				break;
			case 2:
				player.start();
				break;
			case 99:
				// Playback resumes only when the activity is resumed, the surface exists and
				// onPause paused it, not the user. onResume and surfaceChanged both post 99, so
				// whichever comes last does the restart.
				if(isOnResume&&isVplayholderCreat&&isPauseOnLeave){
					isPauseOnLeave=false;
					player.start();
					status_play=1;
					setPlayIcon();
					updataProgress();
				}
				break;
			}
		};
	};
	/**
	 * Usable bar width in pixels: the measured width of rl_progress minus barInset on each side.
	 */
	private int progressbarWidth;//控制盒子的宽度
	/**
	 * Starts at 10000 and, once the main video is prepared, holds its duration in whole seconds.
	 * The bar's progress, the handler's message 1 and seeking all use seconds.
	 */
	private int maxProgress;//总进度
	private int currentProgress;
	private PopWinCritical criticalWin;
	SelectModePop selectPop;
	private boolean iquan;
	private TextView tv_text_more2;
	/**
	 * Playback position in milliseconds, saved by changeSH and sought back to in onPrepared once
	 * the new quality's stream is ready.
	 */
	private int changePosition;
	private Vkdetail vkdetail;
	private int rl_title_height;
	/**
	 * 99 before anything is prepared, 0 when prepared or finished, 1 when playing and 2 when
	 * paused. setPlayIcon leaves the icon unchanged for 99.
	 */
	private int status_play=99;//0初始化；1点击播放；2点击暂停
	private String totalTime;

	private boolean isVplayholderCreat;
	/**
	 * Controls the loop in updataProgress. Setting it to false ends any running update loop after
	 * its current one-second sleep.
	 */
	boolean isPlaying=true;
	
	private int width;
	private float scale;
	private int barInset;
	private boolean isHindden;
	private int rlpaddingtop=0;
	/**
	 * Pixels per second of playback, derived from progressbarWidth / maxProgress. It must be
	 * recomputed whenever either value changes.
	 */
	private float pos;
	private boolean isOnResume;
	/**
	 * Lets onResume skip its first call, which follows creation, so message 99 is posted only on a
	 * real return to this screen.
	 */
	private boolean isOnCreate;
	private boolean isPauseOnLeave;//离开界面时暂停了播放
	

	@Override
	public void initView() {
		// Reads the video id from the "id" extra, wires every clickable view to onClick, and
		// creates the player with this activity as all its listeners.
		setContentView(R.layout.activity_mvdetail);
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		scale = ctx.getResources().getDisplayMetrics().density;
		
		// The bar's width is not known until layout, so measureRl only registers a listener that
		// fills barInset and progressbarWidth after the first layout pass.
		measureRl();
		
		ll_title = (RelativeLayout) findViewById(R.id.ll_title);
		rl_video_view = (RelativeLayout) findViewById(R.id.rl_video_view);
		progress_play=(ProgressBar) findViewById(R.id.progress_play);
		iv_play_pause=(ImageView) findViewById(R.id.iv_play_pause);
		progress_point=(ImageView) findViewById(R.id.progress_point);
		iv_detailzan=(ImageView) findViewById(R.id.iv_detailzan);
		iv_play_pause.setOnClickListener(this);
		rl_video_view.setOnClickListener(this);
		ImageView iv_back=(ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		tv_quanwen=(TextView) findViewById(R.id.tv_quanwen);
		tv_quanwen.setOnClickListener(this);
		LinearLayout ll_zan=(LinearLayout) findViewById(R.id.ll_zan);
		LinearLayout ll_collect=(LinearLayout) findViewById(R.id.ll_collect);
		ll_zan.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		LinearLayout ll_mvdownload=(LinearLayout) findViewById(R.id.ll_mvdownload);
		ll_mvdownload.setOnClickListener(this);
		LinearLayout ll_musicplay=(LinearLayout) findViewById(R.id.ll_musicplay);
		ll_musicplay.setOnClickListener(this);
		LinearLayout ll_2vku=(LinearLayout) findViewById(R.id.ll_2vku);
		ll_2vku.setOnClickListener(this);
		
		// Placeholder maximum until onPrepared replaces it with the real duration in seconds.
		maxProgress=10000;
		progress_play.setMax(maxProgress);

		ProgreddOnTouchListener progressListener = new ProgreddOnTouchListener();
		rl_progress.setOnTouchListener(progressListener);
		//surfaceView
		sfv_player=(SurfaceView) findViewById(R.id.sfv_player);
		SurfaceHolder surfaceHolder=sfv_player.getHolder();
		surfaceHolder.addCallback(this);
		// Registering the holder callback makes surfaceCreated hand the surface to the player and
		// surfaceChanged post message 99.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		if(player==null){
			player=new MediaPlayer();
		}
		player.setOnCompletionListener(this);// 播放完成事件
		player.setOnErrorListener(this);// 错误事件
		player.setOnPreparedListener(this);// 准备完成事件
		player.setOnBufferingUpdateListener(this);
		player.setOnSeekCompleteListener(this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		//控制盒子
		ll_controlprogress=(LinearLayout) findViewById(R.id.ll_controlprogress);
		ll_controlprogress.setOnClickListener(this);
		
		tv_text_title2=(TextView) findViewById(R.id.tv_text_title2);
		tv_danceer=(TextView) findViewById(R.id.tv_danceer);
		pb_loading=(ProgressBar) findViewById(R.id.pb_loading);
		tv_total_time=(TextView) findViewById(R.id.tv_total_time);
		tv_sharednickname=(TextView) findViewById(R.id.tv_sharednickname);
		tv_sharedtime=(TextView) findViewById(R.id.tv_sharedtime);
		tv_description_content=(TextView) findViewById(R.id.tv_description_content);
		tv_count=(TextView) findViewById(R.id.tv_count);
		tv_comment_num=(TextView) findViewById(R.id.tv_comment_num);
		TextView tv_text_critical=(TextView) findViewById(R.id.tv_text_critical);
		tv_text_critical.setOnClickListener(this);
		btn_fullscreen=(Button) findViewById(R.id.btn_fullscreen);
		tv_detail_vname=(TextView) findViewById(R.id.tv_detail_vname);
		iv_collected_status=(ImageView) findViewById(R.id.iv_collected_status);
		//标清
		tv_change=(TextView) findViewById(R.id.tv_change);
		tv_change.setOnClickListener(this);
		ImageView iv_sharedweixin=(ImageView) findViewById(R.id.iv_sharedweixin);
		ImageView iv_sharedweixinpengyouquan=(ImageView) findViewById(R.id.iv_sharedweixinpengyouquan);
		ImageView iv_qq=(ImageView) findViewById(R.id.iv_qq);
		ImageView iv_qqzone=(ImageView) findViewById(R.id.iv_qqzone);
		iv_sharedweixin.setOnClickListener(this);
		iv_sharedweixinpengyouquan.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_qqzone.setOnClickListener(this);
		TextView tv_allcritical=(TextView) findViewById(R.id.tv_allcritical);
		tv_allcritical.setOnClickListener(this);
		sc_root = (ScrollView) findViewById(R.id.sc_root);
	}
	
	
	private void measureRl() {
		ViewTreeObserver vto = rl_progress.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// barInset is 6 dp rounded to pixels, for example 12 px at density 2.0, and is
				// removed from both ends of the bar.
				barInset =(int)(6*scale+0.5f);
				// The listener unregisters itself, so the measurement is taken once per call.
				rl_progress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				width = rl_progress.getRight() - rl_progress.getLeft();
				progressbarWidth = width - barInset*2;
			}
		});
	}

	/**
	 * Same measurement as measureRl, redone after an orientation switch, and it also recomputes
	 * pos so the thumb matches the new bar width.
	 */
	private void measureRl2() {
		ViewTreeObserver vto = rl_progress.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				barInset =(int)(6*scale+0.5f);
				rl_progress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				width = rl_progress.getRight() - rl_progress.getLeft();
				progressbarWidth = width - barInset*2;
				pos = (float) progressbarWidth/maxProgress;
			}
		});
	}
	/**
	 * 通过拖动设置位置
	 * @param positon
	 */
	private void setWidPosition(int positon) {
		// Clamps the touch to the bar: for a 576 px bar, -30 becomes 0 and 700 becomes 576.
		if(positon < 0){
			positon = 0;
		}else if(positon > progressbarWidth){
			positon = progressbarWidth;
		}
		// Maps pixels to seconds. For example, 288 of 576 px is 0.5, which on a 240-second video
		// gives 120, and the player seeks to 120000 ms.
		float persent = positon / (float)progressbarWidth;
		currentProgress = (int) (maxProgress * persent);
		progress_play.setProgress(currentProgress);
		player.seekTo(currentProgress*1000);
		setPointPos(positon);
	}
	/**
	 * 设置图像的位置
	 * @param positon seekBar的位置
	 */

	private void setPointPos(int positon) {
		LayoutParams layoutParams = (LayoutParams) progress_point.getLayoutParams();
		// The thumb's left margin is max(position, barInset) minus barInset. With barInset at 12, position 5
		// gives 0 and position 100 gives 88.
		layoutParams.setMargins((positon>=barInset?positon:barInset)-(barInset),0 , 0, 0);
		progress_point.setLayoutParams(layoutParams);
	}
	/**
	 * Fills the text, like and favourite state and both lists from a freshly loaded Vkdetail. It
	 * runs again each time another video is loaded here.
	 */
	private void initItem(final Vkdetail vkdetail) {
		if(vkdetail.vkInfo.liked == 1){
			isLiked = true;
			iv_detailzan.setImageResource(R.drawable.teaching_zaned);
		}else{
			isLiked = false;
			iv_detailzan.setImageResource(R.drawable.detail_zan);
		}
		if(vkdetail.vkInfo.favorited == 1){
			isFavorite = true;
			iv_collected_status.setImageResource(R.drawable.collected);
		}else{
			isFavorite = false;
			iv_collected_status.setImageResource(R.drawable.collect_empty);
		}
		// Dropping the download popup makes downLoadMv rebuild it with this video's download URLs.
		downPop = null;
		iv_shared_faceicon=(CircularImage) findViewById(R.id.iv_shared_faceicon);
		iv_shared_faceicon.setImageResource(R.drawable.p_ph);
		horizantal_lv_reconmend=(HorizontalListView) findViewById(R.id.horizantal_lv_reconmend);
		lv_critical=(NoScrollListView) findViewById(R.id.lv_critical);
		lv_critical.setFocusable(false);
		//推荐listview
		VkDetailAdapter<Album> underAdapter = new MvDetailAdapter(ctx,vkdetail.aboutList.data);
		if(underAdapter!=null)
			horizantal_lv_reconmend.setAdapter(underAdapter);
		tv_text_title2.setText(vkdetail.aboutList.titleText);
		tv_sharednickname.setText(vkdetail.vkInfo.username);
		// Shows the first 11 characters of updatetime, so that string needs at least 11
		// characters.
		tv_sharedtime.setText(vkdetail.vkInfo.updatetime.substring(0, 11));
		tv_danceer.setText("");
		tv_description_content.setText(vkdetail.vkInfo.vinfo);
		tv_detail_vname.setText(vkdetail.vkInfo.title);
		tv_count.setText(String.format(getResources().getString(R.string.vkdetail_vk_info), vkdetail.vkInfo.views,vkdetail.vkInfo.vdowns,vkdetail.vkInfo.comments,vkdetail.vkInfo.likes,vkdetail.vkInfo.favorites));
		// The comment heading uses the first comment's moreText, or "0" when the comment list is
		// empty.
		tv_comment_num.setText(String.format(getResources().getString(R.string.comment_num,vkdetail.commentList.size()==0?"0":vkdetail.commentList.get(0).moreText)));
		//评论listview
		CriticalMvAdapter criticalAdapter = new CriticalMvAdapter(vkdetail.commentList,ctx,id);
		lv_critical.setAdapter(criticalAdapter);
	}

	@Override
	public void initData() {
		// Runs the network request on a background thread. The view work goes back to the UI
		// thread through ThreadUtils.runUIThread.
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				// Sends the key names, video id and user id as form pairs, each passed through
				// Des.encrypt, together with the token pair from MyUtils.
				NameValuePair keys=new BasicNameValuePair("keys", Des.encrypt("xid,uid"));
				NameValuePair videoId=new BasicNameValuePair("xid", Des.encrypt(id));
				NameValuePair userId=new BasicNameValuePair("uid",Des.encrypt(BaseApplication.userID));
				//请求
				final String result = HttpClientUtil.sendPostRequest(ctx, String.format(NetConstant.ALLDATA_URL, "mku","mv","view"),
						MyUtils.getTokenPair(),keys,videoId,userId);
				System.out.println(id+",id");
				System.out.println(String.format(NetConstant.ALLDATA_URL, "mku","mv","view") + "&keys=" + Des.encrypt("xid,uid") + "&xid=" + Des.encrypt(id)
						+ "&uid=" + Des.encrypt(BaseApplication.userID));
				// An empty response, a null vkdetail or an unreadable answer only shows a toast.
				// Nothing is prepared and playback never starts.
				if (TextUtils.isEmpty(result)) {
					MyUtils.showToast(ctx, "联网失败，请检查网络。");
				} else {
					Log.e("net", result);
					try {
						JSONObject resultJson = new JSONObject(result);
						MvDetailProtocol protocol = new MvDetailProtocol();
						// Only the "data" object of the response is handed to MvDetailProtocol. A
						// missing "data" key throws JSONException and ends in the failure toast.
						vkdetail = protocol.getVkdetail(resultJson.getJSONObject("data"));
						if (vkdetail == null) {
							MyUtils.showToast(ctx, "网络连接失败。");
						} else {
							ThreadUtils.runUIThread(new Runnable() {
								@Override
								public void run() {
									createListView();
								}
							});
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						MyUtils.showToast(ctx, "网络连接失败。");
					}
				}
			}
		});
	}
	//联网请求回来之后
	private void createListView() {
		if (vkdetail != null) {
			if (vkdetail.vkInfo != null) {
				if (this != null) {
					initItem(vkdetail);
					// Preparation starts from the ad URL in adInfo.pic. The main video is loaded
					// later, in onCompletion, which is called at once when there is no ad URL or it
					// cannot be set.
					if (!TextUtils.isEmpty(vkdetail.adInfo.pic)) {
						try {
							if (player != null) {
								player.reset();
								player.setDataSource(vkdetail.adInfo.pic);
								player.prepareAsync();//准备广告，完成后回调onPrepared()
								tv_change.setVisibility(View.INVISIBLE);
								adCompleted = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							onCompletion(player);
						}
					}else{
						onCompletion(player);
					}
				}
			}
		}
	}
	
	/**
	 * 销毁的时候
	 */
	@Override
	protected void onDestroy() {
		// Clearing isPlaying first ends the progress loop before the player it polls is released
		// and set to null.
		isPlaying = false;
		adCompleted = false;
		super.onDestroy();
		if(player != null){
			player.stop();
			player.reset();
			player.release();
			player = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Marks the pause as status 2 and as made by leaving, so message 99 can restart playback
		// on return.
		if(player != null){
			if(player.isPlaying()){
				player.pause();
				status_play=2;
				setPlayIcon();
				isPlaying=false;
				isPauseOnLeave=true;
			}
		}
		isOnResume=false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isOnCreate){
			//从别的界面跳回来时恢复播放
			handler.sendEmptyMessage(99);
			isOnResume=true;
		}else{
			isOnCreate=true;
		}
	}

	/**
	 * Restarts playback and shows the pause icon, but does not start the progress loop.
	 */
	public void onback(){
		player.start();
		status_play=1;
		setPlayIcon();
	}
	/**
	 * <p>全屏切换：横屏并隐藏状态栏，再次调用恢复竖屏
	 * @param view
	 */
	public void fullscreen(View view){
		// Each call flips the orientation between landscape and portrait. Controls are shown
		// again in both cases.
		isLandscape=!isLandscape;
		ll_title.setVisibility(View.VISIBLE);
		ll_controlprogress.setVisibility(View.VISIBLE);
		if(isLandscape){
			btn_fullscreen.setText("返回");
			//横向
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			//隐藏statusBar
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			btn_fullscreen.setText("全屏");
			//竖向
			//隐藏之后，再次出现的语句
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		}
		// After the orientation change, the bar is measured again on the next layout and pos is
		// recomputed.
		measureRl2();
	}

	@Override
	public void onBackPressed() {
		// In landscape, Back only returns to portrait. A second Back leaves the screen.
		if(isLandscape){
			fullscreen(btn_fullscreen);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_video_view:
			//播放广告
			if(vkdetail==null)
				break;
			// While the ad is showing, a tap on the video pauses it and opens the ad's target
			// through clickAd.
			if(!adCompleted){
				status_play=2;
				player.pause();
				isPlaying=false;
				clickAd();
			}else{
				//隐藏
				isHindden=!isHindden;
				if(!isHindden){
					ll_title.setVisibility(View.VISIBLE);
					ll_controlprogress.setVisibility(View.VISIBLE);
				}else{
					if(status_play==2){
						ll_title.setVisibility(View.GONE);
						ll_controlprogress.setVisibility(View.GONE);
					}
				}
			}
			break;
		case R.id.ll_zan:
			if(!MyUtils.isLogin()){
				MyUtils.showToast(ctx, "请先进行登录。");
				return;
			}
			show();
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					// Sends 2 when the video is already liked and 1 otherwise. isLiked and the
					// icon change only after like_collect reports success.
					if(like_collect("mku","mv","like","xid",id,isLiked?2:1,null)){
						dismiss();
						ThreadUtils.runUIThread(new Runnable() {
							@Override
							public void run() {
								if(isLiked){
									MyUtils.showToast(ctx, "取消赞");
									iv_detailzan.setImageResource(R.drawable.detail_zan);
								}else{
									MyUtils.showToast(ctx, "已赞");
									iv_detailzan.setImageResource(R.drawable.teaching_zaned);
								}
								isLiked=!isLiked;
							}
						});
					}else{
						dismiss();
						MyUtils.showToast(ctx, "网络连接失败");
					}
				}
			});
			break;
		case R.id.ll_collect:
			if(!MyUtils.isLogin()){
				MyUtils.showToast(ctx, "请先进行登录。");
				return;
			}
			show();
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					// Same pattern as the like case: 2 when already a favourite and 1 otherwise,
					// with isFavorite flipped only on success.
					if(like_collect("mku","mv","favorite","xid",id,isFavorite?2:1,null)){
						dismiss();
						ThreadUtils.runUIThread(new Runnable() {
							@Override
							public void run() {
								if(isFavorite){
									MyUtils.showToast(ctx, "取消收藏");
									iv_collected_status.setImageResource(R.drawable.collect_empty);
								}else{
									MyUtils.showToast(ctx, "已收藏");
									iv_collected_status.setImageResource(R.drawable.collected);
								}
								isFavorite=!isFavorite;
							}
						});
					}else{
						dismiss();
						MyUtils.showToast(ctx, "网络连接失败");
					}
				}
			});
			break;
		case R.id.iv_play_pause://暂停播放
			// Ignored until the main video has been handed to the player. The status cycles 0 or 2
			// to 1 (playing, loop restarted), and 1 to 2 (paused, loop stopped).
			if(adCompleted){
				switch (status_play) {
				case 0:
					player.start();
					status_play=1;
					player.start();
					updataProgress();
					break;
				case 1:
					player.pause();
					status_play=2;
					isPlaying=false;
					break;
				case 2:
					player.start();
					status_play=1;
					updataProgress();
					break;
				}
				setPlayIcon();
			}
			break;
		case R.id.tv_change:
			//切换标清弹框
			if(vkdetail==null)
				break;
			selectPop = newSelectPop(1);
			selectPop.show(v);
			break;
		case R.id.iv_sharedweixin:
			if(vkdetail!=null){
				// The four share buttons differ only in SharedUtils.share1 or share2 and in the
				// strname index 0 to 3.
				SharedUtils.share2(this, vkdetail.vkInfo.shareurl, vkdetail.vkInfo.sharetitle, vkdetail.vkInfo.sharetext, btm,vkdetail.vkInfo.sharepic,strname[0]);
			}
			break;
		case R.id.iv_sharedweixinpengyouquan:
			if(vkdetail!=null){
				SharedUtils.share2(this, vkdetail.vkInfo.shareurl, vkdetail.vkInfo.sharetitle, vkdetail.vkInfo.sharetext, btm,vkdetail.vkInfo.sharepic,strname[1]);
			}
			break;
		case R.id.iv_qq:
			if(vkdetail!=null){
				SharedUtils.share1(this, vkdetail.vkInfo.shareurl, vkdetail.vkInfo.sharetitle, vkdetail.vkInfo.sharetext, btm,vkdetail.vkInfo.sharepic,strname[2]);
			}
			break;
		case R.id.iv_qqzone:
			if(vkdetail!=null){
				SharedUtils.share1(this, vkdetail.vkInfo.shareurl, vkdetail.vkInfo.sharetitle, vkdetail.vkInfo.sharetext, btm,vkdetail.vkInfo.sharepic,strname[3]);
			}
			break;
		case R.id.ll_mvdownload:
			//下载框
			downLoadMv();
			break;
		case R.id.ll_musicplay:
			//单曲播放
			if(vkdetail==null)
				break;
			startNewActivity(new Intent(ctx,SingleSongActivity.class).putExtra("id", vkdetail.vkInfo.sid));
			// After the song screen is requested, closes the SingleSongActivity instances that
			// BaseApplication.activityList holds at this moment.
			for(int i=0;i<BaseApplication.activityList.size();i++){
				if(BaseApplication.activityList.get(i) instanceof SingleSongActivity){
					BaseApplication.activityList.get(i).finish();
				}
			}
			break;
		case R.id.ll_2vku:
			if(vkdetail==null)
				break;
			// Opens the linked VKDetailActivity only when vid is neither empty nor "0", and closes
			// this screen.
			if(!TextUtils.isEmpty(vkdetail.vkInfo.vid)&&!"0".equals(vkdetail.vkInfo.vid)){
				startActivity(new Intent(ctx,VKDetailActivity.class).putExtra("id", vkdetail.vkInfo.vid));
				finish();
			}else{
				MyUtils.showToast(ctx, "无相关舞码。");
			}
			break;
		case R.id.tv_quanwen:
			//全文
			if(iquan){
				iquan=false;
				tv_description_content.setMaxLines(3);
				tv_quanwen.setText("全文");
			}else{
				iquan=true;
				tv_quanwen.setText("收起");
				tv_description_content.setMaxLines(Integer.MAX_VALUE);
			}
			break;
		case R.id.tv_allcritical:
			//查看全部评论
			startNewActivity(new Intent(ctx,CriticalActivity.class).putExtra("module", "mku").putExtra("mod", "mv").putExtra("idtype", "xid").putExtra("id", id));
			break;
		case R.id.tv_text_critical:
			//弹出评论框
			if(MyUtils.isLogin()){
				// The comment popup is created on the first tap and reused after that.
				if(criticalWin == null)
					criticalWin = new PopWinCritical(ctx);//评论框
				criticalWin.show(tv_comment_num, "mku", "mv", "xid", id, "");
			}else{
				MyUtils.showToast(ctx, "请先进行登录。");
			}
			break;
		}
	}
	//输出选择框
	public SelectModePop newSelectPop(int type) {
		SelectModePop pop = null;
		if(pop == null){
			StringBuilder sb=new StringBuilder();
			if(!TextUtils.isEmpty(vkdetail.vkInfo.vsurl)){
				sb.append("标清#"+vkdetail.vkInfo.vsurl);
			}
			if(!TextUtils.isEmpty(vkdetail.vkInfo.vhurl)){
				if(sb.length()!=0){
					sb.append(",");
				}
				sb.append("高清#"+vkdetail.vkInfo.vhurl);
			}
			if(!TextUtils.isEmpty(vkdetail.vkInfo.vshurl)){
				if(sb.length()!=0){
					sb.append(",");
				}
				sb.append("超清#"+vkdetail.vkInfo.vshurl);
			}
			pop = new SelectModePop(ctx,type,sb.toString().split(","));
		}
		return pop;
	}

	SelectDownPop downPop;
	/**
	 * Requires a loaded video and a logged-in user, and refuses videos that DownLoadListDao
	 * already records under "mv" plus the video's id.
	 */
	private void downLoadMv(){
		if(vkdetail!=null){
			if(vkdetail.vkInfo!=null){
				if(!MyUtils.isLogin()){
					MyUtils.showToast(ctx, "请先进行登录。");
					return;
				}
				DownLoadListDao dao = DownLoadListDao.getInstance(ctx);
				if(dao.isDown("mv" + vkdetail.vkInfo.id)){
					MyUtils.showToast(ctx, "已下载，无需重复下载。");
					return;
				}
				// The popup is built with the download URLs of the video on screen, and reused
				// until another one loads in place.
				if(downPop == null)
					downPop = new SelectDownPop(ctx,new String[]{vkdetail.vkInfo.vsurl_down,vkdetail.vkInfo.vhurl_down,vkdetail.vkInfo.vshurl_down},id,vkdetail.vkInfo.title);
				downPop.show(btn_fullscreen);
			}
		}
	}
	
	/**
	 * 设置播放状态
	 */
	private void setPlayIcon(){
		// Paused and ready states show the play icon and the title bar. Playing shows the pause
		// icon and hides the title bar.
		if(status_play==0||status_play==2){
			iv_play_pause.setImageResource(R.drawable.play);
			ll_title.setVisibility(View.VISIBLE);
		}else if(status_play==1){
			iv_play_pause.setImageResource(R.drawable.pause);
			ll_title.setVisibility(View.GONE);
		}
			
	}
	
	//广告部分
	boolean isclickad;
	/**
	 * Chooses the ad's target: adInfo.id "0" opens HelpActivity with the ad url. Mod "mv" reloads
	 * this screen with the ad's id. Album and music open their screens and close this one. The
	 * three teaching mods open TeachingDetailActivity with the mod as type. "video" does nothing.
	 */
	public void clickAd(){
		isclickad=true;
		if("0".equals(vkdetail.adInfo.id)){
			startNewActivity(new Intent(ctx,HelpActivity.class).putExtra("title", vkdetail.adInfo.title).putExtra("url", vkdetail.adInfo.url));
		}else if("video".equals(vkdetail.adInfo.mod)){
		}else if("mv".equals(vkdetail.adInfo.mod)){
			id = vkdetail.adInfo.id;
			adCompleted = false;
			sc_root.scrollTo(0, 0);
			// Stops the progress loop before initData loads the new video. adCompleted is false,
			// so the new ad-then-video sequence starts from the beginning.
			isPlaying = false;
			initData();
		}else if("album".equals(vkdetail.adInfo.mod)){
			ctx.startActivity(new Intent(ctx,AlbumDetailActivity.class).putExtra("id",vkdetail.adInfo.id));
			finish();
		}else if("music".equals(vkdetail.adInfo.mod)){
			ctx.startActivity(new Intent(ctx,SingleSongActivity.class).putExtra("id",vkdetail.adInfo.id));
			finish();
		}else if("jigou".equals(vkdetail.adInfo.mod)){
			ctx.startActivity(new Intent(ctx,TeachingDetailActivity.class).putExtra("id",vkdetail.adInfo.id).putExtra("type", vkdetail.adInfo.mod));
		}else if("daoshi".equals(vkdetail.adInfo.mod)){
			ctx.startActivity(new Intent(ctx,TeachingDetailActivity.class).putExtra("id",vkdetail.adInfo.id).putExtra("type", vkdetail.adInfo.mod));
		}else if("kecheng".equals(vkdetail.adInfo.mod)){
			ctx.startActivity(new Intent(ctx,TeachingDetailActivity.class).putExtra("id",vkdetail.adInfo.id).putExtra("type", vkdetail.adInfo.mod));
		}
	}
	
	/**
	 * 当播放准备完成后回调
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if(this!=null){
			// A quality switch resumes at changePosition. Otherwise adCompleted tells whether the
			// main video or the ad just became ready.
			if(isChange){
				//切换清晰度
				player.start();
				player.seekTo(changePosition);
				status_play=1;
				setPlayIcon();
				isChange=false;
				updataProgress();
			}else{
				if(adCompleted){
					tv_change.setVisibility(View.VISIBLE);
					status_play=0;
					setPlayIcon();
					// Duration comes in milliseconds and is kept in whole seconds, so 245300 ms
					// becomes 245. pos is then derived from it for the thumb.
					maxProgress=mp.getDuration()/1000;
					pb_loading.setVisibility(View.GONE);
					
					progress_play.setMax(maxProgress);
					pos=(float)progressbarWidth/maxProgress;
					setTotalTime();
					if(player!=null){
						player.start();
						status_play=1;
						setPlayIcon();
						updataProgress();
					}
				}else{
					//播放广告
					isHindden=true;
					ll_controlprogress.setVisibility(View.GONE);
					ll_title.setVisibility(View.GONE);
					pb_loading.setVisibility(View.GONE);
					if(player!=null){
						player.start();
					}
				}			
			}
		}
	}
	//更新进度条
	private void updataProgress() {
		// Set before the thread starts so its loop runs. Every call starts a separate loop thread.
		isPlaying=true;
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				while(isPlaying){
					Message msg=Message.obtain();
					msg.what=1;
					// Posts the position in whole seconds to the handler's message 1, since views
					// can only be changed on the UI thread.
					msg.obj=player.getCurrentPosition()/1000;
					handler.sendMessage(msg);
					SystemClock.sleep(1000);
				}
			}
		});
	}

    /**
     * Formats maxProgress seconds as HH:MM:SS: 3725 gives 01:02:05 and a totalTime of 01时02分05秒.
     * 65 gives 00:01:05, and the hour part is left out of totalTime.
     */
    public String setTotalTime(){
    	String hour=maxProgress/3600+"";
		String minu=maxProgress%3600/60+"";
		String sec=maxProgress%60+"";
		if(hour.length()<2){
			hour="0"+hour;
		}
		if(minu.length()<2){
			minu="0"+minu;
		}
		if(sec.length()<2){
			sec="0"+sec;
		}
		tv_total_time.setText(hour+":"+minu+":"+sec);
		totalTime=(Integer.parseInt(hour)!=0?hour+"时":"")+(Integer.parseInt(minu)!=0?minu+"分":"")+sec+"秒";
		return hour+":"+minu+":"+sec;
	}
	/**
	 * 音频播放见媒体文件播放完毕
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Runs both when the ad ends, or is skipped, and when the main video ends. It resets the
		// bar to 0 and the status to 0 in either case.
		if(vkdetail != null){
			if(vkdetail.vkInfo != null){
				Message msg=Message.obtain();
				msg.what=1;
				msg.obj=0;
				handler.sendMessage(msg);
				status_play=0;
				isPlaying=false;
				setPlayIcon();
				//跳转到主视频播放
				if(!adCompleted){
					pb_loading.setVisibility(View.VISIBLE);
					if(player!=null){
						//播放主视频
						player.reset();
						try {
							if(TextUtils.isEmpty(vkdetail.vkInfo.vhurl)){
								player.setDataSource(vkdetail.vkInfo.vsurl);
							}else{
								player.setDataSource(vkdetail.vkInfo.vhurl);
							}
							player.prepareAsync();//播放广告之后 状态回调到onPrepared()；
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
						// adCompleted flips after the try block, so it becomes true even when
						// setting the source threw.
						adCompleted=!adCompleted;
					}
				}
			}
		}
	}
	/**
	 * 播放器播放过程中, 发生异常,见错误回调
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {	
		pb_loading.setVisibility(View.GONE);
		// Returning false makes MediaPlayer call onCompletion next, so a failed ad moves on to the
		// main video.
		return false;
	}
	/**
	 * surface创建
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isclickad=true;
		// The player draws nothing until it has this holder, which the system supplies once the
		// SurfaceView's surface exists.
		player.setDisplay(holder);
	}
	/**
	 * surface状态改变
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		// Message 99 needs this flag as well as isOnResume and isPauseOnLeave before it restarts
		// playback.
		isVplayholderCreat=true;
		handler.sendEmptyMessage(99);
	}
	/**
	 * surface销毁
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isVplayholderCreat=false;
	}
	/**
	 * 缓冲百分比
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	/**
	 * seek完成,多次seek,可能会回调多次
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Hides the spinner that the seek bar touch listener shows before each seek.
		pb_loading.setVisibility(View.GONE);
	}
	
	
	boolean isChange;
	
	/**
	 * Keeps the current position, stops the progress loop and loads the chosen quality's URL. With
	 * isChange set, onPrepared restarts playback at the saved position.
	 */
	public void changeSH(String mode,String vUrl) {
		isChange=true;
		changePosition=player.getCurrentPosition();
		tv_change.setText(mode);
		isPlaying=false;
		player.reset();
		try {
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
	
	private class ProgreddOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			// Seeking only works on the main video after it has started at least once. Every touch
			// event, down, move or up, seeks to the finger's position.
			if(adCompleted&&status_play!=0){
				pb_loading.setVisibility(View.VISIBLE);
				// Removes the left inset, so touching at x 112 with barInset at 12 means 100 px into
				// the bar.
				int marginleft = (int)event.getX()-barInset;
				setWidPosition(marginleft);
				handled = true;
			}
			return handled;
		}
	}

	/**
	 * 推荐列表适配器
	 */
	class MvDetailAdapter extends VkDetailAdapter<Album>{

		public MvDetailAdapter(Context ctx, List<Album> datas) {
			super(ctx, datas);
		}
		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.v = convertView;
			vh.title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.date = (TextView) convertView.findViewById(R.id.tv_dancer);
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_img);
		}


		@Override
		public void initItemData(ViewHolder vh, Album t, int position) {
			vh.title.setText(t.wuzhetag);
			vh.date.setText(t.title);
			MyBitmapUtils.display(vh.icon, t.pic);
			vh.v.setOnClickListener(new ViewClick(t.id));
		}
		
		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.list_item_reason2, null);
		}
		
		/**
		 * Holds the id of one recommended item, so a tap loads that video into this same screen.
		 */
		class ViewClick implements OnClickListener{
			private String id;
			
			public ViewClick(String id) {
				this.id = id;
			}

			@Override
			public void onClick(View v) {
				// Sets the outer activity's id, which initData reads, and clears adCompleted so
				// the new video's ad plays first.
				MVDetailActivity.this.id = id;
				adCompleted = false;
				sc_root.scrollTo(0, 0);
				pb_loading.setVisibility(View.VISIBLE);
				isPlaying = false;
				initData();
			}
		}
	}
}
