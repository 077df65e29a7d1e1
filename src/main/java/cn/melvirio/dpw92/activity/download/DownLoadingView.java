/*
 * Shows downloads still in progress and keeps their progress bars moving. init_update reloads the
 * list from DownLoadListDao and starts a polling thread that posts a tick to MyHandler every
 * second. Each tick rereads the dao and updates the visible rows in place, or reloads when the row
 * count differs from the views on screen. threadNum and count act as a generation number: each
 * reload starts a thread with the next number, and an older thread stops when threadNum no longer
 * matches its own. Changes notified on uri2 or uri3 also reload.
 */
package cn.melvirio.dpw92.activity.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.listviewadapter.DownLoadingAdapter;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.service.MyDownloadService;
import cn.melvirio.dpw92.sql.DownLoadListDao;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import java.io.File;
import java.util.List;

public class DownLoadingView {
	Context ctx;
	private ListView downloadList;
	private DownLoadingAdapter downAdapter;
	private List<DownloadInfo> loadingFile;
	private DownLoadListDao db;
	private MyHandler myHandler;
	private ContentObserver observer = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			init_update(++count);
		}
	};
	private Uri uri = Uri.parse("content://cm.oppoa.belly.download.content.changed");

	public DownLoadingView(Context ctx) {
		this.ctx = ctx;
		ctx.getContentResolver().registerContentObserver(DownLoadListDao.uri2, true, observer);
		ctx.getContentResolver().registerContentObserver(DownLoadListDao.uri3, true, observer);

		downloadList = (ListView) View.inflate(ctx, R.layout.download_listview, null);
		// The dao gets the application context, not the screen's.
		db = DownLoadListDao.getInstance(ctx.getApplicationContext());
		myHandler = new MyHandler();
		// First load, which also starts the first polling thread with number 1.
		init_update(++count);

		downloadList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the fid rather than the position, since the list may be reloaded before
				// the dialog is answered.
				showDeleteDialog(loadingFile.get(position).fid);
				return true;
			}
		});
	}

	/**
	 * The builder is reused, but the buttons are set on each call, so the delete button uses the
	 * latest fid.
	 */
	protected void showDeleteDialog(final String fid) {
		if (dia == null) {
			dia = new AlertDialog.Builder(ctx);
		}
		dia.setTitle("提示");
		dia.setMessage("确定删除下载该任务？");
		dia.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The running download is stopped first, so it does not write on to the end.
				MyDownloadService.getDownloadManager(MyUtils.getContext()).pause(fid);
				// Reads a fresh list and finds the entry by fid, so a reload since the long press
				// cannot remove the wrong download.
				List<DownloadInfo> loadingFile = db.getLoadingFile();
				for (int i = 0; i < loadingFile.size(); i++) {
					DownloadInfo downloadInfo = loadingFile.get(i);

					if (downloadInfo.fid.equals(fid)) {

						File file = new File(downloadInfo.path);
						if (file.exists()) {
							file.delete();
						}
						try {
							db.removeSong(downloadInfo);
						} catch (Exception e) {
						}
						// Only the first entry with this fid is removed.
						break;
					}
				}
			}
		});
		dia.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dia.show();
	}

	private AlertDialog.Builder dia;
	/**
	 * Number of the polling thread allowed to keep running.
	 */
	int threadNum = 0;
	/**
	 * Last generation number handed out; each caller of init_update passes ++count, so it stays
	 * equal to threadNum.
	 */
	int count = 0;

	/**
	 * Reloads the rows, then moves threadNum to num's generation. After the first load threadNum
	 * and count are both 1; the next reload makes both 2, and thread 1 leaves its loop on its next
	 * check.
	 */
	private synchronized void init_update(int num) {
		loadingFile = db.getLoadingFile();
		if (downAdapter == null) {
			downAdapter = new DownLoadingAdapter(ctx, loadingFile);
			downloadList.setAdapter(downAdapter);
		} else {
			downAdapter.setData(loadingFile);
			downAdapter.notifyDataSetChanged();
		}
		threadNum++;
		System.out.println("threadNum++++" + threadNum);
		System.out.println("count::::::::" + count);
		System.out.println("num::::::::" + num);
		startUpdateProgressThread(num);
	}

	private synchronized void startUpdateProgressThread(final int num) {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				// Runs until a newer reload or onDestroy changes threadNum, posting one tick per
				// second.
				while (threadNum == num) {
					myHandler.sendEmptyMessage(0);
					SystemClock.sleep(1000);
				}
			}
		});
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			loadingFile = db.getLoadingFile();
			// getChildCount counts only views on screen, so in-place updates happen only when
			// every row is visible; otherwise this branch reloads on each tick, once a second.
			if (loadingFile.size() == downloadList.getChildCount()) {
				for (int i = 0; i < loadingFile.size(); i++) {
					DownloadInfo downloadInfo = loadingFile.get(i);
					// Only entries with status 0 get a new figure; others keep the text they have.
					if (downloadInfo.status == 0) {
						View convertView = downloadList.getChildAt(i);
						TextView tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
						// The row's progress view carries a fid as tag; a row whose fid does not
						// match the entry at that index is left alone.
						String fid = (String) tv_progress.getTag();
						// For example 2,500,000 bytes of 10,000,000 gives 25. A fileSize of 0
						// casts to Integer.MAX_VALUE, or to 0 when startPos is also 0.
						int progress = (int) (100.0F * downloadInfo.startPos / downloadInfo.fileSize);
						if (fid.equals(downloadInfo.fid)) {
							tv_progress.setText("下载进度：" + progress + "%");
							ProgressBar pb_downloadprogress = (ProgressBar) convertView.findViewById(R.id.pb_downloadprogress);
							pb_downloadprogress.setProgress(progress);
						}
					}
				}
			} else {
				init_update(++count);
			}
		}
	};

	public View getView() {
		return downloadList;
	}

	/**
	 * Called by the screen that shows the list when it is destroyed: the list stops listening,
	 * and the polling thread ends. threadNum -1 matches no num (they start at 1) and stays below
	 * count through any reload already posted, so no thread polls again.
	 */
	public synchronized void onDestroy() {
		ctx.getContentResolver().unregisterContentObserver(observer);
		threadNum = -1;
		// Drops ticks already queued, so none reaches handleMessage and reloads after destroy.
		myHandler.removeCallbacksAndMessages(null);
	}

}
