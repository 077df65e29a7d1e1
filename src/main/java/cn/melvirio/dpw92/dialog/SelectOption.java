/*
 * Shows a full-window popup where the user ticks several tags of one category for a video upload,
 * then writes the ticked titles as a comma-separated string into the matching text field of
 * UploadVideoActivity. show picks the category list from activity.categoryList2 by index, marks
 * the Cate items already named in the field, and rebinds both listeners to that list and index.
 * Row clicks flip each Cate's isClick between "1" and "0", and the confirm button joins the ticked
 * titles and dismisses. Selection state lives on the shared Cate objects, so it persists between
 * openings.
 */
package cn.melvirio.dpw92.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.UploadVideoActivity;
import cn.melvirio.dpw92.adapter.ListBaseAdapter;
import cn.melvirio.dpw92.bean.Cate;
import cn.melvirio.dpw92.utils.MyUtils;

import java.util.List;

/**
 * 悬浮菜单，多选上传视频的标签
 * 
 */
public class SelectOption {

	UploadVideoActivity activity;
	
	private PopupWindow popWindow;

	private TextView tv_selecttitle;

	private ListView lv_selectitem;

	private TextView tv_selectsure;

	/**
	 * Created on the first show with that call's list; later calls swap data through setData
	 * instead of making a new adapter.
	 */
	private SelectSelAdapter adapter;
	List<Cate> cates;
	public SelectOption(UploadVideoActivity activity) {
		this.activity = activity;
		initPopWin();
	}

	private void initPopWin() {
		View popRootView = View.inflate(activity, R.layout.popwin_selectoption, null);
		popWindow = MyUtils.getPopWindow(popRootView);
		tv_selecttitle = (TextView) popRootView.findViewById(R.id.tv_selecttitle);
		lv_selectitem = (ListView) popRootView.findViewById(R.id.lv_selectitem);
		tv_selectsure = (TextView) popRootView.findViewById(R.id.tv_selectsure);
		popWindow.setWidth(MyUtils.getWindowWidth(activity));
		popWindow.setHeight(MyUtils.getWindowHeight(activity));
	}

	public void show(View v,int which) {
		// which is both the index into categoryList2 and the switch key below. Only 3 to 6 set a
		// title and pre-mark items; other values show the list with the title unchanged.
		cates=activity.categoryList2.get(which).cateList;
		if (adapter==null) {
			adapter=new SelectSelAdapter(activity, cates);
			lv_selectitem.setAdapter(adapter );
		}
		switch (which) {
		case 3:
			tv_selecttitle.setText("风格选择");
			String fengge = activity.et_tag_style.getText().toString().trim();
			if (!fengge.isEmpty()) {
				// Matching is exact per token, and only the whole field is trimmed. So "A,B" marks
				// the items titled A and B, while "A, B" would not match B. Items are only ever
				// set to "1" here, never cleared.
				String[] chosenTitles=fengge.split(",");
				for (int i = 0; i < cates.size(); i++) {
					for (int j = 0; j < chosenTitles.length; j++) {
						if (chosenTitles[j].equals(cates.get(i).title)) {
							cates.get(i).isClick="1";
							break;
						}
					}
				}
			}
			break;
		case 4:
			tv_selecttitle.setText("道具选择");
			String daoju = activity.et_tag_property.getText().toString().trim();
			if (!daoju.isEmpty()) {
				String[] chosenTitles=daoju.split(",");
				for (int i = 0; i < cates.size(); i++) {
					for (int j = 0; j < chosenTitles.length; j++) {
						if (chosenTitles[j].equals(cates.get(i).title)) {
							cates.get(i).isClick="1";
							break;
						}
					}
				}
			}
			break;
		case 5:
			tv_selecttitle.setText("组合选择");
			String zuhe = activity.et_tag_team.getText().toString().trim();
			if (!zuhe.isEmpty()) {
				String[] chosenTitles=zuhe.split(",");
				for (int i = 0; i < cates.size(); i++) {
					for (int j = 0; j < chosenTitles.length; j++) {
						if (chosenTitles[j].equals(cates.get(i).title)) {
							cates.get(i).isClick="1";
							break;
						}
					}
				}
			}
			break;
		case 6:
			tv_selecttitle.setText("动作选择");
			String dongzuo = activity.et_tag_motion.getText().toString().trim();
			if (!dongzuo.isEmpty()) {
				String[] chosenTitles=dongzuo.split(",");
				for (int i = 0; i < cates.size(); i++) {
					for (int j = 0; j < chosenTitles.length; j++) {
						if (chosenTitles[j].equals(cates.get(i).title)) {
							cates.get(i).isClick="1";
							break;
						}
					}
				}
			}
			break;	
		}
		// New listeners are made on each call, so the confirm and row clicks use this call's which
		// and list.
		tv_selectsure.setOnClickListener(new MyOnClickListener(which));
		lv_selectitem.setOnItemClickListener(new MyOnItemClickListener(cates));
		adapter.setData(cates);
		adapter.notifyDataSetChanged();
		popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	class SelectSelAdapter extends ListBaseAdapter<Cate> {
		public SelectSelAdapter(Context ctx, List<Cate> datas) {
			super(ctx, datas);
		}
		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_isselect);
		}
		@SuppressWarnings("deprecation")
		@Override
		public void initItemData(ListBaseAdapter<Cate>.ViewHolder vh, int position) {
			Cate cate = datas.get(position);
			vh.title.setText(cate.title);
			// isClick must be non-null, since equals is called on it. INVISIBLE rather than GONE
			// keeps the row width the same whether the item is ticked or not.
			if (cate.isClick.equals("1")) {
				vh.icon.setVisibility(View.VISIBLE);
			}else{
				vh.icon.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public View getItemView() {
			return View.inflate(activity, R.layout.listitem_selectiitem, null);
		}
	}
	
	class MyOnClickListener implements View.OnClickListener{

		private int which;

		public MyOnClickListener(int which) {
			this.which=which;
		}
		
		@Override
		public void onClick(View v) {
			// Joins titles in list order, adding a comma only before a title that is not first.
			// For example, ticked A and C give "A,C", and none ticked gives an empty string that
			// clears the field.
			StringBuffer sb=new StringBuffer();
			for (int i = 0; i < cates.size(); i++) {
				if (cates.get(i).isClick.equals("1")) {
					if (sb.length()!=0) {
						sb.append(",");
					}
					sb.append(cates.get(i).title);
				}
			}
			String t=sb.toString();
			switch (which) {
			case 3:
				activity.et_tag_style.setText(t);
				break;
			case 4:
				activity.et_tag_property.setText(t);
				break;
			case 5:
				activity.et_tag_team.setText(t);
				break;
			case 6:
				activity.et_tag_motion.setText(t);
				break;
			}
			popWindow.dismiss();
		}
		
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		/**
		 * Holds the list captured at show time; the outer cates refers to the same list when both
		 * were set by the same show call.
		 */
		List<Cate> cates;
		
		public MyOnItemClickListener(List<Cate> cates) {
			this.cates=cates;
		}
		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Toggles the tapped item and redraws, so its tick icon appears or disappears at once.
			if (cates.get(position).isClick.equals("1")) {
				cates.get(position).isClick="0";
			}else{
				cates.get(position).isClick="1";
			}
			adapter.setData(cates);
			adapter.notifyDataSetChanged();
		}
	}
	
	
}
