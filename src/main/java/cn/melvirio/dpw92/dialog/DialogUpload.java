package cn.melvirio.dpw92.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cn.melvirio.dpw92.R;

/**
 * 上传图片时的加载框
 */
public class DialogUpload extends Dialog {

	private TextView tv_text;

	public DialogUpload(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_network);
		tv_text = (TextView) findViewById(R.id.tv_login);
		tv_text.setText("上传中。。。");

		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}
}
