/*
 * Links one DownloadInfo and its manager to one row's views. remove() slides the row off to the
 * right and, only once the animation ends, deletes the download and tells the adapter to redraw.
 * update() swaps in a new DownloadInfo and calls refresh(), which has an empty body.
 */
package cn.melvirio.dpw92.adapter.listviewadapter.viewholder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvirio.dpw92.adapter.listviewadapter.DownloadListAdapter;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.service.MyDownloadManager;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

public class DownloadItemViewHolder {

    /**
     * Replaced by update(); remove() deletes whatever info is held here when the animation ends.
     */
    private DownloadInfo downloadInfo;

    public TextView title; // 文件名
    public TextView tv_type; // 下载状态
    public TextView tv_progress; // 下载进度
    public ImageView iv_type; // 下载按钮
    public TextView state;

    public View rootView;
    public ProgressBar progressBar;

    private MyDownloadManager downloadManager;
    DownloadListAdapter downloadListAdapter;
    public DownloadItemViewHolder(DownloadInfo downloadInfo, MyDownloadManager downloadManager, DownloadListAdapter downloadListAdapter) {
        this.downloadInfo = downloadInfo;
        this.downloadManager = downloadManager;
        this.downloadListAdapter=downloadListAdapter;
    }

    public void refresh() {
    }

    public void remove() {
        // start remove item animation
        if (rootView != null) {
            // X moves from 0 to one full width of the view itself, and Y stays put, so the row
            // slides out to the right.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // Deletion waits for the animation to end, so the row stays on screen
                        // while it slides. On a DbException the error is logged and the adapter is
                        // not notified.
                        downloadManager.removeDownload(downloadInfo);
                        downloadListAdapter.notifyDataSetChanged();
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
            });
            rootView.startAnimation(animation);
        }
    }

    public void update(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        refresh();
    }

}
