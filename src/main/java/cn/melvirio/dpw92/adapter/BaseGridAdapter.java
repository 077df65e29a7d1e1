/*
 * Binds a list of items to inflated item views, and a subclass fills in each item's text and
 * images. getView inflates the layout resource given to the constructor only when no recycled view
 * is offered. It caches the view's image, title and dancer children in a ViewHolder stored as the
 * view's tag, then passes the holder, item and position to setText. The adapter keeps the caller's
 * list by reference, and setData swaps it for another.
 */
package cn.melvirio.dpw92.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.utils.MyBitmapUtils;

import java.util.List;

/**
 * 适配器的基类,如需使用,请实现setText()方法
 * 
 * @param <T>
 */

public abstract class BaseGridAdapter<T> extends BaseAdapter {
	List<T> datas;
	Context ctx;
	int itemID;

	public BaseGridAdapter(Context ctx, List<T> datas, int itemID) {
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
		// A null list counts as empty, so the list view asks for no rows and never reaches
		// getItem.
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
	 * Called on every bind, recycled views included, so a subclass must set every view it uses
	 * rather than only changing some of them.
	 */
	public abstract void setText(ViewHolder vh, T item, int position);

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(ctx, itemID, null);
			vh = new ViewHolder();
			vh.iv = (ImageView) convertView.findViewById(R.id.iv_img);
			vh.title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.dancer = (TextView) convertView.findViewById(R.id.tv_dancer);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Set on each bind, so rootView is filled for recycled views as well as newly inflated
		// ones.
		vh.rootView=convertView;
		setText(vh, datas.get(position),position);
		return convertView;
	}

	/**
	 * 设置图片,提供子类重写,以便获取相应的图片数据
	 * 
	 * @param img
	 * @param pic
	 * @param position
	 */
	public void setPic(ImageView img, String pic, final int position) {
		// The default passes the picture address to MyBitmapUtils for this image view; position is
		// not used here and is only there for overriding subclasses.
		MyBitmapUtils.display(img, pic);
	}
	
	public class ViewHolder {
		public ImageView iv;
		public String id;
		public TextView title;
		public TextView dancer;
		public View rootView;
		public ImageView onView;
		public RelativeLayout rl_selected;
	}

	
}
