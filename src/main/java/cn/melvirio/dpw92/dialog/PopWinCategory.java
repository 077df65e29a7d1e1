/*
 * Lets the user pick the search category from a drop-down popup anchored to a view. Each of the
 * seven options writes a module/mod pair and a label straight into the owning SearchActivity's
 * public fields. The popup then has the activity clear its result lists and rerun the search. It
 * therefore depends on the activity exposing module, mod, tv_selectcategory, resetAllList and
 * search.
 */
package cn.melvirio.dpw92.dialog;

import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.activity.SearchActivity;
import cn.melvirio.dpw92.utils.MyUtils;

/**
 *搜索分类选择弹窗
 */
public class PopWinCategory implements OnClickListener {
	private PopupWindow popWindow;
	SearchActivity activity;
	private SharedPreferences sp;
	/**
	 * Labels are picked by index in onClick: 0 for tv_wm, 1 for tv_mv, 2 for tv_zj, 3 for tv_dq, 4
	 * for tv_jg, 5 for tv_ds and 6 for tv_kc. Reordering the array changes which label each option
	 * shows.
	 */
	String[] text = new String[]{"舞码","MV","专辑","单曲","机构","导师","课程"};

	public PopWinCategory(SearchActivity activity) {
		this.activity = activity;
		initPopWin();
	}

	private void initPopWin() {
		View popContentView = View.inflate(activity, R.layout.popwin_category, null);
		popWindow = MyUtils.getPopWindow(popContentView);
		popWindow.setAnimationStyle(R.style.popwin_anim_style);
		TextView tv_wm = (TextView) popContentView.findViewById(R.id.tv_wm);
		TextView tv_mv = (TextView) popContentView.findViewById(R.id.tv_mv);
		TextView tv_zj = (TextView) popContentView.findViewById(R.id.tv_zj);
		TextView tv_dq = (TextView) popContentView.findViewById(R.id.tv_dq);
		TextView tv_jg = (TextView) popContentView.findViewById(R.id.tv_jg);
		TextView tv_ds = (TextView) popContentView.findViewById(R.id.tv_ds);
		TextView tv_kc = (TextView) popContentView.findViewById(R.id.tv_kc);
		
		tv_wm.setOnClickListener(this);
		tv_mv.setOnClickListener(this);
		tv_zj.setOnClickListener(this);
		tv_dq.setOnClickListener(this);
		tv_jg.setOnClickListener(this);
		tv_ds.setOnClickListener(this);
		tv_kc.setOnClickListener(this);
	}
	
	public void show(View view) {
		popWindow.showAsDropDown(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The mv, zj and dq options share module mku and differ only in mod. Likewise jg, ds and
		// kc share module px.
		case R.id.tv_mv:
			activity.module = "mku";
			activity.mod = "mv";
			activity.tv_selectcategory.setText(text[1]);
			break;
		case R.id.tv_wm:
			activity.module = "vku";
			activity.mod = "video";
			activity.tv_selectcategory.setText(text[0]);
			break;
		case R.id.tv_zj:
			activity.module = "mku";
			activity.mod = "album";
			activity.tv_selectcategory.setText(text[2]);
			break;
		case R.id.tv_dq:
			activity.module = "mku";
			activity.mod = "music";
			activity.tv_selectcategory.setText(text[3]);
			break;
		case R.id.tv_jg:
			activity.module = "px";
			activity.mod = "jigou";
			activity.tv_selectcategory.setText(text[4]);
			break;
		case R.id.tv_ds:
			activity.module = "px";
			activity.mod = "daoshi";
			activity.tv_selectcategory.setText(text[5]);
			break;
		case R.id.tv_kc:
			activity.module = "px";
			activity.mod = "kecheng";
			activity.tv_selectcategory.setText(text[6]);
			break;
		default:
			break;
		}
		// Runs after every click, including an unmatched id. In that case the search is reissued
		// with whatever module and mod were last set, and the lists are reset before search is
		// called.
		activity.resetAllList();
		activity.search();
		popWindow.dismiss();
	}
}
