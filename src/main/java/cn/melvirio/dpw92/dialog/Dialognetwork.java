/*
 * Loading dialog shown while a network request runs; it is DialogLogin with only the message
 * changed.
 */
package cn.melvirio.dpw92.dialog;

import android.content.Context;

/**
 * 联网时的加载框
 */
public class Dialognetwork extends DialogLogin {

	public Dialognetwork(Context context) {
		super(context, "加载中。。。");
	}
}
