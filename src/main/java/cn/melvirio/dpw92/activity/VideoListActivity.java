/*
 * Lets the user pick a local video and hands its path back to the screen that opened this one. A
 * worker thread queries the device's video media store and builds one Data2 per row, tagged with a
 * first letter and sorted by pinyinComparator. It posts that list to handler, which shows it on
 * the main thread or reports an empty scan. Thumbnails load on other worker threads, are kept in
 * btCache by path, and are set only if the row view still shows the same position. onDestroy
 * recycles any bitmaps held in the entries' videoImg and drops the list.
 */
package cn.melvirio.dpw92.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.adapter.listviewadapter.SortAdapter;
import cn.melvirio.dpw92.bean.Data2;
import cn.melvirio.dpw92.utils.BitmapCache;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;
import cn.melvirio.dpw92.widgt.CharacterParser;
import cn.melvirio.dpw92.widgt.PinyinComparator2;
import cn.melvirio.dpw92.widgt.SideBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoListActivity extends BaseActivity {

	private ListView lv_content;
	/**
	 * Written only by handler on the main thread; the click listener and onDestroy read it there
	 * too.
	 */
	private List<Data2> videoInfos;

	/**
	 * Thumbnails keyed by video path; initItemData checks it before starting a load, so a video is
	 * decoded again only when it is not cached.
	 */
	private BitmapCache btCache;
	private VideoListAdapter videoListAdapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_nativevideo);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		setBack(iv_back);
		lv_content = (ListView) findViewById(R.id.lv_content);
		// The CLOSE_DIALOG message sent from initListView or from the empty-result branch follows this one
		// once the scan has been handled.
		loadingHandler.sendEmptyMessage(SHOW_DIALOG);
		btCache = new BitmapCache();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator2();
		// The scan runs off the UI thread. Message 0 hands its list to handler, back on the main
		// thread, to build the list.
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				handler.obtainMessage(0, getVideo()).sendToTarget();
			}

		});

	}

	/**
	 * The first call creates the adapter and the click listener; later calls only swap the data,
	 * so the listener keeps reading videoInfos by position.
	 */
	private void initListView() {
		loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
		int length = 0;
		if (videoInfos != null) {
			length = videoInfos.size();
			System.out.println("数组长度：" + length);
		}

		if (videoListAdapter == null) {
			videoListAdapter = new VideoListAdapter(ctx, videoInfos);
			lv_content.setAdapter(videoListAdapter);

			lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Marks the entry so its row would show the selected icon.
					videoInfos.get(position).isClick = 1;
					Intent intent = new Intent();
					intent.putExtra("selectpath", videoInfos.get(position).path);
					// The caller receives result code 999 with the path under "selectpath", then
					// this screen closes.
					VideoListActivity.this.setResult(999, intent);
					finish();
				}
			});
		} else {
			videoListAdapter.setData(videoInfos);
			videoListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initData() {
	}

	/**
	 * Created during construction on the main thread, so messages from the scan thread are handled
	 * there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A screen already closed takes no list.
			if (isFinishing()) {
				return;
			}
			videoInfos = (List<Data2>) msg.obj;
			// getVideo returns a new list, possibly empty, so size alone decides between showing
			// rows and the empty-scan toast.
			if (videoInfos.size() != 0) {
				initListView();
			} else {
				loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
				MyUtils.showToast(ctx, "本地视频扫描结果为空");
			}
		};
	};
	/**
	 * Both are set in initView before the scan thread starts; getVideo reads them from that
	 * thread.
	 */
	private CharacterParser characterParser;
	public PinyinComparator2 pinyinComparator;
	private SideBar sideBar;
	private SortAdapter adapter;

	/**
	 * Reads the DATA column of every row. firstN is the upper-cased first letter of the spelling
	 * of the file name, or "#" when that letter is not A-Z. For example, a spelling starting with
	 * "k" gives "K" and one starting with "3" gives "#". The list is the scan's own until the
	 * handler takes it on the main thread.
	 */
	private List<Data2> getVideo() {
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		List<Data2> list = new ArrayList<Data2>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			File file = new File(path);
			Data2 data2 = new Data2();
			data2.path = file.getAbsolutePath();
			data2.fileName = file.getName();
			// The first character of the spelling is upper-cased here, so the check below only has
			// to test for A-Z.
			String sortString = characterParser.getSelling(data2.fileName).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母  
			if (sortString.matches("[A-Z]")) {  
				data2.firstN = sortString.toUpperCase();
			} else {  
				data2.firstN = "#";  
			}
			list.add(data2);
		}
		cursor.close();
		// Adapter positions are indexes into this sorted list, which the click listener relies on.
		Collections.sort(list, pinyinComparator);
		return list;
	}

	/**
	 * A scan result arriving after this point is dropped by the isFinishing check in handler.
	 */
	@Override
	protected void onDestroy() {
		if (videoInfos != null) {
			for (int i = 0; i < videoInfos.size(); i++) {
				Data2 data2 = videoInfos.get(i);
				if (data2.videoImg != null) {
					data2.videoImg.recycle();
				}
				data2.videoImg = null;
			}
			videoInfos.clear();
			videoInfos = null;
		}
		super.onDestroy();
	}

	/**
	 * The icon's tag holds the position it was last bound to in initItemData. If the view was
	 * rebound while decoding, say from position 3 to 12, the thread for 3 reads tag 12 and throws
	 * the thumbnail away.
	 */
	public void setImageBitmap(final ImageView icon, final String vPath, final int position) {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				final Bitmap thumbnail = getVideoThumbnail(vPath);
				int boundPosition = (Integer) icon.getTag();
				if (boundPosition == position) {
					ThreadUtils.runUIThread(new Runnable() {

						@Override
						public void run() {
							// A video that yields no thumbnail is not cached, so the default
							// picture stays and the next bind of that row tries again.
							if (vPath != null && thumbnail != null) {
								try {
									btCache.putBitmap(vPath, thumbnail);
									icon.setImageBitmap(thumbnail);
								} catch (Exception e) {

								}
							}
						}
					});
				}
			}
		});
	}

	private Bitmap getVideoThumbnail(String videoPath) {

		// MINI_KIND asks the platform for its smaller thumbnail size.
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
	}

	class VideoListAdapter extends ListBaseAdapter<Data2> {

		public VideoListAdapter(Context ctx, List<Data2> data) {
			super(ctx, data);
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_videoimg);
			vh.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			vh.title = (TextView) convertView.findViewById(R.id.tv_videoname);
		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			Data2 data = datas.get(position);
			// The tag and default picture are set before any load, so a reused view neither keeps
			// the last row's image nor accepts a late thumbnail meant for its old position.
			vh.icon.setTag(position);
			vh.icon.setImageResource(R.drawable.default_pic);
			if (data.path != null) {
				if (btCache.getBitmap(data.path) == null) {
					setImageBitmap(vh.icon, data.path, position);
				} else {
					vh.icon.setImageBitmap(btCache.getBitmap(data.path));
				}
			}
			vh.title.setText(data.fileName);
			if (data.isClick == 1) {
				vh.selected.setVisibility(View.VISIBLE);
			} else {
				vh.selected.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.list_item_videolist, null);
		}

	}

}
