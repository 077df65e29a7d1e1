/*
 * Lists teachers two to a row: each Teacher carries a left entry (id, pic, title) and a right
 * entry (id2, pic2, title2). Tapping either cell opens TeachingDetailActivity with that cell's id
 * and the type read from the hosting AllTeachingActivity.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.AllTeachingActivity;
import cn.melvirio.dpw92.activity.TeachingDetailActivity;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.Teacher;
import cn.melvirio.dpw92.utils.MyBitmapUtils;

import java.util.List;

public class AllTeachingAdapter extends ListBaseAdapter<Teacher> {

	public AllTeachingAdapter(Context ctx, List<Teacher> datas) {
		super(ctx, datas);
	}

	@Override
	public void initItemView(ViewHolder vh, View convertView) {
		// The inflated layout holds two cells whose view ids end in 1 and 2; they are found once
		// per row view and kept in the holder.
		vh.icon=(ImageView)convertView.findViewById(R.id.iv_img1);
		vh.icon2=(ImageView)convertView.findViewById(R.id.iv_img2);
		vh.title=(TextView)convertView.findViewById(R.id.tv_title1);
		vh.title2=(TextView)convertView.findViewById(R.id.tv_title2);
		vh.rootView1=(View)convertView.findViewById(R.id.ll_view1);
		vh.rootView2=(View)convertView.findViewById(R.id.ll_view2);
	}

	@Override
	public void initItemData(ViewHolder vh, int position) {
		final Teacher teacher=datas.get(position);
		MyBitmapUtils.display(vh.icon, teacher.pic);
		MyBitmapUtils.display(vh.icon2, teacher.pic2);
		vh.title.setText(teacher.title);
		vh.title2.setText(teacher.title2);
		// A last row without a second entry hides its right cell.
		vh.rootView2.setVisibility(TextUtils.isEmpty(teacher.id2) ? View.INVISIBLE : View.VISIBLE);
		
		// Listeners are set again on every bind, so a recycled row opens the teacher it shows now,
		// not one it showed before.
		vh.rootView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs ctx to be an AllTeachingActivity; any other context makes this cast throw
				// ClassCastException when the cell is tapped.
				ctx.startActivity(new Intent(ctx,TeachingDetailActivity.class).putExtra("id",teacher.id).putExtra("type", ((AllTeachingActivity) ctx).type));
			}
		});

		vh.rootView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ctx.startActivity(new Intent(ctx,TeachingDetailActivity.class).putExtra("id",teacher.id2).putExtra("type", ((AllTeachingActivity) ctx).type));
			}
		});
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_train, null);
	}

}
