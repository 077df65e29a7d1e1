/*
 * Wraps a full-screen PopupWindow, built from the dialog_searchnone layout, that shows a message
 * centred over a given view and closes when its confirm TextView is tapped. The window is inflated
 * once in the constructor and reused, so each show call only replaces the text before displaying
 * it.
 */
package cn.melvirio.dpw92.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.utils.MyUtils;

public class NoneWin implements OnClickListener {
	private Context ctx;
	private PopupWindow popWindow;
	private TextView tv_sure;
	private TextView tv_text;

	public NoneWin(Context ctx) {
		this.ctx = ctx;
		initPopWin();
	}

	private void initPopWin() {
		View popContentView = View.inflate(ctx, R.layout.dialog_searchnone, null);
		popWindow = MyUtils.getPopWindow(popContentView);
		tv_sure = (TextView) popContentView.findViewById(R.id.tv_sure);
		tv_text = (TextView) popContentView.findViewById(R.id.tv_text);
		tv_sure.setOnClickListener(this);
		
		// Sizing to the whole window makes the popup cover the screen instead of wrapping its
		// content.
		popWindow.setWidth(MyUtils.getWindowWidth(ctx));
		popWindow.setHeight(MyUtils.getWindowHeight(ctx));
	}
	
	public void show(View view,String text) {
		tv_text.setText(text);
		popWindow.showAtLocation(view, Gravity.CENTER,0,0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			// close
			popWindow.dismiss();
			break;
		
		default:
			break;
		}
	}
}
