/*
 * Shows filter rows for AllMVActivity: each row is a category title followed by one tappable chip
 * per sub-category. In a row, at most one chip is selected, and tapping it again clears it. Each
 * tap writes the chip's id into the activity's filter fields through setPatams, picked by row
 * position and chip index, then restarts paging and makes the activity reload. Selection lives on
 * each Cate in the isClick string, "1" for selected and "0" otherwise.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.AllMVActivity;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.Cate;
import cn.melvirio.dpw92.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class MvCategoryListAdapter extends ListBaseAdapter<Category>{
	private AllMVActivity activity;
	public MvCategoryListAdapter(AllMVActivity ctx, List<Category> datas) {
		super(ctx, datas);
		this.activity = ctx;
	}

	@Override
	public void initItemView(ViewHolder vh, View convertView) {
		vh.ll_texts=(LinearLayout) convertView.findViewById(R.id.ll_texts);
		vh.title=(TextView) convertView.findViewById(R.id.tv_category);
		// A new chip list per row view, filled in the same order as category.cateList, which lets
		// the click handler match index j to a chip.
		vh.cateViews = new ArrayList<TextView>();
		vh.ll_texts.removeAllViews();
	}
	@Override
	public void initItemData(final ViewHolder vh, final int position) {
		final Category category=datas.get(position);
		vh.title.setText(category.title);
		// Chips are built only when the container is empty, so a row that already holds chips
		// keeps them, with their listeners, on later binds.
		if (vh.ll_texts.getChildCount()==0) {
			for(int j=0;j<category.cateList.size();j++){
				TextView tv = (TextView) View.inflate(ctx, R.layout.textview, null);
				tv.setText(category.cateList.get(j).title);
				tv.setTag(category.cateList.get(j));
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Cate cate = (Cate) v.getTag();
						// One pass over the row: the tapped chip toggles and every other chip is
						// set to "0" and grey. Example: chip 0 is red and chip 1 is tapped, so
						// chip 0 turns grey, chip 1 red, and setPatams gets j = 1. Any isClick
						// other than "0", null included, counts as selected and is cleared.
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
	 * The row position picks which filter field changes. isSelected is true when the chip has just
	 * been selected. Positions above 2 change no filter, but the list is still reloaded.
	 */
	private void setPatams(int position, boolean isSelected, String id, int j) {
		activity.vkData = null;
		switch (position) {
		case 0:
			if (isSelected) {
				activity.order = id;
			} else {
				// Clearing the order filter sets "0", while the id filters below are cleared to an
				// empty string.
				activity.order = "0";
			}
			break;
		// For type "mv", chip 1 sets hasmusic and any other chip sets hasvku; selecting one clears
		// the other, while clearing a chip resets only its own flag. Types other than album and mv
		// do the same with hasmv in place of hasmusic.
		case 1:
			if("album".equals(activity.type)){
				 if (isSelected) {
				    	activity.tagid  = id;
				    }else {
				    	activity.tagid  = "";
				    }
			}else if("mv".equals(activity.type)){
				 if(j==1)
					 if (isSelected) {
						 activity.hasmusic  = "1";
						 activity.hasvku = "0";
						}else {
							activity.hasmusic  = "0";
						}
				 else{
					 if (isSelected) {
						 activity.hasvku  = "1";
						 activity.hasmusic = "0";
						}else {
							activity.hasvku  = "0";
						}						
				 }
			}else {
				if(j==1)
					 if (isSelected) {
						 activity.hasmv  = "1";
						 activity.hasvku = "0";
						}else {
							activity.hasmv  = "0";
						}
				 else{
					 if (isSelected) {
						 activity.hasvku  = "1";
						 activity.hasmv = "0";
						}else {
							activity.hasvku  = "0";
						}						
				 }
			}
			break;
		case 2:
		    if (isSelected) {
		    	activity.tagid  = id;
		    }else {
		    	activity.tagid  = "";
		    }
			break;
		}
		activity.page = 1;
		activity.resetAndGetAll();
	
	}

}
