/*
 * Parses the reply to a notes request into MyNote objects and reports them to the success
 * listener, using the page index as the tag. Unlike the state checks in the sibling parsers, it
 * reads a "BoolSuccess" flag and shows a failure toast when that flag says no.
 */
package com.rendavik.app.test;

import android.content.Context;

import com.rendavik.app.tools.Tools;
import com.rendavik.app.volley.VolleyPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoteList extends VolleyPost {

	private List<MyNote> list_note;

	public GetNoteList(Context context, String url, Map<String, String> map) {
		super(context, url, map);
	}

	@Override
	public void pullJson(String json) {
		try {
			if (json != null) {
				JSONArray jarray = new JSONArray(json);
				// Only the exact value "no", after trimming, counts as failure; any other value
				// goes on to parse T1.
				if ("no".equals(jarray.getJSONObject(0)
						.getString("BoolSuccess").trim())) {
					Tools.showToast(context, "获取信息失败！");
				} else {
					JSONArray jarray_t1 = jarray.getJSONObject(1)
							.getJSONArray("T1");
					if (jarray_t1.length() > 0) {
						list_note = new ArrayList<MyNote>();
						for (int i = 0; i < jarray_t1.length(); i++) {
							MyNote mn = new MyNote();
							JSONObject jobj = jarray_t1.getJSONObject(i);
							String content = jobj.getString("bookRecord");
							String title = jobj.getString("bookTitle");
							String bookSelected = jobj
									.getString("bookSelected");
							String bookName = jobj.getString("bookName");
							String id = jobj.getString("Id");
							mn.setNote_bookName(bookName);
							mn.setNote_id(id);
							mn.setNote_remark(content);
							mn.setNote_selected(bookSelected);
							mn.setNote_Title(title);

							list_note.add(mn);
						}
					}
					// The tag is the inherited pageIndex rather than a fixed name; with an empty
					// T1, the list passed is null on a new instance.
					getDataSuccessListener.onGetDataSuccess(pageIndex,
							list_note);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPageIndex() {
		// Reads back the "pageIndex" entry the caller put in the request map, or null if it put
		// none.
		return map.get("pageIndex");
	}

}
