/*
 * Shared helpers: toasts that can be shown from any thread, the application context and login
 * state from BaseApplication, the encrypted request token, and a dismissible popup window. It also
 * covers screen size and dp conversion, and conversions between server time strings, milliseconds
 * and relative phrases.
 */
package cn.melvirio.dpw92.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MyUtils {
	/**
	 * 服务器时间的格式，如 2015-06-01 12:30:00
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// 子线程里也能弹，非主线程时交给主线程
	public static void showToast(final Context ctx, final String msg) {
		toast(ctx, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(final Context ctx, final String msg) {
		toast(ctx, msg, Toast.LENGTH_LONG);
	}

	private static void toast(final Context ctx, final String msg, final int duration) {
		// A Toast must be made on the main thread, so calls from other threads are posted to the
		// main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, msg, duration).show();
				}
			});
		}
	}

	public static Context getContext() {
		return BaseApplication.application;
	}

	// 每次请求都要带的token
	public static String getToken() {
		// The token is encrypted again from NetConstant.tokenId on every call.
		return Des.encrypt(NetConstant.tokenId);
	}

	public static NameValuePair getTokenPair() {
		return new BasicNameValuePair("token", getToken());
	}

	// 有用户id就算登录了
	public static boolean isLogin() {
		return !TextUtils.isEmpty(BaseApplication.userID);
	}

	/**
	 * 包裹内容的PopupWindow，可获取焦点，点外面关闭（要有背景才行）
	 */
	public static PopupWindow getPopWindow(View view) {
		PopupWindow popWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup only closes on an outside touch when it has a background, hence the empty
		// BitmapDrawable.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		return popWindow;
	}

	public static int getWindowWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context ctx, float dp) {
		float density = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.0,
		// so the result is 5 rather than the 4 a plain cast would give.
		return (int) (dp * density + 0.5f);
	}

	// 时间字符串转毫秒，格式不对返回0
	public static long time2sm(String time) {
		try {
			// A new SimpleDateFormat is made per call because the class is not thread-safe;
			// parsing uses the device's default time zone.
			return new SimpleDateFormat(DATE_FORMAT).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	// 相差的秒数转成“几分钟前”这样的说法
	public static String getDateRe(int seconds) {
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 60 * 60) {
			// Only whole units are counted: 3599 seconds gives 59分钟前 and 3600 gives 1小时前; negative
			// values fall into the first branch.
			return seconds / 60 + "分钟前";
		} else if (seconds < 24 * 60 * 60) {
			return seconds / (60 * 60) + "小时前";
		}
		return seconds / (24 * 60 * 60) + "天前";
	}
}
