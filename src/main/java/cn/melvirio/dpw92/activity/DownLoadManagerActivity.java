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
	private List<Data> dataList1, dataList2, dataList3;
	private DownLoadListDao dao;
	int which;
	private Uri uri = DownLoadListDao.uri2;

	@Override
	public void initView() {
		setContentView(R.layout.activity_downmanager);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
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
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		// 数据访问
		dao = DownLoadListDao.getInstance(ctx);
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				getDownFile();
			}
		});

		vp_videolist.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				resetTextColor();
				switch (arg0) {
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
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}

		});

	}

	// 获取下载完成的下载文件信息
	protected void getDownFile() {
		List<DownloadInfo> downedFile1 = dao.getDownedFile(0);
		List<DownloadInfo> downedFile2 = dao.getDownedFile(1);
		DownloadInfo downloadInfo;
		DownloadInfo downloadInfo2;
		dataList1 = new ArrayList<>();
		int count =0;
		for (int i = 0; i < downedFile1.size(); i++) {
			downloadInfo = downedFile1.get(i);
			Data data = new Data();
			data.title = downloadInfo.title;
			data.videoPath = downloadInfo.path;
			for (int j = 0; j < downedFile2.size(); j++) {
				downloadInfo2 = downedFile2.get(j);
				if (downloadInfo.title.equals(downloadInfo2.title))
					data.musicPath = downloadInfo2.path;
			}


			
			dataList1.add(data);
		}
	
		for (int i = 0; i < downedFile2.size(); i++) {
			count = 0;
			DownloadInfo downloadInfo3 = downedFile2.get(i);
			for (int j = 0; j < downedFile1.size(); j++) {
				DownloadInfo downloadInfo4 = downedFile1.get(j);
				if(!downloadInfo3.title.equals(downloadInfo4.title))
					count ++;
			}
			if(count == downedFile1.size()){
				Data data = new Data();
				data.title = downloadInfo3.title;
				data.musicPath = downloadInfo3.path;
				dataList1.add(data);
			}
		}
		
		getMv();
		getMusic();
		handler.sendEmptyMessage(0);
	}

	private void getMusic() {
		List<DownloadInfo> downedFile1 = dao.getDownedFile(3);
		DownloadInfo downloadInfo;
		dataList3 = new ArrayList<>();
		for (int i = 0; i < downedFile1.size(); i++) {
			downloadInfo = downedFile1.get(i);
			Data data = new Data();
			data.title = downloadInfo.title;
			data.musicPath = downloadInfo.path;
			dataList3.add(data);
		}
	}

	private void getMv() {
		List<DownloadInfo> downedFile1 = dao.getDownedFile(2);
		DownloadInfo downloadInfo;
		dataList2 = new ArrayList<>();
		for (int i = 0; i < downedFile1.size(); i++) {
			downloadInfo = downedFile1.get(i);
			Data data = new Data();
			data.title = downloadInfo.title;
			data.videoPath = downloadInfo.path;
			dataList2.add(data);
		}
		
	}

	class Data {
		public String title;
		public String videoPath;
		public String musicPath;
	}

	@Override
	public void initData() {

	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			which = vp_videolist.getCurrentItem();
			DownManaAdapter adapter = new DownManaAdapter();
			vp_videolist.setAdapter(adapter);
			vp_videolist.setCurrentItem(which);
			loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
		};
	};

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

	private void resetTextColor() {
		tv_vku.setTextColor(Color.rgb(122, 122, 122));
		tv_mku.setTextColor(Color.rgb(122, 122, 122));
		tv_pku.setTextColor(Color.rgb(122, 122, 122));
	}
	class DownManaAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ListView view = new ListView(ctx);
			listAdapter ada1;
			switch (position) {
			case 0:
				ada1 = new listAdapter(ctx, dataList1,position);
				view.setAdapter(ada1);
				break;
			case 1:
				ada1 = new listAdapter(ctx, dataList2,position);
				view.setAdapter(ada1);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ctx.startActivity(new Intent(ctx, FullScreenPlayActivity.class)
						.putExtra("title", dataList2.get(position).title)
						.putExtra("path", dataList2.get(position).videoPath));
					}
				});
				break;
			case 2:
				ada1 = new listAdapter(ctx, dataList3,position);
				view.setAdapter(ada1);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ctx.startActivity(new Intent(ctx, SingleSongActivity.class)
						.putExtra("path", dataList3.get(position).musicPath)
						.putExtra("title", dataList3.get(position).title));
					}
				});
				break;				
			}
			container.addView(view);
			return view;
		}
	}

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
