/*
 * Shows a non-cancellable dialog that checks a given version string with UpdateManager.isUpdate.
 * If an update is due, the dialog shows the installed and new versions and a confirm button.
 * Otherwise it hides that button and says the app is current. Confirm passes appUrl to
 * UpdateManager.downLoadApk and closes the dialog, while cancel only closes it. updateManager is
 * created in onCreate, so onCreate must run before any click can reach it.
 */
package cn.melvirio.dpw92.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.utils.MyUtils;

public class VersupdateDialog extends Dialog implements android.view.View.OnClickListener {
	private String version;
	private TextView text_view;
	private Button btn_sureupda;
	private Button btn_cancel;
	private Context context;
	private UpdateManager updateManager;
	private String appUrl;
	
	public VersupdateDialog(Context context,String version,String appUrl) {
		super(context);
		this.context = context;
		this.version = version;
		this.appUrl = appUrl;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.versupdata);
		getWindow().setBackgroundDrawable(new BitmapDrawable());

		text_view=(TextView) findViewById(R.id.text_view);
		btn_sureupda=(Button) findViewById(R.id.btn_sureupda);
		btn_cancel=(Button) findViewById(R.id.btn_cancel);
		// With both flags false, back presses and outside touches are ignored, so the dialog can
		// only be left through one of its two buttons.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		
		 // 获取消息不允许再主线程中操做
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // permitAll is set on the thread running onCreate, the UI thread, and stays in force after
        // the dialog closes.
        StrictMode.setThreadPolicy(policy);
	
		updateManager = new UpdateManager(context);
		
		btn_sureupda.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// 是否需要版本更新
		if (updateManager.isUpdate(version)) {
			btn_sureupda.setVisibility(View.VISIBLE);
			try {
				// The installed versionName is read from the package manager. If the lookup
				// throws, the text stays as the layout left it, while the confirm button is still
				// visible.
				text_view.setText("当前版本:"
						+ MyUtils.getContext().getPackageManager()
								.getPackageInfo(
										MyUtils.getContext().getPackageName(), 0).versionName + "\n\n新版本："
						+ version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else {
			btn_sureupda.setVisibility(View.GONE);
			text_view.setText("您的当前版本\n\n已是最新版本");
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_sureupda:
			// The download is started with the dialog's own context and URL before the dialog is
			// dismissed.
			updateManager.downLoadApk(context,appUrl);
			dismiss();
			break;
		}
		
	}
}
