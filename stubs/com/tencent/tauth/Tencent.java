// Stand-in for the QQ sign-in SDK's Tencent (sign-in service, not served): login answers onCancel,
// or onComplete with {"openid"} once a test has set an account with setTestAccount.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** 已授权的 QQ 帐号, 只由测试设置 */
	private static String openid;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** 仅供测试: 设置下次 login 授权的帐号, null 则 login 回答取消 */
	public static void setTestAccount(String openid) {
		Tencent.openid = openid;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String account = openid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					listener.onCancel();
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("openid", account));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public static void onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
	}

	public void logout(Context context) {
		setTestAccount(null);
	}
}
