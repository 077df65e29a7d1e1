package cn.melvirio.dpw92.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;

import cn.melvirio.dpw92.R;

/**
 * 联网时的加载框，文字用布局里的
 */
public class Dialognetwork extends Dialog {

	public Dialognetwork(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_network);

		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}
}
