/*
 * Reads the xInfo object of a JSON response into one Music bean. getVkdetail can fail only on
 * xInfo itself: if it is absent or not an object, the error is logged and an unfilled Music is
 * returned, never null.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.bean.Music;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleSongProtocol {
	public Music getVkdetail(JSONObject data) {
		// 1.分析数据
		Music music = new Music();
		// 2.封装成对象
		try {
			getMusicInfo(music, data.getJSONObject("xInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return music;
	}

	/**
	 * {"xInfo":{"id":"...","mid":"...","vid":"...","pic":"...","bgpic":"...",
	 * "url_down":"...","url":"...","title":"...","artistname":"...","size":"...",
	 * "filename":"...","sharepic":"...","shareurl":"...","sharetitle":"...",
	 * "sharetext":"...","favorited":...}}
	 * 
	 * @throws JSONException
	 */
	private void getMusicInfo(Music music, JSONObject jsonObject)
			throws JSONException {
		// Every field is read with optString or optInt, so missing keys give empty strings and
		// favorited defaults to 0 instead of throwing. No statement in this body can raise the
		// declared JSONException.
		music.id = jsonObject.optString("id");
		music.mid = jsonObject.optString("mid");
		music.vid = jsonObject.optString("vid");
		music.pic = jsonObject.optString("pic");
		music.bgpic = jsonObject.optString("bgpic");
		music.url_down = jsonObject.optString("url_down");
		music.url = jsonObject.optString("url");
		music.title = jsonObject.optString("title");
		music.artistname = jsonObject.optString("artistname");
		music.size = jsonObject.optString("size");
		music.filename = jsonObject.optString("filename");
		music.favorited = jsonObject.optInt("favorited");
		music.shareurl = jsonObject.optString("shareurl");
		music.sharetitle = jsonObject.optString("sharetitle");
		music.sharetext = jsonObject.optString("sharetext");
		music.sharepic = jsonObject.optString("sharepic");
	}
	

}
