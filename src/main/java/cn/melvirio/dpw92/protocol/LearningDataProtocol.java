/*
 * Maps one JSON object into a LearningDataBean with an ad list and the jigouList, daoshiList and
 * kechengList sections, each with its titleText. getLearningData runs the private helpers in the
 * order ad, jigou, daoshi, kecheng. A JSONException from any of them makes it return null, so
 * callers get either a fully parsed bean or null.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.bean.Ad;
import cn.melvirio.dpw92.bean.LearningDataBean;
import cn.melvirio.dpw92.bean.Teacher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningDataProtocol {
	public LearningDataBean getLearningData(JSONObject json) {
		// 1.分析数据
		LearningDataBean bean = new LearningDataBean();
		try {
			getAd(bean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			getJigou(bean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			getTeacher(bean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			getLession(bean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

	private void getLession(LearningDataBean bean, JSONObject json)
			throws JSONException {
		// The section object is looked up before the list is created, so a missing kechengList
		// leaves bean.kechengList unassigned. That is harmless here because getLearningData then
		// discards the bean.
		JSONObject kechengList = json.getJSONObject("kechengList");
		bean.kechengList = new ArrayList<Teacher>();
		// titleText is required in this parser, so a kechengList without it fails the whole parse.
		bean.titlekecheng = kechengList.getString("titleText");
		JSONArray jsonArray = kechengList.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// 封装对象
			Teacher teacher = new Teacher();
			teacher.id = jsonObject.getString("id");
			teacher.uid = jsonObject.getString("uid");
			teacher.title = jsonObject.getString("title");
			// city joins province and city with no separator. The type tag "kecheng" marks the
			// entry's section, in the same way as the "daoshi" and "jigou" tags below.
			teacher.city = jsonObject.getString("province")
					+ jsonObject.getString("city");
			teacher.pic = jsonObject.getString("pic_s");
			teacher.type = "kecheng";
			bean.kechengList.add(teacher);
		}

	}

	/**
	 * Builds the daoshiList entries the same way as the kecheng ones and tags them "daoshi";
	 * "yiname" is not read here.
	 */
	private void getTeacher(LearningDataBean bean, JSONObject json)
			throws JSONException {
		JSONObject daoshiList = json.getJSONObject("daoshiList");
		bean.daoshiList = new ArrayList<Teacher>();
		bean.titledaoshi = daoshiList.getString("titleText");
		JSONArray jsonArray = daoshiList.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Teacher teacher = new Teacher();
			teacher.id = jsonObject.getString("id");
			teacher.uid = jsonObject.getString("uid");
			teacher.title = jsonObject.getString("title");
			teacher.city = jsonObject.getString("province")
					+ jsonObject.getString("city");
			teacher.pic = jsonObject.getString("pic_s");
			teacher.type = "daoshi";
			bean.daoshiList.add(teacher);
		}

	}

	private void getJigou(LearningDataBean bean, JSONObject json)
			throws JSONException {
		JSONObject jigouList = json.getJSONObject("jigouList");
		bean.jigouList = new ArrayList<Teacher>();
		bean.titlejigou = jigouList.getString("titleText");
		JSONArray jsonArray = jigouList.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Teacher jigou = new Teacher();
			jigou.id = jsonObject.getString("id");
			jigou.uid = jsonObject.getString("uid");
			jigou.city = jsonObject.getString("province")
					+ jsonObject.getString("city");
			jigou.title = jsonObject.getString("title");
			jigou.pic = jsonObject.getString("pic_s");
			jigou.type = "jigou";
			bean.jigouList.add(jigou);

		}

	}

	private void getAd(LearningDataBean bean, JSONObject json)
			throws JSONException {
		// 轮播图
		bean.adList = new ArrayList<Ad>();
		// An empty adList array is valid and leaves an empty list. Each element must carry all six
		// keys: pic, url, title, mod, id and module.
		JSONArray adList = json.getJSONArray("adList");
		for (int i = 0; i < adList.length(); i++) {
			JSONObject adObj = adList.getJSONObject(i);
			// 封装对象
			Ad ad = new Ad();
			ad.pic = adObj.getString("pic");
			ad.url = adObj.getString("url");
			ad.title = adObj.getString("title");
			ad.mod = adObj.getString("mod");
			ad.id = adObj.getString("id");
			ad.module = adObj.getString("module");
			bean.adList.add(ad);

		}

	}
}
