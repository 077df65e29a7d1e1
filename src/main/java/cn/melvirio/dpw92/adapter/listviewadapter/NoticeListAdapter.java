/*
 * Shows notices as list rows with an icon, author, note text and time, reusing row views through a
 * holder kept in the view's tag. The icon is the red trumpet when the notice's isnew is "1" and
 * the grey one otherwise.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.bean.Notice;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter{
	Context ctx;
	List<Notice> datas;
	public NoticeListAdapter(Context ctx,List<Notice> datas){
		this.ctx=ctx;
		this.datas=datas;
	}
	
	/**
	 * Only swaps the list; the caller has to call notifyDataSetChanged for the rows to change.
	 */
	public void setData(List<Notice> datas) {
		this.datas = datas;
	}
	@Override
	public int getCount() {
		// A null list shows no rows.
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		if(convertView==null){
			convertView=View.inflate(ctx, R.layout.list_item_msgnotify, null);
			vh=new ViewHolder();
			vh.icon=(ImageView) convertView.findViewById(R.id.iv_trumpet);
			vh.title=(TextView) convertView.findViewById(R.id.tv_notify_title);
			vh.content=(TextView) convertView.findViewById(R.id.tv_msgnotigy_content);
			vh.date=(TextView) convertView.findViewById(R.id.tv_msgnotigy_date);
			convertView.setTag(vh);
		}else{
			// A reused row has every widget set again below, so nothing from its last notice
			// remains.
			vh=(ViewHolder) convertView.getTag();
		}
		Notice notice=datas.get(position);
		if("1".equals(notice.isnew)){
			vh.icon.setImageResource(R.drawable.trumpet_red);
		}else{
			vh.icon.setImageResource(R.drawable.trumpet_grey);
		}
		vh.title.setText(notice.author);
		vh.content.setText(notice.note);
		vh.date.setText(notice.addtime);
		return convertView;
	}
	
	class ViewHolder{
		public ImageView icon;
		public TextView title;
		public TextView content;
		public TextView date;
	}

}
