/*
 * Parses a VolleyPost reply into Brand objects and passes them to the success listener tagged
 * "brand". Element 0 of the reply array must have state "yes", and each row in element 1's "T1"
 * array supplies the Id, Barkname and Barimg of one Brand.
 */
package com.rendavik.app.test;

import android.content.Context;

import com.rendavik.app.test.domain.Brand;
import com.rendavik.app.volley.VolleyPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBrandList extends VolleyPost {

	private List<Brand> list_brand;

	public GetBrandList(Context context, String url, Map<String, String> map) {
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
						list_brand = new ArrayList<Brand>();
						for (int i = 0; i < jarray1.length(); i++) {
							Brand b = new Brand();
							JSONObject jobj = jarray1.getJSONObject(i);
							String brand_id = jobj.getString("Id");
							String brand_name = jobj.getString("Barkname");
							String brand_picurl = jobj.getString("Barimg");
							b.setBrandId(brand_id);
							b.setBrandName(brand_name);
							b.setBrandPicUrl(brand_picurl);

							list_brand.add(b);
						}
					}
					// Reached with a null list when T1 is empty on a new instance; any state other
					// than "yes" skips the callback entirely.
					getDataSuccessListener
							.onGetDataSuccess("brand", list_brand);
				}
			}
		} catch (JSONException e) {
			// A missing key or a malformed reply lands here, and the listener is not called.
			e.printStackTrace();
		}
	}

	@Override
	public String getPageIndex() {
		return null;
	}

}
