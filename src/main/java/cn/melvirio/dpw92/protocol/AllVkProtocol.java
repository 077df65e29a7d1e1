/*
 * Turns a category response string into filter groups for a list screen: the server groups from
 * its "data" array, preceded by two fixed groups. No state is kept, so each call parses afresh and
 * returns a new list.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.bean.Cate;
import cn.melvirio.dpw92.bean.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllVkProtocol {

	/**
	 * Each group's nested "data" array gives entries from "sid" and "title". A missing key throws
	 * JSONException, and no partial list is returned.
	 */
	public List<Category> getCateList(String cateJson) throws JSONException {
		JSONArray dataArr1 = new JSONObject(cateJson).getJSONArray("data");
		List<Category> categoryList = new ArrayList<Category>();
		for (int i = 0; i < dataArr1.length(); i++) {
			JSONObject groupJson = dataArr1.getJSONObject(i);
			Category category = new Category();
			category.title = groupJson.getString("title");
			category.cateList = new ArrayList<Cate>();
			JSONArray cateArr = groupJson.getJSONArray("data");
			for (int j = 0; j < cateArr.length(); j++) {
				JSONObject cateObj = cateArr.getJSONObject(j);
				Cate cate = new Cate();
				cate.sid = cateObj.getString("sid");
				cate.title = cateObj.getString("title");
				category.cateList.add(cate);
			}
			categoryList.add(category);
		}
		Category category1 = new Category();
		category1.title = "排序";
		category1.cateList = new ArrayList<Cate>();
		Cate cate1 = new Cate();
		cate1.sid = "1";
		cate1.title = "最新";
		category1.cateList.add(cate1);
		Cate cate2 = new Cate();
		cate2.sid = "2";
		cate2.title = "播放";
		category1.cateList.add(cate2);
		Cate cate3 = new Cate();
		cate3.sid = "3";
		cate3.title = "评论";
		category1.cateList.add(cate3);
		Cate cate4 = new Cate();
		cate4.sid = "4";
		cate4.title = "下载";
		category1.cateList.add(cate4);
		// Inserting at index 0 and then at index 1 leaves the fixed four-entry group first, the
		// two-entry group (sid "1" and "0") second, and the server groups from index 2 onward.
		categoryList.add(0, category1);
		Category category11 = new Category();
		category11.title = "是否原创";
		category11.cateList = new ArrayList<Cate>();
		Cate cate11 = new Cate();
		cate11.sid = "1";
		cate11.title = "原创";
		category11.cateList.add(cate11);
		Cate cate21 = new Cate();
		cate21.sid = "0";
		cate21.title = "非原创";
		category11.cateList.add(cate21);
		categoryList.add(1, category11);
		return categoryList;
	}
}
