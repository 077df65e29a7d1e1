/*
 * Builds a Vkdetail from a micro-lesson detail response by handing five sections, adInfo,
 * videoInfo, albumList, aboutList and commentList, to separate helpers. Each helper call sits in
 * its own try block, so a JSONException abandons only that section, and a partly filled, non-null
 * Vkdetail is still returned. The helpers mostly use getString, so any required key that is absent
 * ends its section at that point and keeps whatever was already assigned.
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

public class VkDetailProtocol {
	/**
	 * 类 描  述：微课详情
	 */
	public Vkdetail getVkdetail(JSONObject json) {
		Vkdetail info = new Vkdetail();
		try {
			getAdInfo(info, json.getJSONObject("adInfo"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			getVideoInfo(info, json.getJSONObject("videoInfo"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			getAlbumListInfo(info,json.getJSONObject("albumList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			getAboutListInfo(info,json.getJSONObject("aboutList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			getCommentListInfo(info,json.getJSONObject("commentList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	private void getCommentListInfo(Vkdetail info, JSONObject obj) throws JSONException {
		// The list exists before the data array is read, so a missing array leaves it empty rather
		// than unassigned.
		info.commentList = new ArrayList<Critical>();
		JSONArray jsonArr = obj.getJSONArray("data");
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			Critical critical = new Critical();
			critical.face = jsonObj.getString("face");
			critical.id = jsonObj.getString("id");
			critical.username = jsonObj.getString("username");
			critical.title = jsonObj.getString("title");
			critical.msg = jsonObj.getString("msg").replace("[/quote]", "\n\n").replace("[quote]", "回复");
			
			String addtime = jsonObj.getString("addtime");
			// addtime is replaced by relative text: both the posting time and the current date go
			// through MyUtils.time2sm, their difference is divided by 1000 and cast to int, and
			// MyUtils.getDateRe formats that count.
			long date = MyUtils.time2sm(addtime);
			long now = MyUtils.time2sm(MyUtils.getCurrentDate());
			int sm = (int)((now - date)/1000);
			critical.addtime = MyUtils.getDateRe(sm);
			
			critical.likes = jsonObj.getString("likes");
			critical.fromclient = jsonObj.getString("fromclient");
			// moreText is read from the commentList object, so all comments share it.
			critical.moreText = obj.getString("moreText");
			info.commentList.add(critical);
		}
	}

	private void getAboutListInfo(Vkdetail info, JSONObject obj) throws JSONException {
		// AlbumList is an inner class of Vkdetail, so it is created through the info instance;
		// aboutList and albumList are filled by the same steps from different keys.
		info.aboutList = info.new AlbumList();
		info.aboutList.titleText = obj.getString("titleText");
		JSONArray jsonArr = obj.getJSONArray("data");
		info.aboutList.data = new ArrayList<Album>();
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			Album album = new Album();
			album.id = jsonObj.getString("id");
			album.wuzhetag = jsonObj.getString("wuzhetag");
			album.title = jsonObj.getString("title");
			album.pic = jsonObj.getString("pic");
			info.aboutList.data.add(album);
		}
	}

	private void getAlbumListInfo(Vkdetail info, JSONObject obj) throws JSONException {
		info.albumList = info.new AlbumList();
		// titleText is read before the list is created, so a missing title leaves data unassigned.
		info.albumList .titleText = obj.getString("titleText");
		JSONArray jsonArr = obj.getJSONArray("data");
		info.albumList.data = new ArrayList<Album>();
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			Album album = new Album();
			album.id = jsonObj.getString("id");
			album.wuzhetag = jsonObj.getString("wuzhetag");
			album.title = jsonObj.getString("title");
			album.pic = jsonObj.getString("pic");
			info.albumList.data.add(album);
		}
	}

	private void getVideoInfo(Vkdetail info, JSONObject obj) throws JSONException {
		info.vkInfo = new Video();
		// The three *_down fields here use optString and may be empty; vhurl, vsurl, vshurl and
		// murl_down use getString and abort the section when missing.
		info.vkInfo.vhurl_down = obj.optString("vhurl_down").replaceAll("\\/", "/");
		info.vkInfo.vhurl = obj.getString("vhurl").replaceAll("\\/", "/");
		info.vkInfo.vsurl_down = obj.optString("vsurl_down").replaceAll("\\/", "/");
		info.vkInfo.vsurl = obj.getString("vsurl").replaceAll("\\/", "/");
		info.vkInfo.vshurl_down = obj.optString("vshurl_down").replaceAll("\\/", "/");
		info.vkInfo.vshurl = obj.getString("vshurl").replaceAll("\\/", "/");
		info.vkInfo.id = obj.getString("id");
		info.vkInfo.pic = obj.getString("pic");
		info.vkInfo.title = obj.getString("title");
		info.vkInfo.username = obj.getString("username");
		info.vkInfo.updatetime = obj.getString("updatetime");
		info.vkInfo.murl_down = obj.getString("murl_down").replaceAll("\\/", "/");
		
		info.vkInfo.views = obj.getString("views");
		info.vkInfo.vdowns = obj.getString("vdowns");
		info.vkInfo.comments = obj.getString("comments");
		info.vkInfo.wuzhetag = obj.getString("wuzhetag");
		info.vkInfo.shareurl = obj.getString("shareurl");
		info.vkInfo.sharetitle = obj.getString("sharetitle");
		info.vkInfo.sharetext = obj.getString("sharetext");
		info.vkInfo.sharepic = obj.getString("sharepic");
		info.vkInfo.vinfo = obj.getString("vinfo");
		// liked and favorited are read as ints, so a value that cannot be converted throws and
		// leaves the fields after it unset.
		info.vkInfo.liked = obj.getInt("liked");
		info.vkInfo.favorited = obj.getInt("favorited");
		info.vkInfo.shareurl = obj.getString("shareurl");
		info.vkInfo.favorites = obj.optString("favorites");
		info.vkInfo.likes = obj.optString("likes");
	}

	private void getAdInfo(Vkdetail info, JSONObject obj) throws JSONException {
		info.adInfo = new Ad();
		// Every ad key is read with getString, so the Ad object exists but stays partly empty if
		// any key is missing.
		info.adInfo.pic = obj.getString("pic").replaceAll("\\/", "/");
		info.adInfo.url = obj.getString("url").replaceAll("\\/", "/");
		info.adInfo.title = obj.getString("title");
		info.adInfo.id = obj.getString("id");
		info.adInfo.mod = obj.getString("mod");
	}

}
