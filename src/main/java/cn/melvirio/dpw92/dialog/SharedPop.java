/*
 * Shows a centered popup with four share targets and a close icon. For the tapped target, it
 * passes the stored link, title, text, bitmap and image URL to SharedUtils.share2. All content is
 * fixed in the constructor and the views are wired immediately, so show only places the window.
 * Each target dismisses the popup after starting the share.
 */
package cn.melvirio.dpw92.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.utils.SharedUtils;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class SharedPop {
	private PopupWindow sharedPop;
	Context ctx;
	String imgUrl;
	Bitmap btm;
	String title;
	String text;
	String url;
	/**
	 * Order matters: the WeChat, Moments, QQ and QZone rows in the click listener use indexes 0 to
	 * 3 in that order.
	 */
	protected  String[] strname={Wechat.NAME,WechatMoments.NAME,QQ.NAME,QZone.NAME};  
	public SharedPop(Context ctx, String imgUrl, Bitmap btm, String title,
			String text, String url) {
		this.ctx=ctx;
		this.imgUrl=imgUrl;
		this.btm=btm;
		this.title=title;
		this.text=text;
		this.url=url;
		initPop();
	}

	private void initPop() {
		View popContentView=View.inflate(ctx, R.layout.popup_shared, null);
		// The window is sized to its content and created focusable, so it takes key and touch
		// input while shown.
		sharedPop = new PopupWindow(popContentView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		sharedPop.setBackgroundDrawable(new BitmapDrawable());
		sharedPop.setTouchable(true);

		ImageView iv_dismiss=(ImageView)popContentView.findViewById(R.id.iv_dismiss);
		iv_dismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharedPop.dismiss();
			}
		});
		initSharedView(popContentView);
	}

	public void show(View v) {
		sharedPop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	/**
	 * 初始化分享
	 */
	private void initSharedView(View popContentView) {
		SharedOnClickListener listener = new SharedOnClickListener();
		RelativeLayout rl_shared_weixin = (RelativeLayout)popContentView.findViewById(R.id.rl_shared_weixin);
		RelativeLayout rl_shared_pengyouquan = (RelativeLayout)popContentView.findViewById(R.id.rl_shared_pengyouquan);
		RelativeLayout rl_shared_qq = (RelativeLayout)popContentView.findViewById(R.id.rl_shared_qq);
		RelativeLayout rl_shared_qzone = (RelativeLayout)popContentView.findViewById(R.id.rl_shared_qzone);
		rl_shared_weixin.setOnClickListener(listener);
		rl_shared_pengyouquan.setOnClickListener(listener);
		rl_shared_qq.setOnClickListener(listener);
		rl_shared_qzone.setOnClickListener(listener);
	}

	/**
	 * 分享的监听
	 */
	private class SharedOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_shared_weixin:
				// ctx must be an Activity, otherwise this cast throws ClassCastException. One
				// listener serves all four rows and tells them apart by view id.
				SharedUtils.share2((Activity) ctx, url, title, text, btm, imgUrl, strname[0]);
				sharedPop.dismiss();
				break;
			case R.id.rl_shared_pengyouquan:
				SharedUtils.share2((Activity) ctx, url, title, text, btm, imgUrl, strname[1]);
				sharedPop.dismiss();
				break;
			case R.id.rl_shared_qq:
				SharedUtils.share2((Activity) ctx, url, title, text, btm, imgUrl, strname[2]);
				sharedPop.dismiss();
				break;
			case R.id.rl_shared_qzone:
				SharedUtils.share2((Activity) ctx, url, title, text, btm, imgUrl, strname[3]);
				sharedPop.dismiss();
				break;
			}
		}

	}

}
