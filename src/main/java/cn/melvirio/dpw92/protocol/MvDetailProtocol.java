/*
 * Builds a Vkdetail for one video page from a JSON object with four sections: adInfo, xInfo,
 * aboutList and commentList. getVkdetail passes each section to its own private parser inside a
 * separate try block. A missing or malformed section is therefore only logged while the others are
 * still parsed, and the returned object is never null but may hold null or partly filled fields.
 * Comment times are turned into relative strings through MyUtils.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.bean.Ad;
import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.bean.Critical;
import cn.melvirio.dpw92.bean.Video;
import cn.melvirio.dpw92.bean.Vkdetail;
import cn.melvirio.dpw92.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvDetailProtocol {
	public Vkdetail getVkdetail(JSONObject data) {
		// 1.分析数据
		Vkdetail vkDetail = new Vkdetail();
		// 2.封装成对象
		try {
			// If "adInfo" itself is missing, getJSONObject throws before getAdInfo runs, and
			// vkDetail.adInfo keeps whatever value the constructor gave it.
			getAdInfo(vkDetail, data.getJSONObject("adInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			getVideoInfo(vkDetail, data.getJSONObject("xInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			getAboutListInfo(vkDetail, data.getJSONObject("aboutList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			getCommentListInfo(vkDetail, data.getJSONObject("commentList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return vkDetail;
	}

	/**
	 * {"data":[
	 * {"id":"...","uid":"...","title":"...","face":"...","username":"...",
	 * "addtime":"...","msg":"...","likes":"...","fromclient":"..."}],
	 * "listCount":..., "moreText":"..."}
	 * 
	 * @param vkDetail
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void getCommentListInfo(Vkdetail vkDetail, JSONObject jsonObject)
			throws JSONException {
		// The list is created before parsing, so an entry with a missing key stops the loop and
		// keeps only the comments read before it.
		vkDetail.commentList = new ArrayList<Critical>();
		JSONArray jsonArr = jsonObject.getJSONArray("data");
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			Critical critical=new Critical();
			critical.face=jsonObj.getString("face");
			critical.id=jsonObj.getString("id");
			critical.username=jsonObj.getString("username");
			critical.title=jsonObj.getString("title");
			
			// Quote markers become readable text: "[/quote]" turns into two line breaks and
			// "[quote]" into the word 回复, e.g. "[quote]x[/quote]y" becomes "回复x\n\ny".
			critical.msg=jsonObj.getString("msg").replace("[/quote]","\n\n").replace("[quote]","回复");
			// addtime and the current date are both converted with MyUtils.time2sm. Their
			// difference is divided by 1000, truncated to int and handed to MyUtils.getDateRe,
			// e.g. values 90000 apart give 90.
			String timeStr = jsonObj.getString("addtime");
			long time2sm = MyUtils.time2sm(timeStr);
			long currentDate = MyUtils.time2sm(MyUtils.getCurrentDate());
			int cha=(int) ((currentDate-time2sm)/1000);
			critical.addtime=MyUtils.getDateRe(cha);
			critical.likes=jsonObj.getString("likes");
			critical.fromclient=jsonObj.getString("fromclient");
			// moreText is read from the enclosing commentList object, not from the entry, so every
			// comment in the list gets the same value.
			critical.moreText=jsonObject.getString("moreText");
			vkDetail.commentList.add(critical);
		}
	}

	/**
	 * "aboutList": { "data": [ { "id": "...", "title": "...", "pic": "...",
	 * "artistname": "..." } ], "titleText": "..." }
	 * 
	 * @throws JSONException
	 */
	private void getAboutListInfo(Vkdetail vkDetail, JSONObject jsonObject)
			throws JSONException {
		vkDetail.aboutList = vkDetail.new AlbumList();
		vkDetail.aboutList.titleText = jsonObject.getString("titleText");
		JSONArray jsonArr = jsonObject.getJSONArray("data");
		vkDetail.aboutList.data = new ArrayList<Album>();

		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			Album album = new Album(); 
			album.id = jsonObj.getString("id");
			// The entry's artistname is stored in Album.wuzhetag, not in Album.artistname.
			album.wuzhetag = jsonObj.getString("artistname");
			album.title = jsonObj.getString("title");
			album.pic = jsonObj.getString("pic");
			vkDetail.aboutList.data.add(album);
		}
	}

	/**
	 * url 视频地址(无水印)，vid 视频ID(唱吧)，sid 歌曲ID(歌曲)，id 视频ID，
	 * title 视频标题，username 发布人名字，updatetime 更新时间，
	 * shareurl/sharetitle/sharetext/sharepic 分享链接/标题/文字/图片，
	 * views 播放次数，downs 下载次数，comments 评论次数，likes 喜欢(赞)次数，
	 * favorites 收藏次数，message 详情简介，
	 * favorited/liked 大于0表示已收藏/已喜欢(赞)
	 * 
	 * @param vkDetail
	 * @throws JSONException
	 */
	private void getVideoInfo(Vkdetail vkDetail, JSONObject jsonObject)
			throws JSONException {
		vkDetail.vkInfo = new Video();
		vkDetail.vkInfo.vhurl_down = jsonObject.getString("url_down");
		vkDetail.vkInfo.vhurl = jsonObject.getString("url");
		vkDetail.vkInfo.vsurl_down = jsonObject.getString("surl_down").replaceAll("\\/","/");
		vkDetail.vkInfo.vsurl = jsonObject.getString("surl").replaceAll("\\/", "/");
		vkDetail.vkInfo.vshurl_down = jsonObject.getString("hurl_down").replaceAll("\\/","/");
		vkDetail.vkInfo.vshurl = jsonObject.getString("hurl").replaceAll("\\/","/");
		vkDetail.vkInfo.id = jsonObject.getString("id");
		// vid is read with optString, so a missing vid becomes an empty string instead of
		// aborting. Every other key in this method is required.
		vkDetail.vkInfo.vid = jsonObject.optString("vid");
		vkDetail.vkInfo.sid = jsonObject.getString("sid");
		vkDetail.vkInfo.title = jsonObject.getString("title");
		vkDetail.vkInfo.username = jsonObject.getString("username");
		vkDetail.vkInfo.updatetime = jsonObject.getString("updatetime");
		vkDetail.vkInfo.shareurl = jsonObject.getString("shareurl");
		vkDetail.vkInfo.sharetitle = jsonObject.getString("sharetitle");
		vkDetail.vkInfo.sharetext = jsonObject.getString("sharetext");
		vkDetail.vkInfo.sharepic = jsonObject.getString("sharepic");
		vkDetail.vkInfo.views = jsonObject.getString("views");
		vkDetail.vkInfo.vdowns = jsonObject.getString("downs");
		vkDetail.vkInfo.comments = jsonObject.getString("comments");
		vkDetail.vkInfo.likes = jsonObject.getString("likes");
		vkDetail.vkInfo.favorites = jsonObject.getString("favorites");
		// 去掉简介中的 HTML 标签
		vkDetail.vkInfo.vinfo = jsonObject.getString("message").replaceAll(
				"<[^>]*>", "");
		// These two ints are read last, so a missing or non-numeric value fails only after all the
		// string fields are already set on vkInfo.
		vkDetail.vkInfo.liked = jsonObject.getInt("liked");
		vkDetail.vkInfo.favorited = jsonObject.getInt("favorited");
	}

	/**
	 * { "pic":"...", "url":"...", "title":"...", "id":"...", "mod":"..." }
	 * 
	 * @throws JSONException
	 */
	private void getAdInfo(Vkdetail vkDetail, JSONObject data)
			throws JSONException {
		vkDetail.adInfo = new Ad();
		vkDetail.adInfo.pic = data.getString("pic");
		vkDetail.adInfo.url = data.getString("url");
		vkDetail.adInfo.title = data.getString("title");
		// id and mod are optional and default to empty strings, while pic, url and title are
		// required.
		vkDetail.adInfo.id = data.optString("id");
		vkDetail.adInfo.mod = data.optString("mod");
	}

}
