/*
 * Lists the entries held by the download manager and keeps the list current by listening for
 * change notices on a content URI. On each notice it reloads the entry list from the manager and
 * redraws. Row views are built once and given a DownloadItemViewHolder, which is told to refresh
 * on first use and is handed the new entry whenever a row view is reused. onDestroy has to be
 * called to stop the listener, which otherwise stays registered with the context's content
 * resolver.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.listviewadapter.viewholder.DownloadItemViewHolder;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.service.MyDownloadManager;

import com.lidroid.xutils.ViewUtils;

import java.util.List;

/**
 * 下载列表的ListView的适配器
 */
public class DownloadListAdapter extends BaseAdapter {
	private final Context 			mContext;
	private final LayoutInflater 	mInflater;

	private MyDownloadManager downloadManager;

	/**
	 * Cached list from the manager, read only for the row count; it is replaced whenever a change
	 * notice arrives.
	 */
	private List<DownloadInfo> downloadInfoList;

	public DownloadListAdapter(Context context, MyDownloadManager downloadManager) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.downloadManager = downloadManager;
		this.downloadInfoList = downloadManager.getDownLoadInfos();
		// Field initializers run before the constructor body, so observer and uri are already set
		// here although they are declared below. The true flag also delivers notices for URIs
		// below this one.
		mContext.getContentResolver().registerContentObserver(uri, true, observer);
	}
	/**
	 * The Handler binds to the looper of the thread that builds the adapter, so onChange and its
	 * notifyDataSetChanged run on that thread.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// 数据发生改变时候，更新adapter  
			System.out.println("数据库发生变化 了，，，");
			downloadInfoList = downloadManager.getDownLoadInfos();			
			notifyDataSetChanged(); 	
		}
	};
	private Uri uri=Uri.parse("content://cm.oppoa.belly.download.content.changed"); 	
	@Override
	public int getCount() {
		return downloadManager==null ||downloadInfoList ==null? 0 : downloadInfoList.size();
	}

	@Override
	public Object getItem(int i) {
		// Looks the entry up by position in the manager, not in the cached list that sets the
		// count.
		return downloadManager.getDownloadInfo(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(i);
		DownloadItemViewHolder holder = null;
		// A new row view gets a holder built for this entry and drawn with refresh; a reused one
		// keeps its holder and is given the new entry through update.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_download,null);
			holder = new DownloadItemViewHolder(downloadInfo,downloadManager,this);
			holder.title=(TextView) convertView.findViewById(R.id.tv_filename);
			holder.state=(TextView) convertView.findViewById(R.id.tv_status);
			holder.progressBar=(ProgressBar) convertView.findViewById(R.id.pb_downloadprogress);
			holder.tv_progress=(TextView) convertView.findViewById(R.id.tv_progress);
			holder.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
			holder.iv_type=(ImageView) convertView.findViewById(R.id.iv_type);

			// xUtils fills any annotated fields of the holder from the row view, after the lookups
			// above.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			holder.refresh();
		} else {
			holder = (DownloadItemViewHolder) convertView.getTag();
			holder.update(downloadInfo);
		}
		// The holder is given its row view on every bind, new or reused.
		holder.rootView = convertView;
		return convertView;
	}
	public void delete(int i,Activity ctx) {
	}

	/**
	 * Called by the screen that shows the list when it is destroyed: the adapter stops listening.
	 */
	public void onDestroy() {
		mContext.getContentResolver().unregisterContentObserver(observer);
	}

}
