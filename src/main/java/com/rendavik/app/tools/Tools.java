/*
 * Two shortcuts: start an activity by class with no extras, and show a short toast.
 */
package com.rendavik.app.tools;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Tools {

	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
