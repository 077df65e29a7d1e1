/*
 * Shows categories as centred text cells. Cells whose isClick is "1" get a red rectangle behind
 * them and the rest get a transparent one.
 */
package cn.melvirio.dpw92.adapter.gridviewadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.Cate;
import cn.melvirio.dpw92.utils.MyUtils;

import java.util.List;

public class UpLoadCateAdapter extends ListBaseAdapter<Cate> {


	public UpLoadCateAdapter(Context ctx, List<Cate> datas) {
		super(ctx, datas);
	}

	@Override
	public void initItemView(ViewHolder vh, View convertView) {
		// The row view is the TextView built by getTextView, so no child lookup is needed.
		vh.title=(TextView)convertView;
	}

	@Override
	public void initItemData(ViewHolder vh, int position) {
		Cate cate=datas.get(position);
		vh.title.setText(cate.title);
		// Comparing from the literal side treats a null isClick as unselected; both branches set a
		// background because a recycled cell may still carry the other one.
		if("1".equals(cate.isClick)){
			vh.title.setBackgroundResource(R.drawable.rect_red);
		}else {
			vh.title.setBackgroundResource(R.drawable.rect_transparent);
		}
	}

	@Override
	public View getItemView() {
		return getTextView();
	}
	
	
	
	private View getTextView() {
		TextView view=new TextView(ctx);
		// Adds 4 dp of top and bottom padding, converted to pixels for the screen density.
		view.setPadding(0, MyUtils.dip2px(ctx, 4), 0, MyUtils.dip2px(ctx, 4));
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.rgb(106, 106, 106));
		view.setBackgroundResource(R.drawable.rect_transparent);
		return view;
	}
	
	

}
