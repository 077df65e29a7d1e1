/*
 * Lists finished downloads in three swipeable pages, each a ListView, with three header tabs that
 * switch the page and turn red when active. initView registers a content observer on
 * DownLoadListDao.uri2 and loads the data on a worker thread. getDownFile fills vkuList, mvList
 * and musicList from dao.getDownedFile with type codes 0 to 3, then signals handler, which
 * rebuilds the pager adapter on the main thread. Every change reported at that uri repeats the
 * whole load, and onDestroy unregisters the observer. Rows on the first page merge a video entry
 * and an audio entry that share a title.
 */
package cn.melvirio.dpw92.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.sql.DownLoadListDao;
import cn.melvirio.dpw92.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class DownLoadManagerActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_vku, tv_mku, tv_pku;
	private ViewPager vp_videolist;
	private List<Data> vkuList, mvList, musicList;
	private DownLoadListDao dao;
	/**
	 * Holds the page index saved just before the pager adapter is replaced, so the rebuilt pager
	 * reopens on the same page.
	 */
	int which;
	private Uri uri = DownLoadListDao.uri2;

	@Override
	public void initView() {
		setContentView(R.layout.activity_downmanager);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		// Registered before the first load so that any later change to the download data during
		// the session runs getDownFile again; notifyForDescendants true also covers uris below
		// uri2.
		ctx.getContentResolver().registerContentObserver(uri, true, observer);
		// 控件
		vp_videolist = (ViewPager) findViewById(R.id.vp_videolist);
		TextView tv_downloading = (TextView) this.findViewById(R.id.tv_downloading);
		tv_downloading.setOnClickListener(this);
		tv_vku = (TextView) this.findViewById(R.id.tv_vku);
		tv_mku = (TextView) this.findViewById(R.id.tv_mku);
		tv_pku = (TextView) this.findViewById(R.id.tv_pku);
		tv_vku.setOnClickListener(this);
		tv_mku.setOnClickListener(this);
		tv_pku.setOnClickListener(this);
		// The loading dialog stays up until handler closes it after the first load finishes.
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		// 数据访问
		dao = DownLoadListDao.getInstance(ctx);
		// Database reads run off the main thread, and the lists reach the views only through
		// handler.
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				getDownFile();
			}
		});

		vp_videolist.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Tab colours follow swipes as well as taps: all three turn grey, then the
				// selected one turns red.
				resetTextColor();
				switch (position) {
				case 0:
					tv_vku.setTextColor(Color.rgb(202, 55, 75));
					break;
				case 1:
					tv_mku.setTextColor(Color.rgb(202, 55, 75));
					break;
				case 2:
					tv_pku.setTextColor(Color.rgb(202, 55, 75));
					break;					
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}

		});

	}

	// 获取下载完成的下载文件信息
	protected void getDownFile() {
		List<DownloadInfo> downedVideos = dao.getDownedFile(0);
		List<DownloadInfo> downedMusic = dao.getDownedFile(1);
		DownloadInfo video;
		DownloadInfo music;
		vkuList = new ArrayList<>();
		int count =0;
		for (int i = 0; i < downedVideos.size(); i++) {
			video = downedVideos.get(i);
			Data data = new Data();
			data.title = video.title;
			data.videoPath = video.path;
			// If several type-1 entries share the video's title, the last one in the list wins,
			// since each match overwrites musicPath.
			for (int j = 0; j < downedMusic.size(); j++) {
				music = downedMusic.get(j);
				if (video.title.equals(music.title))
					data.musicPath = music.path;
			}


			
			vkuList.add(data);
		}
	
		// Adds the type-1 entries whose title matches no type-0 entry. count tallies mismatches
		// and equals downedVideos.size() only when every comparison failed; in the example, C has
		// 2 of 2 mismatches and is added, B has 1 of 2 and is skipped. With no videos both are 0,
		// so every music entry is added.
		for (int i = 0; i < downedMusic.size(); i++) {
			count = 0;
			DownloadInfo musicFile = downedMusic.get(i);
			for (int j = 0; j < downedVideos.size(); j++) {
				DownloadInfo videoFile = downedVideos.get(j);
				if(!musicFile.title.equals(videoFile.title))
					count ++;
			}
			if(count == downedVideos.size()){
				Data data = new Data();
				data.title = musicFile.title;
				data.musicPath = musicFile.path;
				vkuList.add(data);
			}
		}
		
		getMv();
		getMusic();
		// Must come last so that the adapter is built only after all three lists are assigned.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Turns type-3 entries into audio-only rows for the third page.
	 */
	private void getMusic() {
		List<DownloadInfo> downedFiles = dao.getDownedFile(3);
		DownloadInfo downloadInfo;
		musicList = new ArrayList<>();
		for (int i = 0; i < downedFiles.size(); i++) {
			downloadInfo = downedFiles.get(i);
			Data data = new Data();
			data.title = downloadInfo.title;
			data.musicPath = downloadInfo.path;
			musicList.add(data);
		}
	}

	/**
	 * Turns type-2 entries into video-only rows for the second page.
	 */
	private void getMv() {
		List<DownloadInfo> downedFiles = dao.getDownedFile(2);
		DownloadInfo downloadInfo;
		mvList = new ArrayList<>();
		for (int i = 0; i < downedFiles.size(); i++) {
			downloadInfo = downedFiles.get(i);
			Data data = new Data();
			data.title = downloadInfo.title;
			data.videoPath = downloadInfo.path;
			mvList.add(data);
		}
		
	}

	/**
	 * Row model shared by all pages; a null path means that kind of file is absent, and the first
	 * page then shows that button greyed out.
	 */
	class Data {
		public String title;
		public String videoPath;
		public String musicPath;
	}

	@Override
	public void initData() {

	}

	/**
	 * Created together with the activity, so messages run on the main thread. Each message
	 * installs a new adapter, which rebuilds every page from the current list fields.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			which = vp_videolist.getCurrentItem();
			DownManaAdapter adapter = new DownManaAdapter();
			vp_videolist.setAdapter(adapter);
			vp_videolist.setCurrentItem(which);
			loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
		};
	};

	/**
	 * Its Handler delivers onChange on the main thread, so the reload is sent back to a worker
	 * thread.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					getDownFile();
				}
			});
		};
	};

	@Override
	protected void onDestroy() {
		// Balances the registration in initView so the resolver no longer calls back into a
		// destroyed activity.
		ctx.getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_downloading:
			startNewActivity(DownloadListActivity.class);
			break;
		case R.id.tv_vku:
			resetTextColor();
			tv_vku.setTextColor(Color.rgb(202, 55, 75));
			vp_videolist.setCurrentItem(0);
			break;
		case R.id.tv_mku:
			resetTextColor();
			tv_mku.setTextColor(Color.rgb(202, 55, 75));
			vp_videolist.setCurrentItem(1);
			break;
		case R.id.tv_pku:
			resetTextColor();
			tv_pku.setTextColor(Color.rgb(202, 55, 75));
			vp_videolist.setCurrentItem(2);
			break;
		}

	}

	/**
	 * Sets the grey default for all tabs; callers then colour the selected one.
	 */
	private void resetTextColor() {
		tv_vku.setTextColor(Color.rgb(122, 122, 122));
		tv_mku.setTextColor(Color.rgb(122, 122, 122));
		tv_pku.setTextColor(Color.rgb(122, 122, 122));
	}
	/**
	 * Three fixed pages; each call builds a fresh ListView bound to whichever list the field holds
	 * at that moment.
	 */
	class DownManaAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 3;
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
			// The page position is passed as the row adapter's type, which decides how the rows
			// are drawn.
			ListView view = new ListView(ctx);
			listAdapter adapter;
			switch (position) {
			// The first page has no item click; playback starts from the two per-row buttons set
			// up in initItemData.
			case 0:
				adapter = new listAdapter(ctx, vkuList,position);
				view.setAdapter(adapter);
				break;
			case 1:
				adapter = new listAdapter(ctx, mvList,position);
				view.setAdapter(adapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item position indexes mvList directly, matching the order the
						// adapter was given.
						ctx.startActivity(new Intent(ctx, FullScreenPlayActivity.class)
						.putExtra("title", mvList.get(position).title)
						.putExtra("path", mvList.get(position).videoPath));
					}
				});
				break;
			case 2:
				adapter = new listAdapter(ctx, musicList,position);
				view.setAdapter(adapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ctx.startActivity(new Intent(ctx, SingleSongActivity.class)
						.putExtra("path", musicList.get(position).musicPath)
						.putExtra("title", musicList.get(position).title));
					}
				});
				break;				
			}
			container.addView(view);
			return view;
		}
	}

	/**
	 * Binds Data rows into item_list_down. Type 0 shows separate video and audio buttons; types 1
	 * and 2 hide the first button and put a label on the second.
	 */
	class listAdapter extends ListBaseAdapter<Data> {

		private int type;

		public listAdapter(Context ctx, List<Data> datas,int type) {
			super(ctx, datas);
			this.type = type;
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.title = (TextView) convertView.findViewById(R.id.tv_song);
			vh.status = (TextView) convertView.findViewById(R.id.tv_dance);
			vh.status2 = (TextView) convertView.findViewById(R.id.tv_music);
		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			final Data data = datas.get(position);
			vh.title.setText(data.title);
			switch (type) {
			case 0:
				// Both branches set the colour and the listener, so nothing from an earlier bind
				// of this row view survives. An empty videoPath leaves the button grey and inert.
				if(TextUtils.isEmpty(data.videoPath)){
					vh.status.setTextColor(Color.rgb(204, 204, 204));
					vh.status.setOnClickListener(null);
				}else{
					vh.status.setTextColor(Color.rgb(81, 81, 81));
					vh.status.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ctx.startActivity(new Intent(ctx, FullScreenPlayActivity.class)
							.putExtra("title", data.title)
							.putExtra("path", data.videoPath));							
						}
					});
				}
				// The same rule applies to the audio button, keyed on musicPath.
				if(TextUtils.isEmpty(data.musicPath)){
					vh.status2.setTextColor(Color.rgb(204, 204, 204));
					vh.status2.setOnClickListener(null);
				}else{
					vh.status2.setTextColor(Color.rgb(81, 81, 81));
					vh.status2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ctx.startActivity(new Intent(ctx, SingleSongActivity.class)
							.putExtra("path", data.musicPath)
							.putExtra("title", data.title));							
						}
					});
				}
				break;
			case 1:
				vh.status.setVisibility(View.GONE);
				vh.status2.setText("mv");
				break;
			case 2:
				vh.status.setVisibility(View.GONE);
				vh.status2.setText("音乐");				
				break;
			}
		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.item_list_down, null);
		}
	}

}
