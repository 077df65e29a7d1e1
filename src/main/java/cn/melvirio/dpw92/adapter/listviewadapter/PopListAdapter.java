/*
 * Lists options for a SelectModePop, each given as one string split at '#' into a shown label and
 * a value. Tapping a row passes both parts to the pop's selectMode.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.dialog.SelectModePop;

import java.util.List;

public class PopListAdapter extends ListBaseAdapter<String>{
	SelectModePop pop;
	public PopListAdapter(Context ctx, List<String> datas,SelectModePop pop) {
		super(ctx, datas);
		this.pop=pop;
	}

	@Override
	public void initItemView(ViewHolder vh, View convertView) {
		// The root of the row layout is itself the TextView.
		vh.title=(TextView) convertView;
	}

	@Override
	public void initItemData(final ViewHolder vh, int position) {
		// Each item needs a '#': "Fast#2" shows "Fast" and a tap calls selectMode("Fast", "2").
		// Without one, split[1] is out of range when the row is tapped.
		final String[] split = datas.get(position).split("#");
		vh.title.setText(split[0]);
		vh.title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.selectMode(split[0],split[1]);
			}
		});
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.white_textview,null);
	}

}
