/*
 * Sends a URL-encoded form POST and returns the response body decoded as UTF-8. The call blocks,
 * so it must run off the main thread. Any exception, including a connect or read timeout after 30
 * seconds, is printed and turns into a null result.
 */
package cn.melvirio.dpw92.utils;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpClientUtil {

	/**
	 * 同步的表单POST，要在子线程里调。返回服务器内容，联网失败返回null。
	 * 为null的参数不发送。
	 */
	public static String sendPostRequest(Context ctx, String url, NameValuePair... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (pair == null) {
					continue;
				}
				// Pairs are joined with &, so name=a and age=3 become name=a&age=3; skipped null
				// pairs leave no stray separator.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The byte length is known in advance, so the body is sent with a fixed Content-Length
			// instead of being buffered by the connection.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024 * 4];
			int len;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			is.close();
			return baos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
