/*
 * Turns a brand-list reply into Brand objects and passes them to the inherited success listener
 * under the key "brand". A reply is used only if its first object has state "yes"; the entries of
 * the second object's "T1" array give each brand's Id, Barkname and Barimg.
 */
package com.rendavik.app.test.internet;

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
					JSONArray jarray1 = jArray.getJSONObject(1).getJSONArray("T1");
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
					getDataSuccessListener.onGetDataSuccess("brand", list_brand);
				}
			}
		} catch (JSONException e) {
			// A missing key or malformed reply is only logged here, so the listener is not called
			// at all.
			e.printStackTrace();
		}
	}

	@Override
	public String getPageIndex() {
		// Returns null, so this request carries no page number.
		return null;
	}
}
