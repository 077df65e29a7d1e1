/*
 * Converts JSON from server responses into bean lists for list screens and for the filter menus
 * above them. The item parsers take an already extracted JSONArray and map its elements in order,
 * some packing two elements into one bean. The category builders take the whole response string,
 * read its "data" member, and add fixed groups at set positions. Only the area builder, for type
 * "kecheng", appends a month group, built from the current time in GMT+8 through the two private
 * month helpers. Nothing is kept between calls, so each call returns a new list.
 */
package cn.melvirio.dpw92.protocol;

import android.text.format.Time;

import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.bean.Cate;
import cn.melvirio.dpw92.bean.Category;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.bean.Teacher;
import cn.melvirio.dpw92.bean.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllProProtocol {

	/**
	 * Builds one Album per element, in array order; an empty array gives an empty list. getString
	 * throws JSONException when a key is missing, so one bad element fails the whole call instead
	 * of being skipped.
	 */
	public List<Album> getAlbumData(JSONArray dataArr) throws JSONException {
		List<Album> albumList = new ArrayList<Album>();
		for (int i = 0; i < dataArr.length(); i++) {
			JSONObject dataJson = dataArr.getJSONObject(i);
			Album album = new Album();
			album.artistname = dataJson.getString("artistname");
			album.id = dataJson.getString("id");
			album.title = dataJson.getString("title");
			album.pic = dataJson.getString("pic");
			albumList.add(album);
		}
		return albumList;
	}

	/**
	 * Maps elements one to one like getAlbumData, filling only the first slot of each Video; the
	 * "2" fields stay unset.
	 */
	public List<Video> getVkData(JSONArray dataArr) throws JSONException {
		List<Video> vkList = new ArrayList<Video>();
		for (int i = 0; i < dataArr.length(); i++) {
			JSONObject dataJson = dataArr.getJSONObject(i);
			Video vk = new Video();
			vk.title = dataJson.getString("title");
			vk.wuzhetag = dataJson.getString("wuzhetag");
			vk.pic = dataJson.getString("pic");
			vk.id = dataJson.getString("id");
			vkList.add(vk);
		}
		return vkList;
	}

	/**
	 * Packs two consecutive elements into one Video, the second filling the "2" fields, so the
	 * list has half the elements rounded up. For example, 5 elements give 3 Videos: 0 with 1, 2
	 * with 3, and 4 alone with its second slot unset.
	 */
	public List<Video> getVkData2(JSONArray dataArr) throws JSONException {
		List<Video> vkList = new ArrayList<Video>();
		for (int i = 0; i < dataArr.length(); i += 2) {
			JSONObject dataJson = dataArr.getJSONObject(i);
			Video vk = new Video();
			vk.title = dataJson.getString("title");
			vk.wuzhetag = dataJson.getString("wuzhetag");
			vk.pic = dataJson.getString("pic");
			vk.id = dataJson.getString("id");
			// Without this check an odd-length array would make getJSONObject(i + 1) throw on its
			// last pair.
			if (i + 1 < dataArr.length()) {
				JSONObject dataJson2 = dataArr.getJSONObject(i + 1);
				vk.title2 = dataJson2.getString("title");
				vk.wuzhetag2 = dataJson2.getString("wuzhetag");
				vk.pic2 = dataJson2.getString("pic");
				vk.id2 = dataJson2.getString("id");
			}
			vkList.add(vk);
		}
		return vkList;
	}

	/**
	 * One Music per element; as in the other parsers, a missing key aborts the whole call with
	 * JSONException.
	 */
	public List<Music> getMusicData(JSONArray dataArr) throws JSONException {
		List<Music> musicList = new ArrayList<Music>();
		for (int i = 0; i < dataArr.length(); i++) {
			JSONObject dataJson = dataArr.getJSONObject(i);
			Music music = new Music();
			music.title = dataJson.getString("title");
			music.id = dataJson.getString("id");
			music.mid = dataJson.getString("mid");
			music.vid = dataJson.getString("vid");
			musicList.add(music);
		}
		return musicList;
	}

	/**
	 * Pairs elements the same way as getVkData2. Each city joins province and city with no
	 * separator. The second slot reads its picture from "pic_s", while the first slot reads "pic".
	 */
	public List<Teacher> getTeacherData(JSONArray dataArr) throws JSONException {
		List<Teacher> teacherList = new ArrayList<Teacher>();
		for (int i = 0; i < dataArr.length(); i += 2) {
			JSONObject dataJson = dataArr.getJSONObject(i);
			Teacher teacher = new Teacher();
			teacher.title = dataJson.getString("title");
			teacher.id = dataJson.getString("id");
			teacher.pic = dataJson.getString("pic");
			teacher.city = dataJson.getString("province")
					+ dataJson.getString("city");
			// With an odd length the last Teacher has only its first slot.
			if (i + 1 == dataArr.length()) {
				teacherList.add(teacher);
				break;
			}
			JSONObject dataJson2 = dataArr.getJSONObject(i + 1);
			teacher.title2 = dataJson2.getString("title");
			teacher.id2 = dataJson2.getString("id");
			teacher.pic2 = dataJson2.getString("pic_s");
			teacher.city2 = dataJson2.getString("province")
					+ dataJson2.getString("city");
			teacherList.add(teacher);
		}
		return teacherList;
	}

	/**
	 * One Teacher per element, for the search grid. Only daoshi items carry yiname.
	 */
	public List<Teacher> getTeacherData2(JSONArray dataArr) throws JSONException {
		List<Teacher> teacherList = new ArrayList<Teacher>();
		for (int i = 0; i < dataArr.length(); i++) {
			JSONObject dataJson = dataArr.getJSONObject(i);
			Teacher teacher = new Teacher();
			teacher.title = dataJson.getString("title");
			teacher.id = dataJson.getString("id");
			teacher.pic = dataJson.getString("pic");
			// optString does not throw when yiname is missing, unlike the getString keys above.
			teacher.yiname = dataJson.optString("yiname");
			teacherList.add(teacher);
		}
		return teacherList;
	}

	/**
	 * Each element of the top-level "data" array becomes a group named by its "title", and its
	 * nested "data" array of sid and title pairs becomes that group's entries.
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
		// Inserting at index 0 and then at index 1 places the two fixed groups ahead of every
		// server group, which move to positions 2 onward. Swapping the two inserts would swap the
		// fixed groups.
		categoryList.add(0, category1);
		Category category11 = new Category();
		category11.title = "筛选";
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

	/**
	 * Unlike getCateList, this flattens the entries of all server groups into one group and takes
	 * each sid from the "id" key.
	 */
	public List<Category> getMkCateList(String cateJson, String type)
			throws JSONException {
		JSONArray dataArr1 = new JSONObject(cateJson).getJSONArray("data");
		List<Category> categoryList = new ArrayList<Category>();
		Category category = new Category();
		category.title = "标签";
		category.cateList = new ArrayList<Cate>();
		for (int i = 0; i < dataArr1.length(); i++) {
			JSONObject groupJson = dataArr1.getJSONObject(i);
			JSONArray cateArr = groupJson.getJSONArray("data");
			for (int j = 0; j < cateArr.length(); j++) {
				JSONObject cateObj = cateArr.getJSONObject(j);
				Cate cate = new Cate();
				cate.sid = cateObj.getString("id");
				cate.title = cateObj.getString("title");
				category.cateList.add(cate);
			}
		}
		categoryList.add(category);
		Category category1 = new Category();
		category1.title = "排序";
		category1.cateList = new ArrayList<Cate>();
		Cate cate1 = new Cate();
		cate1.sid = "0";
		cate1.title = "最新";
		category1.cateList.add(cate1);
		Cate cate2 = new Cate();
		cate2.sid = "1";
		cate2.title = "最热";
		category1.cateList.add(cate2);
		Cate cate3 = new Cate();
		cate3.sid = "2";
		cate3.title = "星级";
		category1.cateList.add(cate3);
		categoryList.add(0, category1);
		// A null type, or any type other than "album", gets this extra group. The final order is
		// the sort group, this group, then the tag group; "album" gives only the sort group and
		// then the tags.
		if (!"album".equals(type)) {
			Category category11 = new Category();
			category11.title = "其他";
			category11.cateList = new ArrayList<Cate>();
			Cate cate11 = new Cate();
			cate11.sid = "1";
			cate11.title = "有舞码";
			category11.cateList.add(cate11);
			// The shared entry and the type-specific entry both carry sid "1", so they differ only
			// by title.
			if ("music".equals(type)) {
				Cate cate21 = new Cate();
				cate21.sid = "1";
				cate21.title = "有MV";
				category11.cateList.add(cate21);
			} else if ("mv".equals(type)) {
				Cate cate21 = new Cate();
				cate21.sid = "1";
				cate21.title = "有单曲";
				category11.cateList.add(cate21);
			}
			categoryList.add(1, category11);
		}
		return categoryList;
	}

	/**
	 * Here "data" is a single object, not an array. Its own "title" names the one group, and its
	 * inner "data" array supplies the entries. The fixed sort group is then put in front.
	 */
	public List<Category> getTeachingCateList(String cateJson)
			throws JSONException {
		JSONObject dataJson = new JSONObject(cateJson).getJSONObject("data");
		List<Category> categoryList = new ArrayList<Category>();
		JSONArray cateArr = dataJson.getJSONArray("data");
		Category category = new Category();
		category.title = dataJson.getString("title");
		category.cateList = new ArrayList<Cate>();
		for (int j = 0; j < cateArr.length(); j++) {
			JSONObject cateObj = cateArr.getJSONObject(j);
			Cate cate = new Cate();
			cate.sid = cateObj.getString("sid");
			cate.title = cateObj.getString("title");
			category.cateList.add(cate);
		}
		categoryList.add(category);
		Category category1 = new Category();
		category1.title = "排序";
		category1.cateList = new ArrayList<Cate>();
		Cate cate1 = new Cate();
		cate1.sid = "0";
		cate1.title = "最新";
		category1.cateList.add(cate1);
		Cate cate2 = new Cate();
		cate2.sid = "1";
		cate2.title = "最热";
		category1.cateList.add(cate2);
		Cate cate3 = new Cate();
		cate3.sid = "2";
		cate3.title = "星级";
		category1.cateList.add(cate3);
		categoryList.add(0, category1);
		return categoryList;
	}

	/**
	 * Each element of "data" gives one entry from its "id" and "name". A month group is appended
	 * after the area group only for type "kecheng".
	 */
	public List<Category> getAreaCateList(String cateJson, String type)
			throws JSONException {
		JSONArray dataArr1 = new JSONObject(cateJson).getJSONArray("data");
		List<Category> categoryList = new ArrayList<Category>();
		Category category = new Category();
		category.title = "地区";
		category.cateList = new ArrayList<Cate>();
		for (int i = 0; i < dataArr1.length(); i++) {
			JSONObject areaJson = dataArr1.getJSONObject(i);
			Cate cate = new Cate();
			cate.sid = areaJson.getString("id");
			cate.title = areaJson.getString("name");
			category.cateList.add(cate);
		}
		categoryList.add(category);
		if ("kecheng".equals(type)) {
			Category category1 = new Category();
			category1.title = "时间";
			category1.cateList = new ArrayList<Cate>();
			// Time.month is zero-based, 0 to 11, and every index test below relies on that.
			Time time = new Time("GMT+8");
			time.setToNow();
			int year = time.year;
			int month = time.month;
			System.out.println("这是月份:" + month);
			int j = 12;
			// The loop runs 13 times, with now going from month to month + 12, so now equals 12
			// exactly once. The group therefore holds twelve month entries and one year heading.
			// For example, month 9 sends 9, 10 and 11 to getStringMonth, 12 becomes the heading,
			// and 13 to 21 give the next year's first nine months.
			for (int i = 0; i < j + 1; i++) {
				int now = month + i;
				int nowMonth = now;
				if (now > 11) {
					// 超过当年月份索引值,应该减去11或者12,月份从一月开始
					nowMonth = now - 11;
				} else {
					nowMonth = now;
				}
				Cate cate = null;
				// 传递年份和减去11或12的月份的值,这样总能匹配对应月份的字符串值
				if (now > 11) {
					// For now 12, nowMonth is 1, which getNextMonthString turns into the next
					// year's heading with sid ending "-00". For now 13, nowMonth is 2, which gives
					// the next year's first month.
					cate = getNextMonthString(year + 1, nowMonth);
				} else {	
					cate = getStringMonth(year, nowMonth);
				}
				category1.cateList.add(cate);
			}
			categoryList.add(category1);
		}
		return categoryList;
	}

	/**
	 * The sid is the year joined by "-" to the zero-based month, padded to two digits. For
	 * example, month 3 gives year + "-03" with the fourth month's title, and month 11 gives year +
	 * "-11".
	 */
	private Cate getStringMonth(int year, int month) {
		Cate cate = new Cate();
		cate.sid = year + "-"
				+ ((month + "").length() < 2 ? "0" + month : "" + month);
		// Titles are indexed 0 to 11; any other value gets the failure title.
		switch (month) {
		case 0:
			cate.title = "一月";
			break;
		case 1:
			cate.title = "二月";
			break;
		case 2:
			cate.title = "三月";
			break;
		case 3:
			cate.title = "四月";
			break;
		case 4:
			cate.title = "五月";
			break;
		case 5:
			cate.title = "六月";
			break;
		case 6:
			cate.title = "七月";
			break;
		case 7:
			cate.title = "八月";
			break;
		case 8:
			cate.title = "九月";
			break;
		case 9:
			cate.title = "十月";
			break;
		case 10:
			cate.title = "十一月";
			break;
		case 11:
			cate.title = "十二月";
			break;
		default:
			cate.title = "月份解析失败";
			break;
		}
		return cate;
	}

	/**
	 * Builds the entry for a month of the following year; month is the
	 * month index reduced by 11, so it runs one ahead of the real index.
	 */
	private Cate getNextMonthString(int year, int month) {
		Cate cate = new Cate();
		// getAreaCateList calls this only with 1 to 12 (now 12 to 23 minus 11), so case 0 and the
		// default are never reached from there. Case 1 is the year heading. Cases 2 to 12 give the
		// first through eleventh months with sid year + "-" + (month - 1) padded; for example, 5
		// gives "-04".
		switch (month) {
		case 0:
			cate.sid = (year - 1) + "-12";
			cate.title = "十二月";
			break;
		case 1:

			cate.sid = year + ("-00");
			cate.title = year + "年";
			break;
		case 2:
			cate.sid = year + ("-01");
			cate.title = "一月";
			break;
		case 3:
			cate.sid = year + ("-02");
			cate.title = "二月";
			break;
		case 4:
			cate.sid = year + ("-03");
			cate.title = "三月";
			break;
		case 5:
			cate.sid = year + ("-04");
			cate.title = "四月";
			break;
		case 6:
			cate.sid = year + ("-05");
			cate.title = "五月";
			break;
		case 7:
			cate.sid = year + ("-06");
			cate.title = "六月";
			break;
		case 8:
			cate.sid = year + ("-07");
			cate.title = "七月";
			break;
		case 9:
			cate.sid = year + ("-08");
			cate.title = "八月";
			break;
		case 10:
			cate.sid = year + ("-09");
			cate.title = "九月";
			break;
		case 11:
			cate.sid = year + ("-10");
			cate.title = "十月";
			break;
		case 12:
			cate.sid = year + ("-11");
			cate.title = "十一月";
			break;
		default:
			cate.sid = "";
			cate.title = "月份错误";
			break;
		}
		return cate;
	}
}
