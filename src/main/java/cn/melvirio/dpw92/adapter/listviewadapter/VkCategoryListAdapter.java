/*
 * Shows each Category as a title above a horizontally scrolling row of option TextViews, and turns
 * taps on those options into filter values on the owning activity. Tapping an option toggles it
 * red and selected, greys its siblings, then passes the row position and the option's sid to
 * setPatams, which sets one activity filter field and reloads. At build time, an option whose sid
 * matches the constructor's sid starts selected. The row also records that option's index in the
 * scroll view's tag, so its layout callback can scroll to it. vh.width adds up the measured option
 * widths so that scroll offset can be found.
 */
package cn.melvirio.dpw92.adapter.listviewadapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.AllVKActivity;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.Cate;
import cn.melvirio.dpw92.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class VkCategoryListAdapter extends ListBaseAdapter<Category> {
	/**
	 * Receives the filter fields, paging and reload call that setPatams drives.
	 */
	private AllVKActivity activity;
	/**
	 * Option id to preselect when rows are built; if empty, no option starts selected.
	 */
	private String sid;
	public VkCategoryListAdapter(AllVKActivity activity, List<Category> datas,
			String sid) {
		super(activity, datas);
		this.activity = activity;
		this.sid = sid;
	}

	@Override
	public void initItemView(final ListBaseAdapter<Category>.ViewHolder vh, View convertView) {
		vh.ll_texts = (LinearLayout) convertView.findViewById(R.id.ll_texts);
		vh.title = (TextView) convertView.findViewById(R.id.tv_category);
		// A fresh list per holder; option views go in at the same index as their Cate in cateList,
		// which the click loop relies on.
		vh.cateViews = new ArrayList<>();
		vh.ll_texts.removeAllViews();
		vh.hsc_catelist = (HorizontalScrollView) convertView.findViewById(R.id.hsc_catelist);
	}

	@Override
	public void initItemData(final ListBaseAdapter<Category>.ViewHolder vh, final int position) {
		final Category category = datas.get(position);
		vh.title.setText(category.title);
		// Options are built only while the row is empty, so each holder builds them once and later
		// binds only reset the title.
		if (vh.ll_texts.getChildCount() == 0) {
			for (int i = 0; i < category.cateList.size(); i++) {
				final TextView tv = (TextView) View.inflate(ctx, R.layout.textview, null);
				tv.setText(category.cateList.get(i).title);
				tv.setTag(category.cateList.get(i));
				final int optionIndex = i;
				if (!TextUtils.isEmpty(sid)) {
					if (category.cateList.get(i).sid.equals(sid)) {
						tv.setTextColor(Color.RED);
						category.cateList.get(i).isClick = "1";
						// The preselected id is written into the activity's filter and a reload
						// starts at once, before any tap.
						setPatams(position, true, sid);
						// The index stored here lets the layout callback of that same option find
						// it and scroll.
						vh.hsc_catelist.setTag(i);
					}
				}
				ViewTreeObserver viewTreeObserver = tv.getViewTreeObserver();
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed on first call so each option adds its width to vh.width only
						// once.
						tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// Zero width means not yet measured, so it neither scrolls nor adds to the
						// total.
						if(tv.getWidth() != 0){
							int width = tv.getWidth();
							Integer tag = (Integer) vh.hsc_catelist.getTag();
							if(tag != null){
								if(tag == optionIndex){
									// vh.width holds the widths reported so far, e.g. earlier
									// options of 100 and 120 give 220, so the row scrolls to 200,
									// leaving 20 px before the option.
									vh.hsc_catelist.scrollTo(vh.width-20, 0);
								}
							}
							vh.width += width;
						}
					}
				});
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Cate cate = (Cate) v.getTag();
						for (int j = 0; j < category.cateList.size(); j++) {
							// Identity check finds the tapped view; every other view in the row
							// takes the else branch.
							if (vh.cateViews.get(j) == v) {
								// Only "0" counts as unselected; any other value, including null,
								// makes this tap clear the option.
								if ("0".equals(cate.isClick)) {
									((TextView) v).setTextColor(Color.RED);
									cate.isClick = "1";
									v.setTag(cate);
									setPatams(position, true, cate.sid);
								} else {
									vh.cateViews.get(j).setTextColor(Color.rgb(119, 119, 119));
									cate.isClick = "0";
									v.setTag(cate);
									setPatams(position, false, cate.sid);
								}
							} else {
								((Cate) vh.cateViews.get(j).getTag()).isClick = "0";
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
		return View.inflate(ctx, R.layout.alldata_catetopviewitem, null);
	}
	
	/**
	 * Position picks the field: row 0 is order, row 1 yuanchuang. Clearing restores "1" or "0" there
	 * but "" elsewhere. Data and paging reset before every reload.
	 */
	private void setPatams(int position, boolean isSelected, String id) {
		activity.vkData = null;
		switch (position) {
		case 0:
			if (isSelected) {
				activity.order = id;
			} else {
				activity.order = "1";
			}
			break;
		case 1:
			if (isSelected) {
				activity.yuanchuang = id;
			} else {
				activity.yuanchuang = "0";
			}
			break;
		case 2:
			if (isSelected) {
				activity.sort = id;
			} else {
				activity.sort = "";
			}
			break;
		case 3:
			if (isSelected) {
				activity.fengge = id;
			} else {
				activity.fengge = "";
			}
			break;
		case 4:
			if (isSelected) {
				activity.daoju = id;
			} else {
				activity.daoju = "";
			}
			break;
		case 5:
			if (isSelected) {
				activity.zuhe = id;
			} else {
				activity.zuhe = "";
			}
			break;
		case 6:
			if (isSelected) {
				activity.dongzuo = id;
			} else {
				activity.dongzuo = "";
			}
			break;
		case 7:
			if (isSelected) {
				activity.wuzhe = id;
			} else {
				activity.wuzhe = "";
			}
			break;
		case 8:
			if (isSelected) {
				activity.tag = id;
			} else {
				activity.tag = "";
			}
			break;
		}
		activity.page = 1;
		activity.getAllData();
	}
	
}
