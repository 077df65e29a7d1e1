// Stand-in for xUtils 2's RequestParams (not served): the body fields of a POST; a File field turns the body into multipart/form-data.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {
	private static final String CHARSET = "UTF-8";

	/** 按添加顺序: 文本字段为 String[]{name, value}, 文件字段为 FilePart */
	private final List<Object> params = new ArrayList<Object>();
	private boolean multipart;
	private final String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");

	private static class FilePart {
		String name;
		File file;
		String mimeType;
	}

	public void addBodyParameter(String name, String value) {
		params.add(new String[] { name, value });
	}

	public void addBodyParameter(String key, File file) {
		addBodyParameter(key, file, null);
	}

	public void addBodyParameter(String key, File file, String mimeType) {
		FilePart part = new FilePart();
		part.name = key;
		part.file = file;
		part.mimeType = mimeType;
		params.add(part);
		multipart = true;
	}

	/** 用于 HttpUtils: 请求体的 Content-Type */
	public String getContentType() {
		if (multipart) {
			return "multipart/form-data; boundary=" + boundary;
		}
		return "application/x-www-form-urlencoded; charset=" + CHARSET;
	}

	/** 用于 HttpUtils: 按顺序写出的请求体, 每一段是 byte[] 或 File */
	public List<Object> getBodyParts() throws IOException {
		List<Object> parts = new ArrayList<Object>();
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			for (Object o : params) {
				String[] p = (String[]) o;
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], CHARSET)).append('=')
						.append(URLEncoder.encode(p[1], CHARSET));
			}
			parts.add(bytes(sb.toString()));
			return parts;
		}
		for (Object o : params) {
			if (o instanceof String[]) {
				String[] p = (String[]) o;
				parts.add(bytes("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
						+ p[1] + "\r\n"));
			} else {
				FilePart f = (FilePart) o;
				String type = f.mimeType != null ? f.mimeType : "application/octet-stream";
				parts.add(bytes("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + f.name
						+ "\"; filename=\"" + f.file.getName() + "\"\r\n"
						+ "Content-Type: " + type + "\r\n\r\n"));
				parts.add(f.file);
				parts.add(bytes("\r\n"));
			}
		}
		parts.add(bytes("--" + boundary + "--\r\n"));
		return parts;
	}

	private static byte[] bytes(String s) throws UnsupportedEncodingException {
		return s.getBytes(CHARSET);
	}
}
