/*
 * Parses a detail response into a Vkdetail from three independent parts: video info from "xInfo",
 * music from "musicList" and comments from "commentList". Each part's JSONException is only
 * logged, so the returned object may be partial. A list stops at the first bad entry and keeps the
 * entries before it. A part whose key is missing is left as Vkdetail initialises it. Comment text
 * has its quote markup rewritten, and each comment's add time becomes a relative string.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.bean.Critical;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.bean.Video;
import cn.melvirio.dpw92.bean.Vkdetail;
import cn.melvirio.dpw92.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @despriction 相册详情页解析
 */
public class AlbumDetailProtocol {
	public Vkdetail getVkdetail(JSONObject data) {
		Vkdetail vkDetail = new Vkdetail();
		
		try {
			// The argument is evaluated before the call, so a missing "xInfo" throws before vkInfo
			// is assigned.
			getVideoInfo(vkDetail, data.getJSONObject("xInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
	
		}
		
		try {
			getMusicList(vkDetail, data.getJSONArray("musicList"));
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
	 * 解析评论信息
	 * @param vkDetail
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void getCommentListInfo(Vkdetail vkDetail, JSONObject jsonObject) throws JSONException {
		vkDetail.commentList = new ArrayList<Critical>();
		JSONArray jsonArr = jsonObject.getJSONArray("data");
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			Critical critical = new Critical();
			critical.face = jsonObj.getString("face");
			critical.id = jsonObj.getString("id");
			critical.username = jsonObj.getString("username");
			critical.title = jsonObj.getString("title");
			// "[/quote]" becomes a blank line and "[quote]" becomes the 回复 label. For example,
			// "[quote]hi[/quote]ok" becomes "回复hi\n\nok".
			critical.msg = jsonObj.getString("msg").replace("[/quote]", "\n\n").replace("[quote]", "回复");
			String timeStr = jsonObj.getString("addtime");
			// Both the add time and the current date go through MyUtils.time2sm, so they are
			// compared in the same units.
			long time2sm = MyUtils.time2sm(timeStr);
			long currentDate = MyUtils.time2sm(MyUtils.getCurrentDate());
			// The difference is divided by 1000 and cast to int before MyUtils.getDateRe formats
			// it. For example, a difference of 90000 becomes 90.
			int cha = (int) ((currentDate-time2sm)/1000);
			critical.addtime = MyUtils.getDateRe(cha);
			critical.likes = jsonObj.getString("likes");
			critical.fromclient = jsonObj.getString("fromclient");
			// moreText comes from the enclosing commentList object, not from the entry, so every
			// comment carries the same value.
			critical.moreText = jsonObject.getString("moreText");
			vkDetail.commentList.add(critical);
		}
	}

	/**
	 * 解析音乐信息的子标签集合，该xid对应的音乐列表
	 * @param vkDetail
	 * @param musicArr
	 * @throws JSONException
	 */
	private void getMusicList(Vkdetail vkDetail, JSONArray musicArr) throws JSONException {
		vkDetail.muiscList = new ArrayList<Music>();
		for (int i = 0; i < musicArr.length(); i++) {
			JSONObject jsonObj = musicArr.getJSONObject(i);
			Music music = new Music();
			music.id = jsonObj.getString("id");
			music.title = jsonObj.getString("title");
			music.url_down = jsonObj.getString("url_down");
			music.url = jsonObj.getString("url");
			music.addtime = jsonObj.getString("addtime");
			music.size = jsonObj.getString("size");
			music.mid = jsonObj.getString("mid");
			music.vid = jsonObj.getString("vid");
			vkDetail.muiscList.add(music);
		}
	}

	/**
	 * 解析MV详情对应的视频信息
	 * @param vkDetail
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void getVideoInfo(Vkdetail vkDetail, JSONObject jsonObject) throws JSONException {
		vkDetail.vkInfo = new Video();
		vkDetail.vkInfo.id = jsonObject.getString("id");
		vkDetail.vkInfo.title = jsonObject.getString("title");
		vkDetail.vkInfo.username = jsonObject.getString("username");
		vkDetail.vkInfo.addtime = jsonObject.getString("addtime");
		vkDetail.vkInfo.views = jsonObject.getString("views");
		vkDetail.vkInfo.comments = jsonObject.getString("comments");
		vkDetail.vkInfo.favorites = jsonObject.getString("favorites");
		vkDetail.vkInfo.likes = jsonObject.getString("likes");
		vkDetail.vkInfo.pic = jsonObject.getString("pic");
		vkDetail.vkInfo.message = jsonObject.getString("message");
		vkDetail.vkInfo.artistname = jsonObject.getString("artistname");
		// getInt also accepts numeric strings. A non-numeric value throws here, leaving vkInfo
		// with its earlier fields set but liked and favorited unset.
		vkDetail.vkInfo.liked = jsonObject.getInt("liked");
		vkDetail.vkInfo.favorited = jsonObject.getInt("favorited");
	}
}
