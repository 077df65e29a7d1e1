/*
 * Shows local music files grouped by their first letter. A row shows its letter header only when
 * it is the first row whose firstN starts with that character. This assumes the list is already
 * sorted by firstN, so that each group is contiguous.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.Data;

import java.util.List;

/**
 * 本地音乐列表, 按首字母分组: 列表要先按firstN排好, 每组第一行在文件名上面显示字母
 */
public class SortAdapter extends ListBaseAdapter<Data> {

	public SortAdapter(Context ctx, List<Data> datas) {
		super(ctx, datas);
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.item_sort, null);
	}

	@Override
	public void initItemView(ViewHolder vh, View convertView) {
		// type holds the letter header, title the file name.
		vh.type = (TextView) convertView.findViewById(R.id.tv_letter);
		vh.title = (TextView) convertView.findViewById(R.id.tv_videoname);
	}

	@Override
	public void initItemData(ViewHolder vh, int position) {
		// Example: for firstN values A, A, B, the rows at positions 0 and 2 show a header and row
		// 1 hides its letter.
		Data data = datas.get(position);
		// 该分组第一次出现的位置显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			vh.type.setVisibility(View.VISIBLE);
			vh.type.setText(data.firstN);
		} else {
			vh.type.setVisibility(View.GONE);
		}
		vh.title.setText(data.fileName);
	}

	/**
	 * 分组的字母, 如 'A' 或 '#'
	 */
	private int getSectionForPosition(int position) {
		return datas.get(position).firstN.charAt(0);
	}

	/**
	 * 该字母第一次出现的位置, 没有则返回 -1
	 */
	public int getPositionForSection(int section) {
		// This is a linear scan on every call, so binding a row costs time in proportion to its
		// position in the list.
		for (int i = 0; i < getCount(); i++) {
			if (datas.get(i).firstN.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

}
