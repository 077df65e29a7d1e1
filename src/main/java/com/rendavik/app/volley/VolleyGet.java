package com.rendavik.app.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rendavik.app.interf.GetDataSuccessListener;

/**
 * Sends a GET to url as soon as it is made; any parameters are in the url. The body goes to
 * pullJson on the main thread, after the listener has been set.
 */
public abstract class VolleyGet {

	private static final String TAG = "VolleyGet";

	protected GetDataSuccessListener getDataSuccessListener;

	public VolleyGet(Context context, String url) {
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						pullJson(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "request failed", error);
					}
				}) {

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				return VolleyPost.parseUtf8(response);
			}
		};
		VolleyPost.getQueue(context).add(request);
	}

	public void setOnGetDataSuccessListener(GetDataSuccessListener getDataSuccessListener) {
		this.getDataSuccessListener = getDataSuccessListener;
	}

	public abstract void pullJson(String json);
}
