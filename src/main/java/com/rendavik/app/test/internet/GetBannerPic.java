/*
 * Parses a banner reply and hands the result to the inherited success listener under the key
 * "banner". The reply is read as a JSON array whose first object carries "state" and whose second
 * holds a "T1" array; each T1 entry's Id, Imgurl and Url become one Banner.
 */
package com.rendavik.app.test.internet;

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

	List<Banner> list_banner;
	
	public GetBannerPic(Context context, String url, Map<String, String> map) {
		super(context, url, map);
	}

	@Override
	public void pullJson(String json) {
		try {
			if(json != null){
				JSONArray jArray = new JSONArray(json);
				String state = jArray.getJSONObject(0).getString("state");
				if("yes".equals(state)){
					JSONArray jarray1 = jArray.getJSONObject(1).getJSONArray("T1");
					// When T1 is empty no new list is built, so the listener gets whatever
					// list_banner already holds, which is null on the first reply.
					if(jarray1.length() > 0){
						list_banner = new ArrayList<Banner>();
						for(int i=0;i<jarray1.length();i++){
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
					getDataSuccessListener.onGetDataSuccess("banner", list_banner);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPageIndex() {
		return null;
	}

}
