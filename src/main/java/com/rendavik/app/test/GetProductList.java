/*
 * Turns a product-list reply into Product objects and hands them to the success listener, tagged
 * with the page index. A reply counts only when element 0's state is "yes"; the rows come from
 * element 1's "T1" array.
 */
package com.rendavik.app.test;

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

	List<Product> list_product;

	public GetProductList(Context context, String url, Map<String, String> map) {
		super(context, url, map);
	}

	@Override
	public void pullJson(String json) {
		try {
			JSONArray jArray = new JSONArray(json);
			String state = jArray.getJSONObject(0).getString("state");
			if ("yes".equals(state)) {
				JSONArray jarray1 = jArray.getJSONObject(1).getJSONArray("T1");
				if (jarray1.length() > 0) {
					list_product = new ArrayList<Product>();
					for (int i = 0; i < jarray1.length(); i++) {
						Product p = new Product();
						JSONObject jobj = jarray1.getJSONObject(i);
						// Row keys here are mostly lowercase (id, title, img_url), while Price is
						// capitalised; getString throws on any absent key, and the whole page is
						// then dropped in the catch below.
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
		// Returns the "pageIndex" string from the request map, such as "2" when the caller asked
		// for pageindex 2.
		return map.get("pageIndex");
	}

}
