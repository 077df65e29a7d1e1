/*
 * Builds a list of finished downloads that can be placed in any screen through getView. The rows
 * come from DownLoadListDao and reload whenever a change is notified on uri2. A tap opens a music
 * or video player chosen by the entry's type, and a long press asks before deleting the record and
 * its file. The owner must call onDestroy to unregister the observer set up in the constructor.
 */
package cn.melvirio.dpw92.activity.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.FullScreenPlayActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.sql.DownLoadListDao;

import java.io.File;
import java.util.List;

public class DownLoadedView {

	Context ctx;
	private ListView downloadList;
	private DownLoadListDao dao;
	private List<DownloadInfo> downedFile;
	private DownLoadedAdapter downLoadedAdapter;
	/**
	 * Watched with descendants included, so changes under this uri also trigger refreshView.
	 */
	private Uri uri = DownLoadListDao.uri2;

	public DownLoadedView(Context ctx) {
		this.ctx = ctx;
		initView();
		// Registered after initView, so dao and the adapter exist by the time onChange can
		// fire.
		ctx.getContentResolver().registerContentObserver(uri, true, observer);
	}

	private void initView() {
		downloadList = (ListView) View.inflate(ctx, R.layout.download_listview, null);
		dao = DownLoadListDao.getInstance(ctx);
		// Click and delete handlers index this field by row position, so it must hold the same
		// list the adapter shows.
		downedFile = dao.getDownedFile();
		downLoadedAdapter = new DownLoadedAdapter(ctx, downedFile);
		downloadList.setAdapter(downLoadedAdapter);
		downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DownloadInfo downloadInfo = downedFile.get(position);
				// Types "1" and "3" are music, as the row labels also show. Its fid has every "s" stripped
				// before use as id, so "s123" becomes "123". Any other type opens the full-screen
				// player.
				if ("1".equals(downloadInfo.type) || "3".equals(downloadInfo.type)) {
					ctx.startActivity(
							new Intent(ctx, SingleSongActivity.class)
									.putExtra("id", downloadInfo.fid.replaceAll("s", ""))
									.putExtra("path", downloadInfo.path)
									.putExtra("title", downloadInfo.title));
				} else {
					System.out.println(downloadInfo.path);
					System.out.println(downloadInfo.title);
					ctx.startActivity(
							new Intent(ctx, FullScreenPlayActivity.class)
									.putExtra("title", downloadInfo.title)
									.putExtra("path", downloadInfo.path));

				}
			}
		});
		downloadList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				delete(position);
				// Returning true consumes the long press, so the tap handler does not also open a
				// player.
				return true;
			}
		});

	}

	class DownLoadedAdapter extends ListBaseAdapter<DownloadInfo> {

		public DownLoadedAdapter(Context ctx, List<DownloadInfo> datas) {
			super(ctx, datas);
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.title = (TextView) convertView.findViewById(R.id.tv_filename);
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_type);
			vh.type = (TextView) convertView.findViewById(R.id.tv_type);
			vh.progress = (TextView) convertView.findViewById(R.id.tv_progress);
			vh.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_downloadprogress);

		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			DownloadInfo downloadInfo = datas.get(position);
			vh.title.setText(downloadInfo.title);
			// Same rule as the tap handler: "1" and "3" are labelled music, anything else video.
			vh.type.setText(downloadInfo.type.equals("1") || downloadInfo.type.equals("3") ? "音乐" : "视频");
			vh.icon.setImageResource(downloadInfo.type.equals("1") || downloadInfo.type.equals("3") ? R.drawable.img_music_upload : R.drawable.img_video_upload);
			// Rows here are finished, so progress is shown as a fixed 100%.
			vh.progress.setText("下载进度：100%");
			vh.progressBar.setProgress(100);
		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.listitem_downloaded, null);
		}

	}

	/**
	 * The Handler is made on the thread that builds this view, so onChange runs there and can
	 * touch the list.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			refreshView();
		}
	};

	/**
	 * Field and adapter get the same new list, keeping row positions and handler indexes in step;
	 * a null result leaves the adapter's data as it was.
	 */
	public void refreshView() {
		downedFile = dao.getDownedFile();
		if (downedFile != null) {
			if (downLoadedAdapter == null) {
				downLoadedAdapter = new DownLoadedAdapter(ctx, downedFile);
			} else {
				downLoadedAdapter.setData(downedFile);
				downLoadedAdapter.notifyDataSetChanged();
			}
		}
	}

	public View getView() {
		return downloadList;
	}

	/**
	 * Called by the screen that shows the list when it is destroyed: the list stops listening.
	 */
	public void onDestroy() {
		ctx.getContentResolver().unregisterContentObserver(observer);
	}

	/**
	 * Nothing here updates the list itself; it changes only when refreshView reloads it.
	 */
	public void delete(final int position) {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(ctx);
		normalDia.setTitle("提示");
		normalDia.setMessage("确定删除该下载记录？");
		normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The position was fixed at the long press, and downedFile is read when the button
				// is pressed.
				System.out.println("删除地方的fid::::" + downedFile.get(position).fid);
				DownLoadListDao.getInstance(ctx).removeSong(downedFile.get(position));
				File file = new File(downedFile.get(position).path);
				if (file.exists()) {
					file.delete();
				}
			}
		});
		normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		normalDia.create().show();
	}

}
