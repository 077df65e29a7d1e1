/*
 * Parses a note-list reply into MyNote objects and reports them to the inherited success listener,
 * keyed by the inherited pageIndex. The first object's "BoolSuccess" decides between a failure
 * toast and reading the second object's "T1" array, whose bookRecord, bookTitle, bookSelected,
 * bookName and Id fill each note.
 */
package com.rendavik.app.test.internet;

import android.content.Context;

import com.rendavik.app.test.domain.MyNote;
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
				String boolSuccess = jarray.getJSONObject(0).getString("BoolSuccess");
				// Only the exact value "no", after trimming spaces, counts as failure; any other
				// value, such as "yes", goes on to parse T1.
				if ("no".equals(boolSuccess.trim())) {
					Tools.showToast(context, "获取信息失败！");
				} else {
					JSONArray jarray_t1 = jarray.getJSONObject(1).getJSONArray("T1");
					if (jarray_t1.length() > 0) {
						list_note = new ArrayList<MyNote>();
						for (int i = 0; i < jarray_t1.length(); i++) {
							MyNote mn = new MyNote();
							JSONObject jobj = jarray_t1.getJSONObject(i);
							String content = jobj.getString("bookRecord");
							String title = jobj.getString("bookTitle");
							String bookSelected = jobj.getString("bookSelected");
							String bookName = jobj.getString("bookName");
							String id = jobj.getString("Id");
							
							mn.setNote_bookName(bookName);
							mn.setNote_id(id);
							// bookRecord is stored as the note's remark, while bookSelected
							// becomes the selected text that the list adapter shows.
							mn.setNote_remark(content);
							mn.setNote_selected(bookSelected);
							mn.setNote_Title(title);
							list_note.add(mn);
						}
					}
					getDataSuccessListener.onGetDataSuccess(pageIndex, list_note);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPageIndex() {
		return map.get("pageIndex");
	}
}
