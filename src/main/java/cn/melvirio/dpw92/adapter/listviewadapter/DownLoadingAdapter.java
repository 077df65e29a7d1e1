/*
 * Shows each download entry as a list row with its name, a music or video label and icon, a
 * percentage and progress bar, and a button whose text follows the entry's status. The shared
 * adapter base builds the row with getItemView, finds its widgets in initItemView and binds an
 * entry in initItemData. Tapping the button changes the entry's status in place and asks the
 * download service's manager to pause the transfer or queue it again.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.service.MyDownloadService;
import cn.melvirio.dpw92.utils.MyUtils;

import java.util.List;

public class DownLoadingAdapter  extends ListBaseAdapter<DownloadInfo>{

	public DownLoadingAdapter(Context ctx, List<DownloadInfo> datas) {
		super(ctx, datas);
	}

	@Override
	public void initItemView(final ViewHolder vh, View convertView) {
		vh.title=(TextView) convertView.findViewById(R.id.tv_filename);
		vh.icon=(ImageView) convertView.findViewById(R.id.iv_type);
		vh.type=(TextView) convertView.findViewById(R.id.tv_type);
		vh.progress=(TextView) convertView.findViewById(R.id.tv_progress);
		vh.progressBar=(ProgressBar) convertView.findViewById(R.id.pb_downloadprogress);
		vh.status=(TextView) convertView.findViewById(R.id.tv_status);
	}

	@Override
	public void initItemData(final ViewHolder vh, int position) {
		final DownloadInfo downloadInfo = datas.get(position);
		// The entry is stored on the button so the click handler acts on whatever entry the row
		// shows now, not on the one it showed when the listener was made.
		vh.status.setTag(downloadInfo);
		vh.progress.setTag(downloadInfo.fid);
		vh.title.setText(downloadInfo.title);
		if(downloadInfo.type.equals("1")||downloadInfo.type.equals("3")){
			vh.type.setText("音乐");
			vh.icon.setImageResource(R.drawable.img_music_upload);
		}else{
			vh.icon.setImageResource(R.drawable.img_video_upload);
			vh.type.setText("视频");
		}
		// Bytes done over total size as a whole percent, truncated: a startPos of 2500 with a
		// fileSize of 10000 gives 25.
		int progress = (int) (downloadInfo.startPos *100f/ downloadInfo.fileSize);
		vh.progress.setText("下载进度："+progress+"%");
		vh.progressBar.setProgress(progress);
		// status: 0 = downloading, 9 = failed, 2 = paused
		if(downloadInfo.status==0){
			vh.status.setText("暂停");
		}else if(downloadInfo.status==9){
			vh.status.setText("重试");
		}else if(downloadInfo.status==2){
			vh.status.setText("继续");
		}
		// Any status other than 0, 2 or 9 leaves the button text from an earlier bind of a reused
		// row, and clicks on such an entry do nothing.
		vh.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadInfo downloadInfo = (DownloadInfo) vh.status.getTag();
				// Status 0 becomes 2 and the transfer is paused; 2 or 9 becomes 0 and the entry is
				// handed back to the manager to download. The text is set here because nothing in
				// the handler rebinds the row.
				switch (downloadInfo.status) {
				case 0:
					downloadInfo.status=2;
					vh.status.setText("继续");
					MyDownloadService.getDownloadManager(MyUtils.getContext()).pause(downloadInfo.fid);
					break;
				
				case 2:
				case 9:
					downloadInfo.status=0;
					vh.status.setText("暂停");
					MyDownloadService.getDownloadManager(MyUtils.getContext()).addFileDownLoad(downloadInfo);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_download, null);
	}

}
