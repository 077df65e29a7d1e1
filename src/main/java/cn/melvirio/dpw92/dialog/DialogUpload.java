/*
 * Loading dialog shown while an image uploads; it is DialogLogin with only the message changed.
 */
package cn.melvirio.dpw92.dialog;

import android.content.Context;

/**
 * 上传图片时的加载框
 */
public class DialogUpload extends DialogLogin {

	public DialogUpload(Context context) {
		super(context, "上传中。。。");
	}
}
