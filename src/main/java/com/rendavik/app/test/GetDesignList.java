/*
 * Reads a GET reply into TopicDesign items and reports them to the success listener tagged
 * "design". The reply is used only when element 0 has state "yes"; each row of element 1's "T1"
 * array gives an Id and an Imgurl.
 */
package com.rendavik.app.test;

import android.content.Context;

import com.rendavik.app.volley.VolleyGet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDesignList extends VolleyGet {

	private List<TopicDesign> list_design;

	public GetDesignList(Context context, String url) {
		super(context, url);
	}

	@Override
	public void pullJson(String json) {
		try {
			JSONArray jArray = new JSONArray(json);
			String state = jArray.getJSONObject(0).getString("state");
			if ("yes".equals(state)) {
				JSONArray jarray1 = jArray.getJSONObject(1).getJSONArray("T1");
				// An empty T1 leaves list_design unassigned, so on a new instance the callback
				// below gets null.
				if (jarray1.length() > 0) {
					list_design = new ArrayList<TopicDesign>();
					for (int i = 0; i < jarray1.length(); i++) {
						TopicDesign td = new TopicDesign();
						JSONObject jobj = jarray1.getJSONObject(i);
						String design_id = jobj.getString("Id");
						String pic_url = jobj.getString("Imgurl");
						td.setTopicId(design_id);
						td.setTopicUrl(pic_url);

						list_design.add(td);
					}
				}
				getDataSuccessListener.onGetDataSuccess("design", list_design);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
