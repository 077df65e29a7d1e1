/*
 * Binds comments on one item, whose id comes from the constructor, to rows with avatar, name,
 * time, like count and text. Each bind gives the row's reply, like, report and copy buttons one
 * listener tied to that comment. Reply and report open pop-ups built on first click and shared by
 * all rows, and a like runs through ThreadUtils. The comment list is set only in the constructor.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.BaseActivity;
import cn.melvirio.dpw92.bean.Critical;
import cn.melvirio.dpw92.dialog.PopWinCritical;
import cn.melvirio.dpw92.dialog.PopWinReport;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;
import cn.melvirio.dpw92.widgt.CircularImage;

import java.util.List;

/**
 * Uses the same row layout and buttons as CriticalAdapter, but no action checks login first. Reply,
 * like and report always target "mku", "mv" and "xid" with this adapter's id.
 */
public class CriticalMvAdapter extends BaseAdapter {
	
	
	private List<Critical> criticals;
	private Context ctx;
	/**评论窗口*/
	private PopWinCritical criticalPop;	
	/**举报窗口*/
	private PopWinReport reportPop;

	/**
	 * Id of the item whose comments are listed; every reply, like and report sends it along with
	 * the comment's id.
	 */
	private String id;	

	
	public CriticalMvAdapter(List<Critical> criticals, Context ctx,String id) {
		this.criticals = criticals;
		this.ctx = ctx;
		this.id = id;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return criticals ==null ? 0:criticals.size();
	}

	@Override
	public Object getItem(int position) {
		return criticals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView ==null){
			// Child views are looked up once per new row and cached in the tag; recycled rows
			// reuse that holder.
			convertView = View.inflate(ctx,R.layout.list_item_critical, null);
			vh = new ViewHolder();
			vh.criticaler_cirimg = (CircularImage)convertView.findViewById(R.id.criticaler_cirimg);
			vh.name = (TextView)convertView.findViewById(R.id.tv_name);
			vh.date = (TextView)convertView.findViewById(R.id.tv_critical_date);
			vh.likes = (TextView)convertView.findViewById(R.id.tv_zan_count);
			vh.content = (TextView)convertView.findViewById(R.id.tv_critical_content);
			/**评论*/
			vh.tv_replay =  (TextView)convertView.findViewById(R.id.tv_replay);
			/**点赞*/
			vh.tv_zan =  (TextView)convertView.findViewById(R.id.tv_zanzanzan);
			/**举报*/
			vh.tv_report =  (TextView)convertView.findViewById(R.id.tv_report);
			/**复制*/
			vh.tv_copy =  (TextView)convertView.findViewById(R.id.tv_copy);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		// Every bind refills the row from this position's comment, so a recycled row shows no
		// stale text.
		Critical critical = criticals.get(position);
		
		vh.name.setText(critical.username);
		vh.date.setText(critical.addtime);
		vh.likes.setText(critical.likes);
		vh.content.setText(critical.msg);
		//头像
		MyBitmapUtils.display(vh.criticaler_cirimg, critical.face);
		
		//	点击事件
		CriticalOnClickListener criticalListener = new CriticalOnClickListener(critical);
		vh.tv_replay.setOnClickListener(criticalListener);
		vh.tv_zan.setOnClickListener(criticalListener);
		vh.tv_report.setOnClickListener(criticalListener);
		vh.tv_copy.setOnClickListener(criticalListener);
		return convertView;
	}
	
	private class CriticalOnClickListener implements View.OnClickListener {
		
		Critical critical;
		
		public CriticalOnClickListener(Critical critical) {
			this.critical =critical;
		}
		
		@Override
		public void onClick(View v) {
			// The clicked view's id picks the action; any other id does nothing.
			switch (v.getId()) {
			/**评论*/
			case R.id.tv_replay:
				// Built on the first reply and reused for every row afterwards.
				if (criticalPop == null) {
					criticalPop = new PopWinCritical(ctx);
				}
				// The last argument is the comment's own id, so the reply is aimed at this comment
				// under the item named by id.
				criticalPop.show(v, "mku", "mv", "xid", id,critical.id);//回复评论
				break;
			/**点赞*/
			case R.id.tv_zanzanzan:
				zan();
				break;
			/**举报*/
			case R.id.tv_report:
				// The report pop-up is the same kind of single instance, built on first report and
				// shared by all rows.
				if (reportPop == null) {
					reportPop = new PopWinReport(ctx);
				}
				reportPop.show(v, "mku", "mv", "xid", id,critical.id);//举报评论
				break;
			/**复制*/
			case R.id.tv_copy:
				copy(critical.msg);
				break;
			}
		}
		/**复制到剪贴板*/
		private void copy(String msg) {
			// Replaces the clipboard content with the comment text and confirms with a toast.
			ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(msg);
			MyUtils.showToast(ctx, "已复制评论");
		}
		private void zan(){
			// like_collect runs through ThreadUtils.runInThread, so the click handler returns at
			// once.
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					// Likes are sent with "mku", "mv" and "xid" plus this adapter's id, as reply
					// and report are. The toast shows only when like_collect returns true.
					if(BaseActivity.like_collect("mku","mv", "commentlike", "xid",id, 1,critical.id)){
						MyUtils.showToast(ctx, "已赞。");
					}
				}
			});
		}
		
	}
	
	
	
	
	
	
	
	
	
	
	public class ViewHolder{
		public CircularImage criticaler_cirimg;
		public TextView name;
		public TextView date;
		public TextView likes;
		public TextView content;
		/**评论*/
		public TextView tv_replay;
		/**点赞*/
		public TextView tv_zan;
		/**举报*/
		public TextView tv_report;
		/**复制*/
		public TextView tv_copy;
	}
	
	
	
	
}
