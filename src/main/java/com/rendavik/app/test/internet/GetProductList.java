/*
 * Parses a product-list reply into Product objects and passes them to the inherited success
 * listener, keyed by the inherited pageIndex. A reply is used only if its first object has state
 * "yes"; each entry of the second object's "T1" array supplies id, title, img_url, Price, bark and
 * prcoll.
 */
package com.rendavik.app.test.internet;

import android.content.Context;

import com.rendavik.app.test.domain.Product;
import com.rendavik.app.volley.VolleyPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductList extends VolleyPost {

	public GetProductList(Context context, String url, Map<String, String> map) {
		super(context, url, map);
	}

	List<Product> list_product;

	@Override
	public void pullJson(String json) {
		try {
			JSONArray jArray = new JSONArray(json);
			String state = jArray.getJSONObject(0).getString("state");
			if ("yes".equals(state)) {
				JSONArray jarray1 = jArray.getJSONObject(1).getJSONArray("T1");
				// With an empty T1 the listener still fires, but with the list left over from an
				// earlier reply, or null if there was none.
				if (jarray1.length() > 0) {
					list_product = new ArrayList<Product>();
					for (int i = 0; i < jarray1.length(); i++) {
						Product p = new Product();
						JSONObject jobj = jarray1.getJSONObject(i);
						String product_id = jobj.getString("id");
						String product_name = jobj.getString("title");
						String product_picurl = jobj.getString("img_url");
						String product_price = jobj.getString("Price");
						String product_brandname = jobj.getString("bark");
						String product_collected = jobj.getString("prcoll");
						
						p.setProductBrandName(product_brandname);
						p.setProductId(product_id);
						p.setProductName(product_name);
						p.setProductPrice(product_price);
						p.setProductUrl(product_picurl);
						p.setProductCollected(product_collected);
						list_product.add(p);
					}
				}
				getDataSuccessListener.onGetDataSuccess(pageIndex, list_product);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPageIndex() {
		// The page number comes from the request's own "pageIndex" parameter, so it is null when
		// the map lacks that key.
		return map.get("pageIndex");
	}

}
