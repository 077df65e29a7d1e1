// Stand-in for xUtils 2's LogUtils (not served): error logging to the Android log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String msg, Throwable tr) {
		Log.e("LogUtils", msg, tr);
	}
}
