// Stand-in for xUtils 2's HttpUtils (not served): real HTTP through HttpURLConnection (so the JVM proxy setting applies)
// on a background thread, form or multipart body with upload progress, the answer as UTF-8 text; callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	/** 上传进度回调的最小间隔 */
	private static final long LOADING_RATE = 1000;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final int timeout;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing in this stub, unlike xUtils's send, which returns an HttpHandler the caller
	 * can use to cancel.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				request(handler, method, url, params, callBack);
			}
		});
	}

	private <T> void request(Handler handler, HttpRequest.HttpMethod method, String url,
			RequestParams params, final RequestCallBack<T> callBack) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.name());
			if (params != null) {
				writeBody(handler, conn, params, callBack);
			}
			@SuppressWarnings("unchecked")
			final T result = (T) readText(conn.getInputStream());
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>(result));
				}
			});
		} catch (final IOException e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(new HttpException(e), e.getMessage());
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writeBody(Handler handler, HttpURLConnection conn, RequestParams params,
			final RequestCallBack<?> callBack) throws IOException {
		List<Object> parts = params.getBodyParts();
		long total = 0;
		for (Object part : parts) {
			total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
		}
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", params.getContentType());
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		long current = 0;
		long lastTime = System.currentTimeMillis();
		byte[] buffer = new byte[8 * 1024];
		for (Object part : parts) {
			if (part instanceof byte[]) {
				out.write((byte[]) part);
				current += ((byte[]) part).length;
				continue;
			}
			InputStream in = new FileInputStream((File) part);
			try {
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					current += len;
					long now = System.currentTimeMillis();
					if (now - lastTime >= LOADING_RATE) {
						lastTime = now;
						postLoading(handler, callBack, total, current);
					}
				}
			} finally {
				in.close();
			}
		}
		out.flush();
		out.close();
		postLoading(handler, callBack, total, current);
	}

	private void postLoading(Handler handler, final RequestCallBack<?> callBack, final long total,
			final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Progress comes only while the request body is written, always with isUploading
				// true, unlike xUtils, which also reports reading the answer with false.
				callBack.onLoading(total, current, true);
			}
		});
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
