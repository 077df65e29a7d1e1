/*
 * Shows the pending uploads from UpLoadListDao in a ListView and keeps that list current in two
 * ways. Content observers on three dao URIs reload the whole list when its data changes. A
 * background loop re-reads the list every 1.5 seconds and posts it to a Handler, which refreshes
 * the progress of on-screen rows in place. Each loop belongs to a numbered round, and only the
 * round equal to mark keeps running, so starting a new round or calling onDestroy stops the older
 * one. Row selection is kept in each UploadFile's isClick field, and delete and the status buttons
 * act through the shared UpLoadManager.
 */
package cn.melvirio.dpw92.activity.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.UploadFile;
import cn.melvirio.dpw92.service.MyUploadService;
import cn.melvirio.dpw92.service.UpLoadManager;
import cn.melvirio.dpw92.sql.UpLoadListDao;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import java.util.List;

public class VkUpLoadView {
	Context ctx;
	public UpLoadListDao dao ;
	public List<UploadFile> allVideoInfo;
	public UpLoadVideoAdapter adapter;
	private ListView downloadList;
	private UpLoadManager uploadManager;
	/**
	 * Registered for uri2 and uri3. It reloads the list, rebinds every row and, when there are
	 * rows, starts a fresh polling round.
	 */
	private ContentObserver observer2 = new ContentObserver(new Handler()) {

		@Override
		public synchronized void onChange(boolean selfChange) {
			allVideoInfo = dao.getAllVideoInfo();
			adapter.setData(allVideoInfo);
			adapter.notifyDataSetChanged();
			if(allVideoInfo.size()!=0){
			  // Pre-incrementing count gives each round a new number, and uploading makes mark
			  // equal to it. Starting with mark 1 and round 1 running, the next call sets count
			  // and mark to 2, so loop 1 fails its check and exits after its current sleep.
			  uploading(++count);
			}
		}
	};

	/**
	 * Number of the latest round that was started.
	 */
	int count=0;
	/**
	 * Volatile because the poll thread reads it while the main thread increments it.
	 */
	volatile int mark=0;
	// Polls the upload list until a newer polling round replaces this one
	protected void uploading(final int round) {
		mark++;
		ThreadUtils.runInThread(new Runnable() {
			
			@Override
			public void run() {
				// The check runs only before each sleep, so a loop that has been replaced can
				// still post one more list before it ends.
				while(mark==round){
					SystemClock.sleep(1500);
					List<UploadFile> infos = dao.getAllVideoInfo();
					if(infos!=null && infos.size()!=0){
					 // The list is re-read off the main thread, so it is handed to the handler, which
					 // runs on the thread that built this object and puts it in place there.
					 handler.obtainMessage(0, infos).sendToTarget();
					}else{
						// A null or empty list stops polling until an observer or initView sees
						// rows again.
						break;
					}
				}
			}
		});
	}

	/**
	 * Registered for uri4, with the same reload-and-restart steps as observer2.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			allVideoInfo = dao.getAllVideoInfo();
			adapter.setData(allVideoInfo);
			adapter.notifyDataSetChanged();
			if(allVideoInfo.size()!=0){
			  uploading(++count);
			}
		}

		
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The previous list is kept so that rows off screen can copy their isClick over,
			// matched by videoMark.
			List<UploadFile> last = allVideoInfo;
			allVideoInfo = (List<UploadFile>) msg.obj;
			// Only rows that are shown have a child view (counted from the first visible row); the
			// others keep the selection they had and are skipped.
			for (int j = 0; j < allVideoInfo.size(); j++) {
				UploadFile uploadFile = allVideoInfo.get(j);
				View childView = downloadList.getChildAt(j - downloadList.getFirstVisiblePosition());
				if (childView == null) {
					for (UploadFile f : last) {
						if (f.videoMark.equals(uploadFile.videoMark)) {
							uploadFile.isClick = f.isClick;
						}
					}
					continue;
				}
				// For visible rows, selection is read back from the tick icon, which the adapter
				// shows only when isClick is 1.
				View isselect = childView.findViewById(R.id.iv_selected);
				if (isselect.isShown()) {
					allVideoInfo.get(j).isClick = 1;
				} else {
					allVideoInfo.get(j).isClick = 0;
				}
				if(uploadFile.status.equals("上传")|| uploadFile.status.equals("完成")){
					ProgressBar progressBar = (ProgressBar) childView
							.findViewById(R.id.pb_downloadprogress);
					// The cast to double avoids integer division. For example, 512 of 2048 gives
					// 0.25 × 100 = 25. A zero total gives NaN or Infinity, which casts to 0 or
					// Integer.MAX_VALUE.
					int current = (int) ((double) uploadFile.upLoaded
							/ uploadFile.totalLengh * 100);
					progressBar.setProgress(current);
					TextView progress = (TextView) childView
							.findViewById(R.id.tv_progress);
					progress.setText("上传进度：" + current + "%");
				}else if(uploadFile.status.equals("失败")){
						// A failed upload has no progress to draw, so the whole list is rebound
						// and the adapter shows its retry state.
						adapter.setData(allVideoInfo);
						adapter.notifyDataSetChanged();
				}
				if(uploadFile.hasSong==1){
					if(uploadFile.songStatus.equals("上传")|| uploadFile.songStatus.equals("完成")){
						ProgressBar progressBar = (ProgressBar) childView
								.findViewById(R.id.pb_downloadprogress2);
						int current = (int) ((double) uploadFile.songUpLoad
								/ uploadFile.songTotalLengh * 100);
						progressBar.setProgress(current);
						TextView progress = (TextView) childView
								.findViewById(R.id.tv_progress2);
						progress.setText("上传进度：" + current + "%");
					}
				}else{
					// This branch runs only for rows whose hasSong is not 1.
					if(uploadFile.songStatus.equals("失败")){
						adapter.setData(allVideoInfo);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Marks every row, then rebinds all rows so the tick icons appear.
	 */
	public void selectAll() {
		for (int j = 0; j < allVideoInfo.size(); j++) {
			allVideoInfo.get(j).isClick = 1;
		}
		adapter.setData(allVideoInfo);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the in-memory list with the dao's rows, so any selections not stored there are
	 * dropped.
	 */
	public void notifyList() {
		allVideoInfo = dao.getAllVideoInfo();
		adapter.setData(allVideoInfo);
		adapter.notifyDataSetChanged();
	}

	public void unselectAll() {
		for (int j = 0; j < allVideoInfo.size(); j++) {
			allVideoInfo.get(j).isClick = 0;
		}
		adapter.setData(allVideoInfo);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Passes only rows with isClick 1 to removeUpload. It does not refresh the list itself.
	 */
	public void delete() {
		System.out.println("删除！！！！！！！！！！！！！");
		for (int j = 0; j < allVideoInfo.size(); j++) {
			UploadFile uploadFile = allVideoInfo.get(j);
			System.out.println("便利 jjjjj" + j);
			System.out.println("uploadFile.isClick  :::::: "
					+ uploadFile.isClick);
			if (uploadFile.isClick==1) {
				System.out.println("要删除的 iiii" + j);
				uploadManager.removeUpload(uploadFile);
			}
		}
	}

	public VkUpLoadView(Context ctx) {
		this.ctx = ctx;
		// uri4 goes to observer, and uri2 and uri3 go to observer2. Both reload the list in the
		// same way.
		ctx.getContentResolver().registerContentObserver(UpLoadListDao.uri4,
				true, observer);
	    ctx.getContentResolver().registerContentObserver(UpLoadListDao.uri2, true, observer2);
	    ctx.getContentResolver().registerContentObserver(UpLoadListDao.uri3, true, observer2);
		uploadManager =MyUploadService.getUpLoadManager(MyUtils.getContext());

		initView();
	}

	private void initView() {
		downloadList = (ListView) View
				.inflate(ctx, R.layout.download_listview, null);
		dao = UpLoadListDao.getInstance(ctx);
		allVideoInfo = dao
				.getAllVideoInfo();

		// The adapter, click listener and first polling round are set up only when the dao returns
		// a list.
		if (allVideoInfo != null) {
			adapter = new UpLoadVideoAdapter(ctx, allVideoInfo);
			downloadList.setAdapter(adapter);
			downloadList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A tap flips isClick, and any value other than 0 becomes 0.
							if (allVideoInfo.get(position).isClick == 0) {
								allVideoInfo.get(position).isClick = 1;
							} else {
								allVideoInfo.get(position).isClick = 0;
							}
							adapter.setData(allVideoInfo);
							adapter.notifyDataSetChanged();
						}

					});
			if(allVideoInfo.size()!=0){
			  uploading(++count);
			}
		}
	}

	public View getView() {
		return downloadList;
	}

	/** 界面销毁时注销监听，并结束轮询 */
	public void onDestroy() {
		ctx.getContentResolver().unregisterContentObserver(observer);
		ctx.getContentResolver().unregisterContentObserver(observer2);
		// Bumping mark makes the running loop fail its round check after its next sleep.
		mark++;
	}

	// 上传文件的adapter
	class UpLoadVideoAdapter extends ListBaseAdapter<UploadFile> {

		public UpLoadVideoAdapter(Context ctx, List<UploadFile> datas) {
			super(ctx, datas);

		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.listitem_uploadvideo, null);
		}

		@Override
		public void initItemData(final ViewHolder vh, int position) {
			// The listeners are set again on every bind so that they capture this position's
			// UploadFile.
			final UploadFile uploadFile = datas.get(position);

			if (uploadFile.isClick==1) {
				vh.selected.setVisibility(View.VISIBLE);
			} else {
				vh.selected.setVisibility(View.INVISIBLE);
			}
			// The music section is shown only when hasSong is 1. Its percent is first written to
			// progressBar, which the video percent below then overwrites.
			if(uploadFile.hasSong==1){
				vh.ll_texts.setVisibility(View.VISIBLE);
				int current = (int) ((double) uploadFile.songUpLoad
						/ uploadFile.songTotalLengh * 100);
				vh.progressBar.setProgress(current);
				vh.progress2.setText("上传进度：" + current + "%");
				if ("上传".equals(uploadFile.songStatus)) {
					vh.status2.setText("暂停");
				} else if ("失败".equals(uploadFile.songStatus)) {
					vh.progress2.setText("上传失败");
					vh.status2.setText("重试");
				} else if ("暂停".equals(uploadFile.songStatus)) {
					vh.status2.setText("继续");
				} else if ("完成".equals(uploadFile.songStatus)) {
					vh.status2.setText("完成");
					vh.progressBar2.setProgress(100);
					vh.progress2.setText("上传进度：" + 100 + "%");
				}
				vh.status2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uploading pauses through musicMark, while failed or paused restarts with
						// addUpLoadMusic. Done does nothing. The label always names the action the
						// next tap will take.
						if ("上传".equals(uploadFile.songStatus)) {
							vh.status2.setText("继续");
							uploadFile.songStatus = "暂停";
							uploadManager.pauseVideo(uploadFile.musicMark);
						} else if ("失败".equals(uploadFile.songStatus)) {
							uploadFile.songStatus = "上传";
							vh.status2.setText("暂停");
							uploadManager.addUpLoadMusic(uploadFile);
						} else if ("暂停".equals(uploadFile.songStatus)) {
							uploadFile.songStatus = "上传";
							vh.status2.setText("暂停");
							uploadManager.addUpLoadMusic(uploadFile);
						} else if ("完成".equals(uploadFile.songStatus)) {

						}

					}
				});
			}else{
				vh.ll_texts.setVisibility(View.GONE);
			}
			
			// 计算百分比
			int current = (int) ((double) uploadFile.upLoaded
					/ uploadFile.totalLengh * 100);

			// 设置文件进度条的进度
			vh.progressBar.setProgress(current);
			vh.progress.setText("上传进度：" + current + "%");
			
			// The song percent is computed for every row. Rows without a song have this section
			// hidden (GONE).
			current = (int) ((double) uploadFile.songUpLoad
					/ uploadFile.songTotalLengh * 100);

			// 设置文件进度条的进度
			vh.progressBar2.setProgress(current);
			vh.progress2.setText("上传进度：" + current + "%");
			
			vh.title.setText(uploadFile.title);
			
			// 动态修改按钮的状态

			if ("上传".equals(uploadFile.status)) {
				vh.status.setText("暂停");
			} else if ("失败".equals(uploadFile.status)) {
				vh.progress.setText("上传失败");
				vh.status.setText("重试");
			} else if ("暂停".equals(uploadFile.status)) {
				vh.status.setText("继续");
			} else if ("完成".equals(uploadFile.status)) {
				vh.status.setText("完成");
				vh.progressBar.setProgress(100);
				vh.progress.setText("上传进度：" + 100 + "%");
			}
			

			// 点击更改文件上传的状态
			vh.status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mirrors the music button, using videoMark and addUpLoadVideo for the video
					// upload.
					if ("上传".equals(uploadFile.status)) {
						uploadFile.status = "暂停";
						vh.status.setText("继续");
						uploadManager.pauseVideo(uploadFile.videoMark);
					} else if ("失败".equals(uploadFile.status)) {
						uploadFile.status = "上传";
						vh.status.setText("暂停");
						uploadManager.addUpLoadVideo(uploadFile);
					} else if ("暂停".equals(uploadFile.status)) {
						uploadFile.status = "上传";
						vh.status.setText("暂停");
						uploadManager.addUpLoadVideo(uploadFile);
					} else if ("完成".equals(uploadFile.status)) {

					}

				}
			});

		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			// Looks up each child view once and keeps it in the holder for initItemData to fill.
			vh.ll_texts = (LinearLayout) convertView
					.findViewById(R.id.ll_music);
			vh.progress = (TextView) convertView
					.findViewById(R.id.tv_progress);
			vh.progress2 = (TextView) convertView
					.findViewById(R.id.tv_progress2);
			vh.progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_downloadprogress);
			vh.progressBar2 = (ProgressBar) convertView
					.findViewById(R.id.pb_downloadprogress2);
			vh.status = (TextView) convertView.findViewById(R.id.tv_status);
			vh.status2 = (TextView) convertView.findViewById(R.id.tv_status2);
			vh.title = (TextView) convertView.findViewById(R.id.tv_filename);
			vh.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
		}

	}

}
