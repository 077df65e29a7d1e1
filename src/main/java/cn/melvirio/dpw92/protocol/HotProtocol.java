/*
 * Parses JSON array text into a list of Video, Album or Teacher beans, one bean per array element,
 * each carrying id, uid, title and hots. The three public methods are independent and keep no
 * state. Malformed text and missing keys reach the caller as a JSONException.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.bean.Album;
import cn.melvirio.dpw92.bean.Teacher;
import cn.melvirio.dpw92.bean.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotProtocol {
	/**
	 * The string must hold a JSON array, not an object. "[]" yields an empty list, and a single
	 * entry lacking any of the four keys discards the whole list by throwing.
	 */
	public List<Video> getVk(String data) throws JSONException {
		List<Video> videos = new ArrayList<Video>();

		JSONArray jsonArr = new JSONArray(data);
		for (int i = 0; i < jsonArr.length(); i++) {
			Video video = new Video();
			JSONObject jsonObject = jsonArr.getJSONObject(i);
			video.id = jsonObject.getString("id");
			video.uid = jsonObject.getString("uid");
			video.title = jsonObject.getString("title");
			video.hots = jsonObject.getString("hots");
			
			videos.add(video);
		}
		return videos;
	}
	
	public List<Album> getAlbum(String data) throws JSONException {
		List<Album> albums = new ArrayList<Album>();

		JSONArray jsonArr = new JSONArray(data);
		for (int i = 0; i < jsonArr.length(); i++) {
			Album album = new Album();
			JSONObject jsonObject = jsonArr.getJSONObject(i);
			album.id = jsonObject.getString("id");
			album.uid = jsonObject.getString("uid");
			album.title = jsonObject.getString("title");
			album.hots = jsonObject.getString("hots");
			
			albums.add(album);
		}
		return albums;
	}
	
	/**
	 * Has the same shape as getVk but builds Teacher beans, so this method sets only id, uid,
	 * title and hots on each one.
	 */
	public List<Teacher> getLearn(String data) throws JSONException {
		List<Teacher> techers = new ArrayList<Teacher>();

		JSONArray jsonArr = new JSONArray(data);
		for (int i = 0; i < jsonArr.length(); i++) {
			Teacher teacher = new Teacher();
			JSONObject jsonObject = jsonArr.getJSONObject(i);
			teacher.id = jsonObject.getString("id");
			teacher.uid = jsonObject.getString("uid");
			teacher.title = jsonObject.getString("title");
			teacher.hots = jsonObject.getString("hots");
			
			techers.add(teacher);
		}
		return techers;
	}
}
