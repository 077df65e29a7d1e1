/*
 * Shows a drop-down list of quality labels under an anchor view and forwards a chosen mode and URL
 * to the open player screens. The rows come from PopListAdapter, which is given this popup so it
 * can reach selectMode. The which value passed at construction decides which activity types in
 * BaseApplication.activityList receive changeSH.
 */
package cn.melvirio.dpw92.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.melvirio.dpw92.activity.FullScreenPlayActivity2;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.adapter.listviewadapter.PopListAdapter;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.utils.MyUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 下拉菜单，切换清晰度
 * 
 */
public class SelectModePop {

	private Context ctx;
	
	private PopupWindow popWindow;

	private String[] modes;

	/**
	 * 0 targets VKDetailActivity, 1 targets MVDetailActivity, 2 targets VKDetailActivity plus
	 * FullScreenPlayActivity2, and 3 targets MVDetailActivity plus FullScreenPlayActivity2; any
	 * other value only dismisses.
	 */
	int which;
	
	public SelectModePop(Context ctx,int which,String... modes) {
		this.ctx = ctx;
		this.modes=modes;
		this.which=which;
		initPopWin();
	}
    
	/**
	 * 初始化Popup
	 */
	private void initPopWin() {
		ListView popContentView=new ListView(ctx);
		popWindow = MyUtils.getPopWindow(popContentView);
		List<String> list = Arrays.asList(modes);
		popContentView.setAdapter(new PopListAdapter(ctx, list, this));
	}

	public void show(View view) {
		// The width is read at show time, after the anchor has been laid out, so the list matches
		// the anchor's width.
		popWindow.setWidth(view.getWidth());
		popWindow.showAsDropDown(view, 0, 0);

	}

	/**
	 * Every matching activity in the list is updated, oldest first, not just the newest one.
	 */
	public void selectMode(String mode,String vUrl){
		if (which==0) {
			for (int i = 0; i < BaseApplication.activityList.size(); i++) {
				Activity activity = BaseApplication.activityList.get(i);
				if (activity instanceof VKDetailActivity) {
					VKDetailActivity vkactivity = (VKDetailActivity) activity;
					vkactivity.changeSH(mode,vUrl);
				}
			}
		}else if(which==1){
			for (int i = 0; i < BaseApplication.activityList.size(); i++) {
				Activity activity = BaseApplication.activityList.get(i);
				if (activity instanceof MVDetailActivity) {
					MVDetailActivity mvActivity = (MVDetailActivity) activity;
					mvActivity.changeSH(mode,vUrl);
				}
			}
		}else if(which==2){
			for (int i = 0; i < BaseApplication.activityList.size(); i++) {
				Activity activity = BaseApplication.activityList.get(i);
				if (activity instanceof VKDetailActivity) {
					VKDetailActivity vkactivity = (VKDetailActivity) activity;
					vkactivity.changeSH(mode,vUrl);
				}
				if (activity instanceof FullScreenPlayActivity2) {
					FullScreenPlayActivity2 playerActivity = (FullScreenPlayActivity2) activity;
					// The full-screen player gets only the mode; vUrl is not passed to it.
					playerActivity.changeSH(mode);
				}
			}
		}else if(which==3){
			for (int i = 0; i < BaseApplication.activityList.size(); i++) {
				Activity activity = BaseApplication.activityList.get(i);
				if (activity instanceof MVDetailActivity) {
					MVDetailActivity mvActivity = (MVDetailActivity) activity;
					mvActivity.changeSH(mode,vUrl);
				}
				if (activity instanceof FullScreenPlayActivity2) {
					FullScreenPlayActivity2 playerActivity = (FullScreenPlayActivity2) activity;
					playerActivity.changeSH(mode);
				}
			}
		}
		popWindow.dismiss();
	}
	
	
}
