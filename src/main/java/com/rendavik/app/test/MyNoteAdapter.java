/*
 * Binds a list of MyNote items to rows of item_my_note, showing each note's title, book name and
 * selected text; the remark is not displayed.
 */
package com.rendavik.app.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendavik.app.MyBaseAdapter;
import com.rendavik.app.R;

import java.util.List;

public class MyNoteAdapter extends MyBaseAdapter {

	public <T> MyNoteAdapter(Context context, List<T> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its three TextViews are looked up once; recycled rows reuse
		// the ViewHolder stored in the tag and skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_note, null);
			holder.tv_note_title = (TextView) convertView
					.findViewById(R.id.tv_note_title);
			holder.tv_note_bookName = (TextView) convertView
					.findViewById(R.id.tv_note_bookName);
			holder.tv_noteSelected = (TextView) convertView
					.findViewById(R.id.tv_noteSelected);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Unchecked cast of the inherited data list; a non-MyNote element would throw
		// ClassCastException at the getters below.
		List<MyNote> list = (List<MyNote>) data;
		holder.tv_note_title.setText(list.get(position).getNote_Title());
		holder.tv_note_bookName
				.setText(list.get(position).getNote_bookName());
		holder.tv_noteSelected.setText(list.get(position).getNote_selected());
		return convertView;
	}

	final class ViewHolder {

		TextView tv_note_title;
		TextView tv_note_bookName;
		TextView tv_noteSelected;
	}
}
