/*
 * Shows filter rows for AllTeachingActivity: each category row holds one chip per sub-category,
 * with at most one selected per row and a second tap clearing it. A tap stores the chip's sid in
 * the activity filter field picked by row position, or clears that field, then sets page 1 and
 * calls resetAndGetAll to reload. Selection is kept in each Cate's isClick as "1" or "0".
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.AllTeachingActivity;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.Cate;
import cn.melvirio.dpw92.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class TeachingCategoryListAdapter extends ListBaseAdapter<Category>{
	private AllTeachingActivity activity;
	public TeachingCategoryListAdapter(AllTeachingActivity ctx, List<Category> datas) {
		super(ctx, datas);
		this.activity = ctx;
	}

	@Override
	public void initItemView(ViewHolder vh, View convertView) {
		vh.ll_texts=(LinearLayout) convertView.findViewById(R.id.ll_texts);
		vh.title=(TextView) convertView.findViewById(R.id.tv_category);
		vh.cateViews = new ArrayList<TextView>();
		vh.ll_texts.removeAllViews();
	}
	@Override
	public void initItemData(final ViewHolder vh, final int position) {
		final Category category=datas.get(position);
		vh.title.setText(category.title);
		// Chips are made only when the container is empty, so on a later bind the row keeps the
		// chips and listeners it already has.
		if (vh.ll_texts.getChildCount()==0) {
			for(int j=0;j<category.cateList.size();j++){
				TextView tv = (TextView) View.inflate(ctx, R.layout.textview, null);
				tv.setText(category.cateList.get(j).title);
				tv.setTag(category.cateList.get(j));
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Cate cate = (Cate) v.getTag();
						// The tapped chip toggles and every other chip in the row is reset to "0"
						// and grey; j is the chip's index in cateList and in cateViews.
						for (int j = 0; j < category.cateList.size(); j++) {
							if (vh.cateViews.get(j) == v) {
								if ("0".equals(cate.isClick)) {
									((TextView) v).setTextColor(Color.RED);
									cate.isClick = "1";
									v.setTag(cate);
									setPatams(position, true, cate.sid, j);
								}else{
									vh.cateViews.get(j).setTextColor(Color.rgb(119, 119, 119));
									cate.isClick = "0";
									v.setTag(cate);
									setPatams(position, false, cate.sid, j);
								}
							}else{
								Cate cate2 = (Cate) vh.cateViews.get(j).getTag();
								cate2.isClick = "0";
								vh.cateViews.get(j).setTextColor(Color.rgb(119, 119, 119));
							}
						}
					}
				});
				vh.cateViews.add(tv);
				vh.ll_texts.addView(tv);
			}
		}
	}
	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.alldata_catetopviewitem,null);
	}
	/**
	 * Row 0 sets order, cleared to "0"; row 1 sets fenggeid when the type is "daoshi" and typeid
	 * otherwise; row 2 sets areaid and row 3 dateline, these cleared to "". Other rows change no
	 * filter but still reload. Example: selecting a chip with sid "5" in row 2 sets areaid to "5",
	 * page to 1 and reloads.
	 */
	private void setPatams(int position, boolean isSelected, String id, int j) {
		activity.vkData = null;
		switch (position) {
		case 0:
			if (isSelected) {
				activity.order = id;
			} else {
				activity.order = "0";
			}
			break;
		case 1:
			if("daoshi".equals(activity.type)){
				if (isSelected) {
			    	activity.fenggeid  = id;
			    }else {
			    	activity.fenggeid  = "";
			    }
			}else{
				if (isSelected) {
			    	activity.typeid  = id;
			    }else {
			    	activity.typeid  = "";
			    }
			}
			break;
		case 2:
		    if (isSelected) {
		    	activity.areaid  = id;
		    }else {
		    	activity.areaid  = "";
		    }
			break;
		case 3:
		     if (isSelected) {
			    	activity.dateline  = id;
			    }else {
			    	activity.dateline  = "";
			    }
			break;
		}
		activity.page = 1;
		activity.resetAndGetAll();
	
	}

}
