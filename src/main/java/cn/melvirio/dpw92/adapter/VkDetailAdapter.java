/*
 * Template adapter in which a subclass builds each row view, finds its child views and fills them
 * with data. getView calls getItemView and initItemView only when no recycled view is given. It
 * stores the holder as the view's tag, then calls initItemData on every bind with the item at that
 * position.
 */
package cn.melvirio.dpw92.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class VkDetailAdapter<T> extends BaseAdapter {
	public List<T> datas;
	public Context ctx;



	public VkDetailAdapter(Context ctx,List<T> datas) {
		this.datas=datas;
		this.ctx=ctx;
	}

	/**
	 * 刷新数据，请配合 notifyDataSetChanged()一起使用
	 * 
	 * @param datas
	 */
	public void setData(List<T> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract View getItemView();
	
	public abstract void initItemView(ViewHolder vh,View convertView);
	public abstract void initItemData(ViewHolder vh,T data,int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getItemView();
			// Runs once per new row view, before the holder is tagged, so view lookups belong here
			// and data binding belongs in initItemData.
			initItemView(vh,convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		T data=datas.get(position);
		initItemData(vh,data,position);
		return convertView;
	}

	public class ViewHolder {
		public View v;
		public ImageView icon;
		public TextView date;
		public TextView title;
		public TextView content;
	}

}
