/*
 * Shows upload records from UpLoadListDao in a list where rows can be selected, deleted or
 * retried. A ContentObserver on two URIs reloads the list from the DAO whenever either URI is
 * notified. Selection lives only in each record's in-memory isClick flag. A failed row's retry
 * button re-adds the record and sends a POST with Des-encrypted fields plus the file. Progress,
 * failure and success are then written back through the DAO.
 */
package cn.melvirio.dpw92.activity.upload;

import android.content.Context;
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
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.UploadFile;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.sql.UpLoadListDao;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;
import cn.melvirio.dpw92.utils.UpLoadUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SongUpLoadView {
	private ListView downloadList;
	Context ctx;
	private List<UploadFile> allMusicInfo;
	private UpLoadVideoAdapter adapter;
	UpLoadListDao dao;

	/**
	 * Field initializers run before this body, so uri and observer are already set when they are
	 * registered below.
	 */
	public SongUpLoadView(final Context ctx) {
		downloadList = (ListView) View.inflate(ctx, R.layout.download_listview,
				null);
		this.ctx = ctx;
		ctx.getContentResolver().registerContentObserver(uri, true, observer);

		ctx.getContentResolver().registerContentObserver(
				UpLoadListDao.uri4, true, observer);
		initView();
	}

	private Uri uri = Uri
			.parse("content://cm.oppoa.belly.upload.content.changed");

	/**
	 * The Handler is created on the thread that constructs this view, so onChange runs on that
	 * thread's looper.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		// Replaces the list with a fresh DAO read, so any isClick flags not stored by the DAO are
		// lost on each change.
		public void onChange(boolean selfChange) {
			System.out.println("数据库发生变化 了，，，");
			dao = UpLoadListDao.getInstance(ctx);
			allMusicInfo = dao.getAllMusicInfo();
			adapter.setData(allMusicInfo);
			adapter.notifyDataSetChanged();
		}

	};

	public View getView() {
		return downloadList;
	}

	/** 界面销毁时注销监听 */
	public void onDestroy() {
		ctx.getContentResolver().unregisterContentObserver(observer);
	}

	/**
	 * This reassigns downloadList, so getView returns the list inflated here. When the DAO returns
	 * null, no adapter or click listener is set.
	 */
	private void initView() {
		downloadList = (ListView) View.inflate(ctx, R.layout.download_listview,
				null);
		dao = UpLoadListDao.getInstance(ctx);
		allMusicInfo = dao.getAllMusicInfo();
		if (allMusicInfo != null) {
			adapter = new UpLoadVideoAdapter(ctx, allMusicInfo);
			downloadList.setAdapter(adapter);
			downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Toggles selection: 0 becomes 1, and any other value becomes 0.
					if (allMusicInfo.get(position).isClick == 0) {
						allMusicInfo.get(position).isClick = 1;
					} else {
						allMusicInfo.get(position).isClick = 0;
					}

					adapter.setData(allMusicInfo);
					adapter.notifyDataSetChanged();

				}
			});

		}
	}

	public void notifyList() {
		allMusicInfo = dao.getAllMusicInfo();
		adapter.setData(allMusicInfo);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on a worker thread and deletes every record whose isClick is 1. The list is not
	 * reloaded here.
	 */
	public void delete() {

		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {

				for (int j = 0; j < allMusicInfo.size(); j++) {
					UploadFile uploadFile = allMusicInfo.get(j);
					if (uploadFile.isClick == 1) {

						UpLoadUtils.instance.deleteUploadFile(uploadFile);
					}
				}

			}
		});

	}

	/**
	 * Only the in-memory flags change. The next DAO reload through notifyList or the observer
	 * replaces them.
	 */
	public void selectAll() {
		for (int i = 0; i < allMusicInfo.size(); i++) {
			allMusicInfo.get(i).isClick = 1;
		}
		adapter.setData(allMusicInfo);
		adapter.notifyDataSetChanged();
	}

	public void unselectAll() {
		for (int i = 0; i < allMusicInfo.size(); i++) {
			allMusicInfo.get(i).isClick = 0;
		}
		adapter.setData(allMusicInfo);
		adapter.notifyDataSetChanged();
	}

	class UpLoadVideoAdapter extends ListBaseAdapter<UploadFile> {

		public UpLoadVideoAdapter(Context ctx, List<UploadFile> datas) {
			super(ctx, datas);
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {

			vh.progress2 = (TextView) convertView
					.findViewById(R.id.tv_progress2);
			vh.progressBar2 = (ProgressBar) convertView
					.findViewById(R.id.pb_downloadprogress2);
			vh.status2 = (TextView) convertView.findViewById(R.id.tv_status2);
			vh.title = (TextView) convertView.findViewById(R.id.tv_filename);
			vh.selected = (ImageView) convertView
					.findViewById(R.id.iv_selected);

		}

		/**
		 * Binds one row. The retry listener is attached only when the record's status is the
		 * failure text.
		 */
		@Override
		public void initItemData(ViewHolder vh, int position) {
			final UploadFile uploadFile = datas.get(position);
			if (uploadFile.isClick == 1) {
				vh.selected.setVisibility(View.VISIBLE);
			} else {
				vh.selected.setVisibility(View.INVISIBLE);
			}
			if ("失败".equals(uploadFile.status)) {
				vh.status2.setText("重试");
				vh.status2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						up(uploadFile);
					}
				});
			} else {
				vh.status2.setText("上传中");
			}
			vh.title.setText(uploadFile.title);
			// The double division keeps fractions, so 512 of 2048 bytes gives 0.25 × 100 = 25. A
			// zero totalLengh gives Infinity, which casts to Integer.MAX_VALUE, or NaN when
			// upLoaded is also zero, which casts to 0.
			int current = (int) ((double) uploadFile.upLoaded / uploadFile.totalLengh * 100.0);
			vh.progressBar2.setProgress(current);

			vh.progress2.setText("上传进度：" + current + "%");

		}

		/**
		 * Re-adds the record to the DAO before sending it again. Every later callback updates or
		 * removes that same record.
		 */
		private void up(final UploadFile uploadFile) {
			UpLoadListDao.getInstance(ctx).addUpInfo(uploadFile);
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MyUtils.getToken());
			// The encrypted keys value names the fields in the same order as the encrypted body
			// parameters added after it.
			params.addBodyParameter("keys", Des
					.encrypt("uid,username,title,aid,vid,mid,artistname,tag,message,music"));

			params.addBodyParameter("uid",
					Des.encrypt(BaseApplication.userID));
			params.addBodyParameter("username",
					Des.encrypt(BaseApplication.username));
			params.addBodyParameter("title", Des.encrypt(uploadFile.videoName));
			params.addBodyParameter("aid", Des.encrypt(uploadFile.dongzuo));
			params.addBodyParameter("vid", Des.encrypt(uploadFile.daoju));
			params.addBodyParameter("mid", Des.encrypt(uploadFile.zuhe));
			params.addBodyParameter("artistname",
					Des.encrypt(uploadFile.wuzhe));
			params.addBodyParameter("tag", Des.encrypt(uploadFile.fengge));
			params.addBodyParameter("message", Des.encrypt(uploadFile.vinfo));
			// The file at uploadFile.path is sent unencrypted as the multipart music part.
			params.addBodyParameter("music", new File(uploadFile.path));
			// The client is built with a 60 000 ms timeout. The URL is the ALLDATA_URL template
			// filled with "mku", "music" and "add".
			new HttpUtils(60 * 1000).send(HttpRequest.HttpMethod.POST, String.format(
					NetConstant.ALLDATA_URL, "mku", "music", "add"), params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Only upload-phase progress is saved, and it is written to the DAO on
							// every callback.
							if (isUploading) {
								uploadFile.upLoaded = current;
								UpLoadListDao.getInstance(ctx)
										.updateVideoInfo(uploadFile);
							}
						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							uploadFile.status = "失败";
							UpLoadListDao.getInstance(ctx).updateVideoInfo(
									uploadFile);
							MyUtils.showToast(ctx,
									uploadFile.title + "上传失败");

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								// Only a status of "1" counts as success. Any other value takes
								// the same failure path as onFailure.
								if ("1".equals(json.getString("status"))) {
									MyUtils.showToast(ctx, uploadFile.title
											+ "上传成功");
									uploadFile.upLoaded = uploadFile.totalLengh;
									uploadFile.status = "完成";
									// On success, the record is removed from the DAO instead of
									// being updated.
									UpLoadListDao
											.getInstance(ctx)
											.removeFileInfo(uploadFile);
								} else {
									uploadFile.status = "失败";
									UpLoadListDao.getInstance(ctx)
											.updateVideoInfo(uploadFile);
									MyUtils.showToast(ctx, uploadFile.title
											+ "上传失败");
								}
							} catch (JSONException e) {
								// Unparsable JSON is only logged, so the record keeps its last
								// stored status and progress.
								e.printStackTrace();
							}
						}
					});

		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.listitem_uploadmusic, null);
		}
	};

}
