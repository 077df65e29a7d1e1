/*
 * Shows comments as rows with avatar, name, time, like count and text, plus reply, like, report
 * and copy buttons. Each bind gives the four buttons one listener tied to that row's Critical.
 * Reply, like and report require login. They use the activity passed to setCriticalActivity when
 * one is set, and otherwise the id, moudle, mod and idtype given to the constructor. The reply and
 * report pop-ups are built on first use and shared by all rows, and likes run through ThreadUtils.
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
import cn.melvirio.dpw92.activity.CriticalActivity;
import cn.melvirio.dpw92.bean.Critical;
import cn.melvirio.dpw92.dialog.PopWinCritical;
import cn.melvirio.dpw92.dialog.PopWinReport;
import cn.melvirio.dpw92.utils.MyBitmapUtils;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;
import cn.melvirio.dpw92.widgt.CircularImage;

import java.util.List;

public class CriticalAdapter extends BaseAdapter {
	
	/**总去所有评论*/
	private List<Critical> criticals;
	private Context ctx;
	/**评论窗口*/
	private PopWinCritical criticalPop;	
	/**举报窗口*/
	private PopWinReport reportPop;
	/**被评论内容的id*/
	private String id;
	/**
	 * This field and the next two go with id to the pop-ups and to like_collect whenever no
	 * activity is set.
	 */
	private String moudle;
	private String mod;
	private String idtype;
	
	public CriticalAdapter(List<Critical> criticals, Context ctx,String id,String moudle,String mod,String idtype) {
		this.criticals = criticals;
		this.ctx = ctx;
		this.id = id;
		this.moudle = moudle;
		this.mod = mod;
		this.idtype = idtype;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return criticals ==null ? 0:criticals.size();
	}

	public void setData(List<Critical> criticals) {
		this.criticals = criticals;
	}
	
	
	@Override
	public Object getItem(int position) {
		return criticals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Optional; once set, its module, mod, idtype and id replace the constructor's values for
	 * reply, like and report, and while it is null those constructor values are used.
	 */
	CriticalActivity activity;
	public void setCriticalActivity(CriticalActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView ==null){
			// Child views are looked up once per new row and cached, and recycled rows reuse the
			// holder from the tag.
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
		// A new listener per bind ties the buttons to the comment shown now, so a recycled row
		// does not act on the comment it showed before.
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
			// One listener serves all four buttons and picks the action from the clicked view's
			// id; any other id does nothing.
			switch (v.getId()) {
			/**评论*/
			case R.id.tv_replay:
				// Without login the user only sees a toast and no pop-up opens.
				if(!MyUtils.isLogin()){
					MyUtils.showToast(ctx, "请先进行登录");
					return;
				}
				// Built on the first reply and reused for every row afterwards.
				if (criticalPop == null) {
					criticalPop = new PopWinCritical(ctx);
				}
				if(activity==null){
					// The last argument is the comment's own id, so the reply is aimed at this
					// comment under the item named by id.
					criticalPop.show(v, moudle, mod, idtype, id,critical.id);//回复评论
				}else{
					criticalPop.show(v, activity.module, activity.mod, activity.idtype, activity.id,critical.id);//回复评论					
				}
				break;
			/**点赞*/
			case R.id.tv_zanzanzan:
				if(!MyUtils.isLogin()){
					MyUtils.showToast(ctx, "请先进行登录");
					return;
				}
				zan();
				break;
			/**举报*/
			case R.id.tv_report:
				if(!MyUtils.isLogin()){
					MyUtils.showToast(ctx, "请先进行登录");
					return;
				}
				// The report pop-up is the same kind of single instance, built on first report and
				// shared by all rows.
				if (reportPop == null) {
					reportPop = new PopWinReport(ctx);
				}
				if(activity==null){
					reportPop.show(v, moudle, mod, idtype, id,critical.id);//举报评论
				}else{
					reportPop.show(v, activity.module, activity.mod, activity.idtype, activity.id,critical.id);//举报评论					
				}
				break;
			/**复制*/
			case R.id.tv_copy:
				// Copy needs no login.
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
					if(activity==null){
						// Without an activity, the like is sent with moudle, mod and idtype, as
						// reply and report are. The toast shows only when like_collect returns true.
						if(BaseActivity.like_collect(moudle,mod, "commentlike", idtype,id, 1,critical.id)){
							MyUtils.showToast(ctx, "已赞");
						}

					}else{
						// This branch ignores the result of like_collect, so no toast follows a
						// like here.
						BaseActivity.like_collect(activity.module,activity.mod, "commentlike", activity.idtype, activity.id, 1,critical.id);					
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
