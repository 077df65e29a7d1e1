/*
 * Shares one RequestQueue, built on first use, among all requests. The constructor stores context
 * and map, reads the page index from the subclass, then queues the request, so everything the
 * subclass needs must be ready by then.
 */
package com.rendavik.app.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.rendavik.app.interf.GetDataSuccessListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Posts map as a form to url as soon as it is made. The answer comes back on the main thread
 * after the current call returns, so the listener set right after the constructor gets it.
 * The body goes to pullJson; the subclass parses it and calls the listener. A failed request
 * goes straight to the listener's onGetDataFailed.
 */
public abstract class VolleyPost {

	/**
	 * Kept for the process and built lazily by getQueue.
	 */
	private static RequestQueue queue;

	protected Context context;
	protected Map<String, String> map;
	protected String pageIndex;
	protected GetDataSuccessListener getDataSuccessListener;

	public VolleyPost(Context context, String url, Map<String, String> map) {
		this.context = context;
		this.map = map;
		// getPageIndex runs inside this constructor, before the subclass's field initialisers and
		// constructor body, so it may only use what the arguments or constants give.
		pageIndex = getPageIndex();
		send(context, Method.POST, url, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				pullJson(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// getDataSuccessListener must be set by the time an error arrives.
				getDataSuccessListener.onGetDataFailed();
			}
		});
	}

	public void setOnGetDataSuccessListener(GetDataSuccessListener getDataSuccessListener) {
		this.getDataSuccessListener = getDataSuccessListener;
	}

	public abstract void pullJson(String json);

	public abstract String getPageIndex();

	/**
	 * One queue for the whole app, made as Volley.newRequestQueue makes it on current systems
	 * (that class also holds the old HttpClient path, which a plain JVM cannot load).
	 */
	private static synchronized RequestQueue getQueue(Context context) {
		// synchronized so that two first calls can't build two queues.
		if (queue == null) {
			queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			// start launches the worker threads that take requests off the queue.
			queue.start();
		}
		return queue;
	}

	/**
	 * Sends map as the form (none for a GET). The body is read as UTF-8, whatever charset the
	 * server names or leaves out. The form is not part of the cache key, so answers are not cached.
	 */
	static void send(Context context, int method, String url, final Map<String, String> map,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		StringRequest request = new StringRequest(method, url, listener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// For a POST, this map is sent as the URL-encoded form body.
				return map;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// Cache headers are still parsed into the Response, even though caching is
					// turned off below.
					return Response.success(new String(response.data, "UTF-8"),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					// The JVM always supports UTF-8, so this branch is not reached.
					throw new RuntimeException(e);
				}
			}
		};
		request.setShouldCache(false);
		getQueue(context).add(request);
	}
}
