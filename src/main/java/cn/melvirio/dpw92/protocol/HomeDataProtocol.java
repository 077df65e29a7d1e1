/*
 * Maps one JSON object into a HomeDataBean: three ad arrays, the videoList, kechengList,
 * daoshiList, jigouList, mvList and musicList sections, and several section titles. getHomeData is
 * the only public method and calls the private helpers in a fixed order. Each helper first assigns
 * a fresh ArrayList to its bean field, then appends one bean per element of the section's "data"
 * array. A JSONException from the ad, video, MV or music helper makes the whole result null, while
 * getTeacher handles each of its sections on its own.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.bean.Ad;
import cn.melvirio.dpw92.bean.HomeDataBean;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.bean.Mv;
import cn.melvirio.dpw92.bean.Teacher;
import cn.melvirio.dpw92.bean.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataProtocol {
	/**
	 * The calls run in the order getAd, getVideo, getTeacher, getMv, getMusic, all writing into
	 * the same bean. Every throwing step ends in null, so a caller gets either null or a bean
	 * whose ad, video, MV and music lists are fully parsed. An empty "data" array is not a failure
	 * and just leaves an empty list.
	 */
	public HomeDataBean getHomeData(JSONObject json) {
		// 1.分析数据
		HomeDataBean bean = new HomeDataBean();
		try {
			getAd(bean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			getVideo(bean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// There is no try block here because getTeacher never lets a JSONException out, so the
		// kecheng, daoshi and jigou lists may be empty or partly filled while the bean is still
		// returned.
		getTeacher(bean, json);
		try {
			getMv(bean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		try {
			getMusic(bean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;

	}

	/**
	 * Reads musicList.titleText into titleSong and copies eight string fields of each data entry
	 * into a Music; a missing key in any entry throws and the caller then returns null.
	 */
	private void getMusic(HomeDataBean bean, JSONObject json)
			throws JSONException {
		bean.music = new ArrayList<Music>();
		JSONObject musicList = json.getJSONObject("musicList");
		bean.titleSong = musicList.getString("titleText");

		JSONArray jsonArray = musicList.getJSONArray("data");

		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject jsonObject = jsonArray.getJSONObject(i);

			// 封装对象
			Music music = new Music();
			music.id = jsonObject.getString("id");
			music.uid = jsonObject.getString("uid");
			music.mid = jsonObject.getString("mid");
			music.vid = jsonObject.getString("vid");
			music.url = jsonObject.getString("url");
			music.title = jsonObject.getString("title");
			music.artistname = jsonObject.getString("artistname");
			music.size = jsonObject.getString("size");

			bean.music.add(music);
		}

	}

	private void getMv(HomeDataBean bean, JSONObject json)
			throws JSONException {
		bean.mv = new ArrayList<Mv>();
		JSONObject mvList = json.getJSONObject("mvList");
		// The mvList heading is stored in the field titleMusci, while the musicList heading goes
		// to titleSong.
		bean.titleMusci = mvList.getString("titleText");

		JSONArray jsonArray = mvList.getJSONArray("data");

		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject jsonObject = jsonArray.getJSONObject(i);

			// 封装对象
			Mv mv = new Mv();
			mv.id = jsonObject.getString("id");
			mv.uid = jsonObject.getString("uid");
			mv.title = jsonObject.getString("title");
			mv.pic = jsonObject.getString("pic_s");
			mv.artistname = jsonObject.getString("artistname");
			bean.mv.add(mv);
		}

	}

	/**
	 * Uses three independent try blocks, one per section, each of which swallows its
	 * JSONException. The list is assigned before the section is looked up, so after a failure the
	 * field holds an empty or partly filled list rather than null. Only daoshiList supplies a
	 * title (titleTeach), and only daoshi entries read "yiname".
	 */
	private void getTeacher(HomeDataBean bean, JSONObject json) {
		try {
			bean.kecheng = new ArrayList<Teacher>();
			JSONObject kechengList = json.getJSONObject("kechengList");
			JSONArray jsonArray = kechengList.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// 封装对象
				Teacher teacher = new Teacher();
				teacher.id = jsonObject.getString("id");
				teacher.uid = jsonObject.getString("uid");
				teacher.title = jsonObject.getString("title");
				teacher.pic = jsonObject.getString("pic_s");
				// The province string is followed directly by the city string with no separator,
				// e.g. province "A" and city "B" give "AB".
				teacher.city = jsonObject.getString("province")
						+ jsonObject.getString("city");
				// All three sections share the Teacher bean, and type records which section an
				// entry came from: "kecheng", "daoshi" or "jigou".
				teacher.type = "kecheng";
				bean.kecheng.add(teacher);
			}
		} catch (JSONException e) {

		}

		try {
			bean.teacher = new ArrayList<Teacher>();
			JSONObject daoshiList = json.getJSONObject("daoshiList");
			bean.titleTeach = daoshiList.getString("titleText");
			JSONArray jsonArray = daoshiList.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// 封装对象
				Teacher teacher = new Teacher();
				teacher.id = jsonObject.getString("id");
				teacher.uid = jsonObject.getString("uid");
				teacher.title = jsonObject.getString("title");
				teacher.pic = jsonObject.getString("pic_s");
				teacher.yiname = jsonObject.getString("yiname");
				teacher.city = jsonObject.getString("province")
						+ jsonObject.getString("city");
				teacher.type = "daoshi";
				bean.teacher.add(teacher);
			}
		} catch (JSONException e) {

		}

		try {
			bean.jigou = new ArrayList<Teacher>();
			JSONObject jigouList = json.getJSONObject("jigouList");
			JSONArray jsonArray = jigouList.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// 封装对象
				Teacher teacher = new Teacher();
				teacher.id = jsonObject.getString("id");
				teacher.uid = jsonObject.getString("uid");
				teacher.title = jsonObject.getString("title");
				teacher.pic = jsonObject.getString("pic_s");
				teacher.city = jsonObject.getString("province")
						+ jsonObject.getString("city");
				teacher.type = "jigou";
				bean.jigou.add(teacher);
			}
		} catch (JSONException e) {
		}

	}

	private void getVideo(HomeDataBean bean, JSONObject json)
			throws JSONException {
		// videoList.titleText becomes titleVideo, and each data entry must supply id, uid, title,
		// wuzhetag and pic, or the parse aborts.
		bean.video = new ArrayList<Video>();
		JSONObject videoJsonObject = json.getJSONObject("videoList");
		bean.titleVideo = videoJsonObject.getString("titleText");
		JSONArray jsonArray = videoJsonObject.getJSONArray("data");

		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject jsonObject = jsonArray.getJSONObject(i);

			// 封装对象
			Video videodata = new Video();
			videodata.id = jsonObject.getString("id");
			videodata.uid = jsonObject.getString("uid");
			videodata.title = jsonObject.getString("title");
			videodata.wuzhetag = jsonObject.getString("wuzhetag");
			videodata.pic = jsonObject.getString("pic");
			bean.video.add(videodata);
		}

	}

	private void getAd(HomeDataBean bean, JSONObject json)
			throws JSONException {
		// 轮播图
		bean.adList1 = new ArrayList<Ad>();
		bean.adList2 = new ArrayList<Ad>();
		bean.adList3 = new ArrayList<Ad>();
		// All three arrays are fetched before any loop runs, so a missing adList2 or adList3
		// throws before a single ad is added. The three loops then build the same six-field Ad
		// objects and differ only in the list they fill.
		JSONArray adList1 = json.getJSONArray("adList1");
		JSONArray adList2 = json.getJSONArray("adList2");
		JSONArray adList3 = json.getJSONArray("adList3");
		for (int i = 0; i < adList1.length(); i++) {
			JSONObject adObj = adList1.getJSONObject(i);
			// 封装对象
			Ad ad = new Ad();
			ad.pic = adObj.getString("pic");
			ad.url = adObj.getString("url");
			ad.title = adObj.getString("title");
			ad.mod = adObj.getString("mod");
			ad.module = adObj.getString("module");
			ad.id = adObj.getString("id");
			bean.adList1.add(ad);

		}
		for (int i = 0; i < adList2.length(); i++) {
			JSONObject adObj = adList2.getJSONObject(i);
			// 封装对象
			Ad ad = new Ad();
			ad.pic = adObj.getString("pic");
			ad.url = adObj.getString("url");
			ad.title = adObj.getString("title");
			ad.mod = adObj.getString("mod");
			ad.module = adObj.getString("module");
			ad.id = adObj.getString("id");
			bean.adList2.add(ad);

		}
		for (int i = 0; i < adList3.length(); i++) {
			JSONObject adObj = adList3.getJSONObject(i);
			// 封装对象
			Ad ad = new Ad();
			ad.pic = adObj.getString("pic");
			ad.url = adObj.getString("url");
			ad.title = adObj.getString("title");
			ad.mod = adObj.getString("mod");
			ad.module = adObj.getString("module");
			ad.id = adObj.getString("id");
			bean.adList3.add(ad);

		}

	}
}
