/*
 * Binds items to rows that each hold two cells, and each cell has an image, a title, a dancer
 * label and a root layout. getView inflates the constructor's layout only when no recycled view is
 * given and caches both cells' views in a ViewHolder tag. It then sets dancer visibility from the
 * layout id and calls the subclass's setText with the item at that position. Whether an item fills
 * one cell or both is left to setText.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;

import java.util.List;

public abstract class AllVkListViewAdapter<T> extends BaseAdapter {
	List<T> datas;
	Context ctx;
	int itemID;

	public AllVkListViewAdapter(Context ctx, List<T> datas, int itemID) {
		this.ctx = ctx;
		this.datas = datas;
		this.itemID = itemID;
	}

	/**
	 * 更新数据,请配合 notifyDataSetChanged()使用
	 * 
	 * @param datas
	 */
	public void setData(List<T> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list means zero rows.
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

	/**
	 * Called on each bind, recycled rows included; the holder's id1 and id2 are not set here, so
	 * setting them is left to setText.
	 */
	public abstract void setText(ViewHolder vh, T item, int position);

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(ctx, itemID, null);
			vh = new ViewHolder();
			vh.iv1 = (ImageView) convertView.findViewById(R.id.iv_img1);
			vh.title1 = (TextView) convertView.findViewById(R.id.tv_title1);
			vh.dancer1 = (TextView) convertView.findViewById(R.id.tv_dancer1);
			vh.rootView1 = (LinearLayout) convertView.findViewById(R.id.ll_root1);
			vh.iv2 = (ImageView) convertView.findViewById(R.id.iv_img2);
			vh.title2 = (TextView) convertView.findViewById(R.id.tv_title2);
			vh.dancer2 = (TextView) convertView.findViewById(R.id.tv_dancer2);
			vh.rootView2 = (LinearLayout) convertView.findViewById(R.id.ll_root2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The grid_item_train layout hides both dancer labels and any other layout shows them;
		// itemID is fixed per adapter, so all rows of one adapter take the same branch.
		if (itemID == R.layout.grid_item_train) {
			vh.dancer1.setVisibility(View.GONE);
			vh.dancer2.setVisibility(View.GONE);
		} else {
			vh.dancer1.setVisibility(View.VISIBLE);
			vh.dancer2.setVisibility(View.VISIBLE);
		}
		setText(vh, datas.get(position), position);
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv1;
		public ImageView iv2;
		public String id1;
		public String id2;
		public TextView title1;
		public TextView title2;
		public TextView dancer1;
		public TextView dancer2;
		public LinearLayout rootView1;
		public LinearLayout rootView2;
	}
}
