/*
 * Binds each MyNote in the adapter's inherited data list to one row of the item_my_note layout,
 * showing its title, book name and selected text. Rows are recycled: a new view has its three
 * TextViews looked up once and cached in a ViewHolder stored as the view's tag, and later passes
 * reuse that holder instead of searching again.
 */
package com.rendavik.app.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendavik.app.MyBaseAdapter;
import com.rendavik.app.R;
import com.rendavik.app.test.domain.MyNote;

import java.util.List;

public class MyNoteAdapter extends MyBaseAdapter {

	public <T> MyNoteAdapter(Context context, List<T> data) {
		super(context, data);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_note, null);
			holder.tv_note_title = (TextView) convertView.findViewById(R.id.tv_note_title);
			holder.tv_note_bookName = (TextView)convertView.findViewById(R.id.tv_note_bookName);
			holder.tv_noteSelected = (TextView)convertView.findViewById(R.id.tv_noteSelected);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The inherited data list is cast without a check, so an element that is not a MyNote
		// throws ClassCastException when it is read below.
		List<MyNote> list = (List<MyNote>)data;
		holder.tv_note_title.setText(list.get(position).getNote_Title());
		holder.tv_note_bookName.setText(list.get(position).getNote_bookName());
		holder.tv_noteSelected.setText(list.get(position).getNote_selected());
		return convertView;
	}

	final class ViewHolder {
		TextView tv_note_title;	
		TextView tv_note_bookName;	
		TextView tv_noteSelected;
		
	}
}
