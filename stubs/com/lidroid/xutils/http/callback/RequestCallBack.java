// Stand-in for xUtils 2's RequestCallBack (not served): HttpUtils calls these on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** 上传时 isUploading 为 true, current 为已写出的字节数 */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
