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
	private View view;

	public RootView(Context ctx) {
		this.ctx = ctx;
		sp = ctx.getSharedPreferences(MyContact.BELLY_SP_CONFIG, Context.MODE_PRIVATE);
		token = MyUtils.getToken();
	}

	public abstract View creatView();

	public abstract void getData();

	/**
	 * 界面只建一次，建好后加载数据
	 */
	public View getView() {
		if (view == null) {
			view = creatView();
			getData();
		}
		return view;
	}

	// 弹出加载信息的加载框--------------------------
	private Dialognetwork dialog;

	/**
	 * Each call creates a new dialog, so dismissDialog closes only the one created last.
	 */
	public void showDialog() {
		dialog = new Dialognetwork(ctx);
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
