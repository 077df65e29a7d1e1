/*
 * Runs HttpClientUtil.sendPostRequest on a worker thread and hands the outcome back on the main
 * thread, so NetResult callbacks may touch views directly.
 */
package cn.melvirio.dpw92.utils;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.NameValuePair;

/**
 * 异步的表单POST：子线程里请求，结果回到主线程交给NetResult。
 */
public class HttpUtils {

	public static void sendPostRequest(final Context ctx, final String url,
			final NetResult netResult, final NameValuePair... params) {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				// Both a null result from this blocking call and an empty body end in onFault
				// below.
				final String result = HttpClientUtil.sendPostRequest(ctx, url, params);
				ThreadUtils.runUIThread(new Runnable() {
					@Override
					public void run() {
						// 没有内容也算联网失败
						if (TextUtils.isEmpty(result)) {
							netResult.onFault();
						} else {
							netResult.onSuccess(result);
						}
					}
				});
			}
		});
	}
}
