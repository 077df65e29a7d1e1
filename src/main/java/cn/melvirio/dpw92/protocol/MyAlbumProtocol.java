/*
 * Converts an already parsed JSON array into Album beans with id, title, pic and artistname, one
 * per element in array order. Any element lacking one of these keys throws, and then no list is
 * returned.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.bean.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//收藏的专辑解析
public class MyAlbumProtocol {
	public List<Album> getAlbums(JSONArray jsonArr) throws JSONException {
		List<Album> albums = new ArrayList<Album>();
		
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObject = jsonArr.getJSONObject(i);
			Album album = new Album();
			album.id = jsonObject.getString("id");
			album.title = jsonObject.getString("title");
			album.pic = jsonObject.getString("pic");
			album.artistname = jsonObject.getString("artistname");
			album.id = jsonObject.getString("id");
			album.id = jsonObject.getString("id");
			albums.add(album);
		}
		return albums;

	}
}
