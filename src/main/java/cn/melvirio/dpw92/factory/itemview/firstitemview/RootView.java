/*
 * Base of the four home pages. The constructor reads the shared preferences and the request token
 * once. getView calls creatView before getData, so loading always starts after the views exist.
 * showDialog and dismissDialog let subclasses wrap a request in a loading dialog.
 */
package cn.melvirio.dpw92.factory.itemview.firstitemview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import cn.melvirio.dpw92.contact.MyContact;
import cn.melvirio.dpw92.dialog.Dialognetwork;
import cn.melvirio.dpw92.utils.MyUtils;

/**
 * 首页四个页面的父类：creatView建界面，getData加载数据
 */
public abstract class RootView {
	protected Context ctx;
	protected SharedPreferences sp;
	protected String token;

	public RootView(Context ctx) {
		this.ctx = ctx;
		sp = ctx.getSharedPreferences(MyContact.BELLY_SP_CONFIG, Context.MODE_PRIVATE);
		token = MyUtils.getToken();
	}

	public abstract View creatView();

	public abstract void getData();

	/**
	 * 建好界面后加载数据
	 */
	public View getView() {
		View view = creatView();
		getData();
		return view;
	}

	// 弹出加载信息的加载框--------------------------
	private Dialognetwork dialog;

	/**
	 * 显示加载对话框
	 */
	public void showDialog() {
		// Each call creates a new dialog and drops the reference to the old one, so dismissDialog
		// only closes the latest.
		dialog = new Dialognetwork(ctx);
		dialog.show();
	}

	/**
	 * 关闭加载对话框
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
