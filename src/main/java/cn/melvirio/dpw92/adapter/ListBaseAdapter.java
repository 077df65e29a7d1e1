/*
 * Base for list adapters that use the view-holder pattern. getView asks the subclass for a new row
 * view only when there is none to reuse, lets the subclass fill a ViewHolder once, and stores that
 * holder in the view's tag. On every call it then has the subclass bind the row at the given
 * position. setData swaps the public datas list without notifying, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package cn.melvirio.dpw92.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * 列表适配器的基类: 子类给出条目的view(getItemView), 找控件(initItemView), 填数据(initItemData)
 * 
 * @param <T>
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
	public List<T> datas;
	public Context ctx;

	public ListBaseAdapter(Context ctx, List<T> datas) {
		this.ctx = ctx;
		this.datas = datas;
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
		// A null list counts as empty, so the adapter can be created before any data arrives.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change meaning whenever the list is replaced.
		return position;
	}

	/**
	 * 新建一个条目的view, 只在没有可复用的view时调用
	 */
	public abstract View getItemView();

	/**
	 * 新view建好后调用一次, 把控件找出来放进vh
	 */
	public abstract void initItemView(ViewHolder vh, View convertView);

	/**
	 * 每次绑定都会调用, 复用的条目也一样
	 */
	public abstract void initItemData(ViewHolder vh, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getItemView();
			initItemView(vh, convertView);
			convertView.setTag(vh);
		} else {
			// A reused view always carries a holder, because every new view gets one in the branch
			// above before it is returned.
			vh = (ViewHolder) convertView.getTag();
		}
		// 每次绑定都重新赋值, 子类可以直接给整个条目设点击
		vh.rootView = convertView;
		initItemData(vh, position);
		return convertView;
	}

	/**
	 * One shared holder type with many optional fields; each subclass fills only the fields its
	 * row layout uses, and the rest stay null.
	 */
	public class ViewHolder {
		public View rootView;
		public View rootView1;
		public View rootView2;
		public TextView title;
		public TextView title2;
		public TextView content;
		public TextView type;
		public TextView status;
		public TextView status2;
		public TextView progress;
		public TextView progress2;
		public ImageView icon;
		public ImageView icon2;
		public ImageView selected;
		public ProgressBar progressBar;
		public ProgressBar progressBar2;
		public LinearLayout ll_texts;
		public HorizontalScrollView hsc_catelist;
		public List<TextView> cateViews;
		public int width;
	}

}
