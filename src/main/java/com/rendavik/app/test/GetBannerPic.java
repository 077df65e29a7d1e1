/*
 * Turns the JSON reply of a VolleyPost request into Banner objects and hands them to the success
 * listener under the tag "banner". The reply is an array: element 0 carries a state flag, and
 * element 1 holds the rows under "T1", where each row's Id, Imgurl and Url fill one Banner.
 */
package com.rendavik.app.test;

import android.content.Context;

import com.rendavik.app.test.domain.Banner;
import com.rendavik.app.volley.VolleyPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBannerPic extends VolleyPost {
	
	/**
	 * Created only when T1 has rows, so on a new instance an empty T1 leaves it null, and null is
	 * what the listener receives.
	 */
	List<Banner> list_banner;

	public GetBannerPic(Context context, String url, Map<String, String> map) {
		super(context, url, map);
	}

	@Override
	public void pullJson(String json) {
		try {
			if (json != null) {
				JSONArray jArray = new JSONArray(json);
				String state = jArray.getJSONObject(0).getString("state");
				if ("yes".equals(state)) {
					JSONArray jarray1 = jArray.getJSONObject(1).getJSONArray(
							"T1");
					if (jarray1.length() > 0) {
						list_banner = new ArrayList<Banner>();
						for (int i = 0; i < jarray1.length(); i++) {
							Banner b = new Banner();
							JSONObject jobj = jarray1.getJSONObject(i);
							String banner_id = jobj.getString("Id");
							String pic_url = jobj.getString("Imgurl");
							String banner_what = jobj.getString("Url");
							b.setId(banner_id);
							b.setPicUrl(pic_url);
							b.setWhat(banner_what);

							list_banner.add(b);
						}
					}
					getDataSuccessListener
							.onGetDataSuccess("banner", list_banner);
				}
			}
		} catch (JSONException e) {
			// A missing key or a malformed reply ends here, and the listener is not called.
			e.printStackTrace();
		}
	}

	@Override
	public String getPageIndex() {
		return null;
	}
}
