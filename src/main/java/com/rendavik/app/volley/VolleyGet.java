/*
 * Queues a GET through VolleyPost.send and hands the body to the subclass's pullJson.
 */
package com.rendavik.app.volley;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.rendavik.app.interf.GetDataSuccessListener;

/**
 * Sends a GET to url as soon as it is made; any parameters are in the url. The body goes to
 * pullJson on the main thread.
 */
public abstract class VolleyGet {

	protected GetDataSuccessListener getDataSuccessListener;

	public VolleyGet(Context context, String url) {
		VolleyPost.send(context, Method.GET, url, null, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				pullJson(response);
			}
		}, null);
	}

	public abstract void pullJson(String json);
}
