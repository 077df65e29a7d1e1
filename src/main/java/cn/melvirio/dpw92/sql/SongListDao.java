/*
 * Stores a play list of Music entries in the songlistinfo table of song_list_db, matched by the
 * sid column, which holds Music.id. One instance from getInstance owns the SongListHelper. Unlike
 * the download DAO, none of its methods are synchronized. The add methods differ in how they treat
 * an existing sid, and only delete notifies the change URI.
 */
package cn.melvirio.dpw92.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class SongListDao {
	/**
	 * An instance field, notified only by delete.
	 */
	private Uri uri = Uri //
			.parse("content://cm.oppoa.belly.songlist.content.changed");
	private static final String TABLE_SONG_LIST = "songlistinfo";
	private static SongListDao instace;

	public static synchronized SongListDao getInstance(Context ctx) {
		if (instace == null) {
			instace = new SongListDao(ctx);
		}
		return instace;
	}

	private SongListHelper dbHelper;

	private SongListDao(Context ctx) {
		dbHelper = new SongListHelper(ctx, "song_list_db", 1);

	}

	/**
	 * 
	 * @Description:添加
	 * @param music
	 */
	public void addSong(Music music) {
		// Deleting any row with the same sid first makes this path replace an existing entry
		// rather than add a second one. When id is null nothing is removed, so repeated calls
		// insert several rows with a NULL sid.
		removeMusic(music);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sid", music.id);
		values.put("vid", music.vid);
		values.put("mid", music.mid);
		values.put("url", music.url);
		values.put("url_down", music.url_down);

		values.put("img_url", music.pic);
		values.put("bgpic", music.bgpic);
		values.put("title", music.title);
		// Inserts here send no change notification, unlike delete.
		db.insert(TABLE_SONG_LIST, "_id", values);
	}

	public void addSingleSong(Music music) {
		// If the sid is already present, the existing row is kept and a toast tells the user;
		// otherwise the song is inserted and a toast confirms it.
		if (!isExist(music)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("sid", music.id);
			values.put("vid", music.vid);
			values.put("mid", music.mid);
			values.put("url", music.url);
			values.put("img_url", music.pic);
			values.put("url_down", music.url_down);
			values.put("title", music.title);
			values.put("bgpic", music.bgpic);
		
			db.insert(TABLE_SONG_LIST, "_id", values);
			MyUtils.showToast(MyUtils.getContext(), "添加至播放列表");
		
		} else {
			MyUtils.showToast(MyUtils.getContext(), "已在播放列表中");
		}
	}

	
	/**
	 * Same insert-if-absent rule as addSingleSong, but without any toast.
	 */
	public void addSingleSong2(Music music) {
		if (!isExist(music)) 
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("sid", music.id);
			values.put("vid", music.vid);
			values.put("mid", music.mid);
			values.put("url", music.url);
			values.put("img_url", music.pic);
			values.put("url_down", music.url_down);
			values.put("title", music.title);
			values.put("bgpic", music.bgpic);
		
			db.insert(TABLE_SONG_LIST, "_id", values);
		} 
	}
	
	private boolean isExist(Music music) {
		boolean isin = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only a presence test: the first cursor row is enough to answer.
		Cursor cursor = db.query(TABLE_SONG_LIST, null, "sid=?",
				new String[] { music.id }, null, null, null);
		if (cursor.moveToNext()) {
			isin = true;
		}
		cursor.close();
		return isin;
	}

	/**
	 * 
	 * @Description:删除
	 * @param music
	 */
	public void removeMusic(Music music) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// a null id matches no row
		if (music.id != null) {
			db.delete(TABLE_SONG_LIST, "sid=?", new String[] { music.id });
		}
	}

	public List<Music> getAllSong() {

		List<Music> songList = new ArrayList<Music>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_SONG_LIST, null, null, null, null, null,
				null);

		while (cursor.moveToNext()) {
			Music music = new Music();
			music.id = cursor.getString(cursor.getColumnIndex("sid"));
			music.vid = cursor.getString(cursor.getColumnIndex("vid"));
			music.mid = cursor.getString(cursor.getColumnIndex("mid"));
			music.url = cursor.getString(cursor.getColumnIndex("url"));
			music.pic = cursor.getString(cursor.getColumnIndex("img_url"));
			music.title = cursor.getString(cursor.getColumnIndex("title"));
			music.bgpic = cursor.getString(cursor.getColumnIndex("bgpic"));
			music.url_down = cursor.getString(cursor.getColumnIndex("url_down"));

			songList.add(music);
		}
		cursor.close();
		return songList;
	}

	/**
	 * Unlike removeMusic, this has no null guard, and it notifies observers on uri.
	 */
	public void delete(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_SONG_LIST, "sid=?", new String[] { id });
		MyUtils.getContext().getContentResolver().notifyChange(uri, null);
	}
}
