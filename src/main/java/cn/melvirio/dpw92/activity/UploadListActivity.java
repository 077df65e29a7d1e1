/*
 * Hosts two swipeable pages of upload lists: videos at position 0 and songs at position 1, with
 * two tab labels and shared toolbar actions. The pager's page-change listener keeps currentItem in
 * step with the visible page. onClick uses currentItem to send refresh, delete and select-all to
 * the matching page object. The inner adapter builds each page object the first time its position
 * is shown, and onDestroy releases both. Any non-empty "index" extra opens the song page first.
 */
package cn.melvirio.dpw92.activity;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.upload.SongUpLoadView;
import cn.melvirio.dpw92.activity.upload.VkUpLoadView;

public class UploadListActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_download_done,tv_download_doing;
	
	private ViewPager vp_down;

	/**
	 * Both page objects are created in DownLoadAdapter.instantiateItem, so each stays null until
	 * its page is first shown.
	 */
	private VkUpLoadView videoUploadView;
	private SongUpLoadView songUploadView;

	private ImageView iv_check;
	
	/**
	 * Index of the visible page, written only by onPageSelected. A value of 0 routes actions to
	 * videoUploadView and anything else to songUploadView.
	 */
	public int currentItem = 0;
	/** 全选视频按钮状态 */
	private boolean ischeckallvideo,ischeckallmusic;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_download_done:
			// A tab click only moves the pager and recolors the labels; onPageSelected then
			// updates currentItem.
			vp_down.setCurrentItem(0);
			tv_download_done.setTextColor(Color.rgb(202, 55, 75));
			tv_download_doing.setTextColor(Color.rgb(106, 106, 106));
			break;
		case R.id.tv_download_doing:
			vp_down.setCurrentItem(1);
			tv_download_doing.setTextColor(Color.rgb(202, 55, 75));
			tv_download_done.setTextColor(Color.rgb(106, 106, 106));
			break;
		case R.id.tv_refresh:
			if(currentItem == 0) {
				videoUploadView.notifyList();
			} else {
				songUploadView.notifyList();
			}
			break;
		case R.id.tv_delete:
			if(currentItem == 0) {
				videoUploadView.delete();
			} else {
				songUploadView.delete();
			}
			break;
		case R.id.rl_checkall:
			if(currentItem == 0) {
				// Each page has its own select-all flag, so this flips only the video state; the
				// one shared iv_check icon shows whichever state was just toggled.
				ischeckallvideo = !ischeckallvideo;
				if(ischeckallvideo) {
					iv_check.setImageResource(R.drawable.icon_checked);
					videoUploadView.selectAll();
				} else {
					iv_check.setImageResource(R.drawable.icon_nocheck);
					videoUploadView.unselectAll();
				}
			} else {
				ischeckallmusic = !ischeckallmusic;
				if(ischeckallmusic) {
					iv_check.setImageResource(R.drawable.icon_checked);
					songUploadView.selectAll();
				} else {
					iv_check.setImageResource(R.drawable.icon_nocheck);
					songUploadView.unselectAll();
				}
			}
			break;
			//开始视频/歌曲上传
		case R.id.tv_upload:
			if(currentItem==0) {
				startNewActivity(UploadVideoActivity.class);
			} else {
				startNewActivity(UploadMusicActivity.class);
			}
			// The list closes after opening the upload form; UploadMusicActivity reopens it with
			// an "index" extra once an upload starts.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_upload_list);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		// The extra is read here but applied at the end, after the page listener is set, so the
		// jump to page 1 also goes through onPageSelected.
		String index = getIntent().getStringExtra("index");
		vp_down = (ViewPager) findViewById(R.id.vp_down);
		DownLoadAdapter adapter = new DownLoadAdapter();
		vp_down.setAdapter(adapter);
		tv_download_done = (TextView) findViewById(R.id.tv_download_done);
		tv_download_doing = (TextView) findViewById(R.id.tv_download_doing);
		tv_download_done.setOnClickListener(this);
		tv_download_doing.setOnClickListener(this);
		vp_down.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				if(position==0) {
					tv_download_done.setTextColor(Color.rgb(202, 55, 75));
					tv_download_doing.setTextColor(Color.rgb(106, 106, 106));
				}else {
					tv_download_doing.setTextColor(Color.rgb(202, 55, 75));
					tv_download_done.setTextColor(Color.rgb(106, 106, 106));
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		TextView tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_upload.setOnClickListener(this);
		TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);
		TextView tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
		RelativeLayout rl_checkall = (RelativeLayout) findViewById(R.id.rl_checkall);	
		rl_checkall.setOnClickListener(this);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		if(!TextUtils.isEmpty(index)){
			vp_down.setCurrentItem(1);
		}
	}

	@Override
	public void initData() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null checks cover a page that was never shown, whose object was never created.
		if(videoUploadView != null) {
			videoUploadView.onDestroy();
		}
		if(songUploadView != null) {
			songUploadView.onDestroy();
		}
	}
	
	/**
	 * Fixed two-page adapter where each position maps to one long-lived page object. destroyItem
	 * only detaches the view, so returning to a page re-adds the same view instead of building a
	 * new one.
	 */
	class DownLoadAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;
			if(position==0){
				if(videoUploadView == null) {
					videoUploadView = new VkUpLoadView(ctx);
				}
				v = videoUploadView.getView();
			}else{
				if(songUploadView == null) {
					songUploadView = new SongUpLoadView(ctx);
				}
				v = songUploadView.getView();
			}
			container.addView(v);
			return v;
		}

	}
}
