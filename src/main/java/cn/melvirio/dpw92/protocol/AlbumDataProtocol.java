/*
 * Turns the album-page JSON into one AlbumDataBean by parsing four sections in order: ads, MVs,
 * albums and music. Every field is read with a strict getter, so a missing key or a wrong type
 * throws JSONException. getAlbumData catches that at each stage and returns null instead of a
 * partly filled bean, so callers must handle null.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.bean.Ad;
import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.bean.AlbumDataBean;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.bean.Mv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @despriction 解析相册下的广告、MV、ALBUM、MUSIC列表的相关数据
 */
public class AlbumDataProtocol {

	/**
	 * @param json    服务器返回的相册下的MV，Album，Music信息
	 * 对需要展示的信息填充
	 * @return
	 */
	public AlbumDataBean getAlbumData(JSONObject json) {
		// Any failure discards the sections parsed before it; for example, a bad music entry loses
		// the ads, MVs and albums already filled.
		AlbumDataBean albumBean = new AlbumDataBean();
		try {
			getAd(albumBean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			getMv(albumBean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			getAlbum(albumBean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			getMusic(albumBean, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return albumBean;
	}
	//解析MUSIC标签
	private void getMusic(AlbumDataBean albumBean, JSONObject json) throws JSONException {
		// Each of the "musicList", "albumList" and "mvList" sections is an object holding
		// "titleText" plus a "data" array. For example, {"titleText":"x","data":[]} gives title x
		// and an empty list.
		JSONObject musicList = json.getJSONObject("musicList");
		albumBean.musicList = new ArrayList<Music>();
		albumBean.titlemusic = musicList.getString("titleText");
		JSONArray jsonArray = musicList.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Music music = new Music();
			// getString also accepts numbers and returns their text, so numeric ids from the
			// server still parse.
			music.id = jsonObject.getString("id");
			music.mid = jsonObject.getString("mid");
			music.vid = jsonObject.getString("vid");
			music.uid = jsonObject.getString("uid");
			music.title = jsonObject.getString("title");
			music.artistname = jsonObject.getString("artistname");
			albumBean.musicList.add(music);
		}
		
	}
	//解析ALBUM标签
	private void getAlbum(AlbumDataBean albumBean, JSONObject json) throws JSONException {
		JSONObject albumList = json.getJSONObject("albumList");
		albumBean.albumList = new ArrayList<Album>();
		albumBean.titlealbum = albumList.getString("titleText");
		JSONArray jsonArray = albumList.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Album album = new Album();
			album.id = jsonObject.getString("id");
			album.uid = jsonObject.getString("uid");
			album.title = jsonObject.getString("title");
			album.pic = jsonObject.getString("pic");
			album.artistname = jsonObject.getString("artistname");
			albumBean.albumList.add(album);
		}
	}
	//解析MV标签
	private void getMv(AlbumDataBean albumBean, JSONObject json) throws JSONException {
		JSONObject mvList = json.getJSONObject("mvList");
		albumBean.mvList = new ArrayList<Mv>();
		albumBean.titlemv = mvList.getString("titleText");
		JSONArray jsonArray = mvList.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Mv mv = new Mv();
			mv.id = jsonObject.getString("id");
			mv.uid = jsonObject.getString("uid");
			mv.title = jsonObject.getString("title");
			mv.pic = jsonObject.getString("pic");
			mv.artistname = jsonObject.getString("artistname");
			albumBean.mvList.add(mv);
		}
	}
	//解析广告标签
	private void getAd(AlbumDataBean albumBean, JSONObject json) throws JSONException {
		// 解析Ad部分
		albumBean.adList = new ArrayList<Ad>();
		// Unlike the other three sections, "adList" is a top-level array with no title. Each entry
		// must contain all six keys.
		JSONArray adList = json.getJSONArray("adList");
		for (int i = 0; i < adList.length(); i++) {
			JSONObject adObj = adList.getJSONObject(i);
			Ad ad = new Ad();
			ad.pic = adObj.getString("pic");
			ad.url = adObj.getString("url");
			ad.title = adObj.getString("title");
			ad.mod = adObj.getString("mod");
			ad.id = adObj.getString("id");
			ad.module = adObj.getString("module");
			albumBean.adList.add(ad);
		}
	}

}
