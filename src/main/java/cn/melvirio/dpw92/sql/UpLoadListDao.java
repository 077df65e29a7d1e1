/*
 * Keeps a local SQLite table of upload records, each holding a video and an optional song, and
 * after every write calls ContentResolver.notifyChange on one of four fixed URIs so registered
 * observers can refresh. Callers get the single instance from getInstance, which owns the database
 * helper. Each public method opens the database through that helper, runs one insert, update,
 * delete or query, and for writes then notifies. Existence checks and deletes match rows by title,
 * while every update matches rows by videoMark, so a row's videoMark must already be stored before
 * any update can reach it.
 */
package cn.melvirio.dpw92.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.melvirio.dpw92.bean.UploadFile;
import cn.melvirio.dpw92.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class UpLoadListDao
{

	/**
	 * Created lazily inside getInstance and kept for the life of the process, together with the
	 * Context first passed in.
	 */
	private static UpLoadListDao upDao = null;

	/**
	 * The queries below spell the table name inline rather than reading this constant, so renaming
	 * the table means changing every call.
	 */
	private static final String UP_LOAD_LIST = "uplaodinfo";

	/**
	 * Opens database "up_list_db" at version 1; every method reopens it through
	 * getWritableDatabase or getReadableDatabase.
	 */
	private UpLoadHelper dbHelper = null;
	
	/**
	 * These URIs serve only as keys for notifyChange. Writes that record progress notify uri,
	 * finishUpdateFileInfo notifies uri2, finishUpdateFileInfo2 notifies uri3, and removeFileInfo
	 * plus the two "2" update variants notify uri4.
	 */
	public static Uri uri = Uri.parse("content://cm.oppoa.belly.upload.content.changed");
	public static Uri uri2 = Uri.parse("content://cm.oppoa.belly.upload.content.finish");
	public static Uri uri3 = Uri.parse("content://cm.oppoa.belly.upload.content.finishmusic");
	public static Uri uri4 = Uri.parse("content://cm.oppoa.belly.upload.content.remove");

	/**
	 * Private so that instances come only from getInstance.
	 */
	private UpLoadListDao(Context ctx)
	{
		this.dbHelper = new UpLoadHelper(ctx, "up_list_db", 1);
	}

	/**
	 * Synchronized so two threads making the first call cannot each build a helper. Once the
	 * instance exists, the ctx argument is ignored.
	 */
	public static synchronized UpLoadListDao getInstance(Context ctx)
	{
		if (upDao == null)
			upDao = new UpLoadListDao(ctx);
		return upDao;
	}

	/**
	 * Inserts a full row, or updates the existing one when a row with the same title exists. The
	 * update path matches by videoMark, not title. Example: a stored row has title "a" and
	 * videoMark "m1". Calling with title "a" and videoMark "m2" makes isHas true, but the update's
	 * WHERE videoMark='m2' matches no row, so nothing changes and only the notification fires.
	 */
	public void addUpInfo(UploadFile fileInfo)
	{
		if (isHas(fileInfo)){
			updateVideoInfo(fileInfo);
			return;
		}else{
		// Every UploadFile field is written under a column of the same name. The read methods use
		// those same names, so a rename must be made in all four places.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("title", fileInfo.title);
		values.put("path", fileInfo.path);
		values.put("totalLengh", fileInfo.totalLengh);
		values.put("upLoaded", fileInfo.upLoaded);
		values.put("status", fileInfo.status);
		values.put("type", fileInfo.type);
		values.put("hasSong", fileInfo.hasSong);
		values.put("songTile", fileInfo.songTile);
		values.put("songPath", fileInfo.songPath);
		values.put("songTotalLengh", fileInfo.songTotalLengh);
		values.put("songUpLoad", fileInfo.songUpLoad);
		values.put("songStatus", fileInfo.songStatus);
		values.put("videoUrl", fileInfo.videoUrl);
		values.put("songUrl", fileInfo.songUrl);
		values.put("currentUpLoadFile", fileInfo.currentUpLoadFile);
		values.put("videoName", fileInfo.videoName);
		values.put("sortid", fileInfo.sortid);
		values.put("wuzhe", fileInfo.wuzhe);
		values.put("fengge", fileInfo.fengge);
		values.put("daoju", fileInfo.daoju);
		values.put("dongzuo", fileInfo.dongzuo);
		values.put("zuhe", fileInfo.zuhe);
		values.put("tag", fileInfo.tag);
		values.put("vinfo", fileInfo.vinfo);
		values.put("yuanchuang", fileInfo.yuanchuang);
		values.put("videoMark", fileInfo.videoMark);
		values.put("musicMark", fileInfo.musicMark);
		// "_id" is the null-column hack, which lets an otherwise empty ContentValues still insert.
		// The returned row id, or -1 on failure, is not checked.
		db.insert("uplaodinfo", "_id", values);
		
		// Notifies through MyUtils' context rather than the ctx given to getInstance.
		MyUtils.getContext().getContentResolver().notifyChange(uri,null);
		}
	}
	
	/**
	 * Returns true if at least one row has this title; duplicate titles still give true, and an
	 * empty result gives false. The loop walks every matching row, though the first match already
	 * settles the answer.
	 */
	public boolean isHas(UploadFile fileInfo){
		boolean has = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("uplaodinfo", null, "title=?", new String[] { fileInfo.title }, null, null, null);
			while (cursor.moveToNext()) {
				has = true;
			}
		cursor.close();
		return has;
	}
	
	/**
	 * Writes only the video progress columns: status, upLoaded, videoUrl and videoMark. videoMark
	 * is also the WHERE key, so its value stays the same. If no row has this videoMark, nothing is
	 * updated and no error is raised, yet observers are still notified.
	 */
	public void updateVideoInfo(UploadFile fileInfo){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", fileInfo.status);
		values.put("upLoaded", fileInfo.upLoaded);
		values.put("videoUrl", fileInfo.videoUrl);
		values.put("videoMark", fileInfo.videoMark);
		db.update("uplaodinfo", values, "videoMark=?", new String[] { fileInfo.videoMark });
		
		MyUtils.getContext().getContentResolver().notifyChange(uri,null);
	}
	
	/**
	 * Writes only the song columns, but still selects the row by the video's videoMark, so the
	 * fileInfo passed in must carry the owning video's mark as well as the song fields.
	 */
	public void updateMusicInfo(UploadFile fileInfo){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("songStatus", fileInfo.songStatus);
		values.put("songUpLoad", fileInfo.songUpLoad);
		values.put("songUrl", fileInfo.songUrl);
		values.put("musicMark", fileInfo.musicMark);
		db.update("uplaodinfo", values, "videoMark=?", new String[] { fileInfo.videoMark });
		
		MyUtils.getContext().getContentResolver().notifyChange(uri,null);
	}
	
	
	// Same updates as above, but observers are notified through the remove uri
	public void updateVideoInfo2(UploadFile fileInfo){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", fileInfo.status);
		values.put("upLoaded", fileInfo.upLoaded);
		values.put("videoUrl", fileInfo.videoUrl);
		values.put("videoMark", fileInfo.videoMark);
		db.update("uplaodinfo", values, "videoMark=?", new String[] { fileInfo.videoMark });
		
		// Uses uri4, the same URI removeFileInfo uses, so an observer on it cannot tell this
		// update apart from a deletion without re-reading the table.
		MyUtils.getContext().getContentResolver().notifyChange(uri4,null);
		
	}
	
	/**
	 * Same column set and videoMark match as updateMusicInfo; only the notification URI (uri4)
	 * differs.
	 */
	public void updateMusicInfo2(UploadFile fileInfo){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("songStatus", fileInfo.songStatus);
		values.put("songUpLoad", fileInfo.songUpLoad);
		values.put("songUrl", fileInfo.songUrl);
		values.put("musicMark", fileInfo.musicMark);
		db.update("uplaodinfo", values, "videoMark=?", new String[] { fileInfo.videoMark });
		
		MyUtils.getContext().getContentResolver().notifyChange(uri4,null);
	}
	

	/**
	 * Same write as updateVideoInfo. It notifies uri2 instead, so observers of the progress URI
	 * uri are not told about this write.
	 */
	public void finishUpdateFileInfo(UploadFile fileInfo)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", fileInfo.status);
		values.put("upLoaded", fileInfo.upLoaded);
		values.put("videoUrl", fileInfo.videoUrl);
		values.put("videoMark", fileInfo.videoMark);
		db.update("uplaodinfo", values, "videoMark=?", new String[] { fileInfo.videoMark });
		MyUtils.getContext().getContentResolver().notifyChange(uri2,null);
	}
	
	/**
	 * Same write as updateMusicInfo, announced on uri3. As with the other song writes, the row is
	 * found by videoMark.
	 */
	public void finishUpdateFileInfo2(UploadFile fileInfo)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("songStatus", fileInfo.songStatus);
		values.put("songUpLoad", fileInfo.songUpLoad);
		values.put("songUrl", fileInfo.songUrl);
		values.put("musicMark", fileInfo.musicMark);
		db.update("uplaodinfo", values, "videoMark=?", new String[] { fileInfo.videoMark });
		MyUtils.getContext().getContentResolver().notifyChange(uri3,null);
	}

	/**
	 * Returns rows whose status column equals exactly the literal in the query. songStatus is not
	 * checked, so a row whose video matched is returned even when its song has not. Returns an
	 * empty list when nothing matches.
	 */
	public List<UploadFile> getAllFinish()
	{
		List<UploadFile> fileList = new ArrayList<UploadFile>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.query("uplaodinfo", null, "status=?", new String[] { "完成" }, null, null, null);
		while (cursor.moveToNext())
		{
			UploadFile fileInfo = new UploadFile();
			// Columns are looked up by name on each row. Each name must match a column created by
			// UpLoadHelper and written in addUpInfo.
			fileInfo.title = cursor.getString(cursor
					.getColumnIndex("title"));
			fileInfo.path = cursor.getString(cursor
					.getColumnIndex("path"));
			fileInfo.totalLengh = cursor.getLong(cursor
					.getColumnIndex("totalLengh"));
			fileInfo.upLoaded = cursor.getLong(cursor
					.getColumnIndex("upLoaded"));
			fileInfo.status = cursor
					.getString(cursor.getColumnIndex("status"));
			fileInfo.type = cursor.getInt(cursor
					.getColumnIndex("type"));
			fileInfo.hasSong = cursor.getInt(cursor
					.getColumnIndex("hasSong"));
			fileInfo.songTile = cursor.getString(cursor
					.getColumnIndex("songTile"));
			fileInfo.songPath = cursor.getString(cursor
					.getColumnIndex("songPath"));
			fileInfo.songTotalLengh = cursor.getLong(cursor
					.getColumnIndex("songTotalLengh"));
			fileInfo.songUpLoad = cursor.getLong(cursor
					.getColumnIndex("songUpLoad"));
			fileInfo.songStatus = cursor.getString(cursor
					.getColumnIndex("songStatus"));
			fileInfo.videoUrl = cursor.getString(cursor
					.getColumnIndex("videoUrl"));
			fileInfo.songUrl = cursor.getString(cursor
					.getColumnIndex("songUrl"));
			fileInfo.currentUpLoadFile = cursor.getInt(cursor
					.getColumnIndex("currentUpLoadFile"));
			fileInfo.videoName = cursor.getString(cursor
					.getColumnIndex("videoName"));
			fileInfo.sortid = cursor.getString(cursor
					.getColumnIndex("sortid"));
			fileInfo.wuzhe = cursor.getString(cursor
					.getColumnIndex("wuzhe"));
			fileInfo.fengge = cursor.getString(cursor
					.getColumnIndex("fengge"));
			fileInfo.daoju = cursor.getString(cursor
					.getColumnIndex("daoju"));
			fileInfo.dongzuo = cursor.getString(cursor
					.getColumnIndex("dongzuo"));
			fileInfo.zuhe = cursor.getString(cursor
					.getColumnIndex("zuhe"));
			fileInfo.tag = cursor.getString(cursor
					.getColumnIndex("tag"));
			fileInfo.vinfo = cursor.getString(cursor
					.getColumnIndex("vinfo"));
			fileInfo.yuanchuang = cursor.getInt(cursor
					.getColumnIndex("yuanchuang"));
			fileInfo.videoMark = cursor.getString(cursor
					.getColumnIndex("videoMark"));
			fileInfo.musicMark = cursor.getString(cursor
					.getColumnIndex("musicMark"));
			// Each row becomes a new UploadFile, so the list holds no objects shared with callers.
			fileList.add(fileInfo);
		}
		cursor.close();
		return fileList;
	}
	
	/**
	 * Deletes every row with this title, unlike the updates, which select by videoMark. A title
	 * with no row deletes nothing, but observers on uri4 are still notified.
	 */
	public void removeFileInfo(UploadFile fileInfo)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.delete("uplaodinfo", "title=?",
				new String[] { fileInfo.title });
		MyUtils.getContext().getContentResolver().notifyChange(uri4,null);
	}

	/**
	 * Selects rows whose type column matches "0", and maps all columns the same way as
	 * getAllFinish.
	 */
	public List<UploadFile> getAllVideoInfo()
	{
		List<UploadFile> fileList = new ArrayList<UploadFile>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// The type is bound as the string "0" because selectionArgs only accepts strings.
		Cursor cursor = db.query("uplaodinfo", null, "type=?", new String[] { "0" }, null, null, null);
		while (cursor.moveToNext())
		{
			UploadFile fileInfo = new UploadFile();
			fileInfo.title = cursor.getString(cursor
					.getColumnIndex("title"));
			fileInfo.path = cursor.getString(cursor
					.getColumnIndex("path"));
			fileInfo.totalLengh = cursor.getLong(cursor
					.getColumnIndex("totalLengh"));
			fileInfo.upLoaded = cursor.getLong(cursor
					.getColumnIndex("upLoaded"));
			fileInfo.status = cursor
					.getString(cursor.getColumnIndex("status"));
			fileInfo.type = cursor.getInt(cursor
					.getColumnIndex("type"));
			fileInfo.hasSong = cursor.getInt(cursor
					.getColumnIndex("hasSong"));
			fileInfo.songTile = cursor.getString(cursor
					.getColumnIndex("songTile"));
			fileInfo.songPath = cursor.getString(cursor
					.getColumnIndex("songPath"));
			fileInfo.songTotalLengh = cursor.getLong(cursor
					.getColumnIndex("songTotalLengh"));
			fileInfo.songUpLoad = cursor.getLong(cursor
					.getColumnIndex("songUpLoad"));
			fileInfo.songStatus = cursor.getString(cursor
					.getColumnIndex("songStatus"));
			fileInfo.videoUrl = cursor.getString(cursor
					.getColumnIndex("videoUrl"));
			fileInfo.songUrl = cursor.getString(cursor
					.getColumnIndex("songUrl"));
			fileInfo.currentUpLoadFile = cursor.getInt(cursor
					.getColumnIndex("currentUpLoadFile"));
			fileInfo.videoName = cursor.getString(cursor
					.getColumnIndex("videoName"));
			fileInfo.sortid = cursor.getString(cursor
					.getColumnIndex("sortid"));
			fileInfo.wuzhe = cursor.getString(cursor
					.getColumnIndex("wuzhe"));
			fileInfo.fengge = cursor.getString(cursor
					.getColumnIndex("fengge"));
			fileInfo.daoju = cursor.getString(cursor
					.getColumnIndex("daoju"));
			fileInfo.dongzuo = cursor.getString(cursor
					.getColumnIndex("dongzuo"));
			fileInfo.zuhe = cursor.getString(cursor
					.getColumnIndex("zuhe"));
			fileInfo.tag = cursor.getString(cursor
					.getColumnIndex("tag"));
			fileInfo.vinfo = cursor.getString(cursor
					.getColumnIndex("vinfo"));
			fileInfo.yuanchuang = cursor.getInt(cursor
					.getColumnIndex("yuanchuang"));
			fileInfo.videoMark = cursor.getString(cursor
					.getColumnIndex("videoMark"));
			fileInfo.musicMark = cursor.getString(cursor
					.getColumnIndex("musicMark"));
			fileList.add(fileInfo);
		}
		cursor.close();
		return fileList;
	}

	/**
	 * Same mapping as getAllVideoInfo, but selects type "1". Rows with any other type value are
	 * returned by neither method.
	 */
	public List<UploadFile> getAllMusicInfo()
	{
		List<UploadFile> fileList = new ArrayList<UploadFile>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.query("uplaodinfo", null, "type=?", new String[] { "1" }, null, null, null);
		while (cursor.moveToNext())
		{
			UploadFile fileInfo = new UploadFile();
			fileInfo.title = cursor.getString(cursor.getColumnIndex("title"));
			fileInfo.path = cursor.getString(cursor.getColumnIndex("path"));
			fileInfo.totalLengh = cursor.getLong(cursor.getColumnIndex("totalLengh"));
			fileInfo.upLoaded = cursor.getLong(cursor.getColumnIndex("upLoaded"));
			fileInfo.status = cursor.getString(cursor.getColumnIndex("status"));
			fileInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
			fileInfo.hasSong = cursor.getInt(cursor.getColumnIndex("hasSong"));
			fileInfo.songTile = cursor.getString(cursor.getColumnIndex("songTile"));
			fileInfo.songPath = cursor.getString(cursor.getColumnIndex("songPath"));
			fileInfo.songTotalLengh = cursor.getLong(cursor.getColumnIndex("songTotalLengh"));
			fileInfo.songUpLoad = cursor.getLong(cursor.getColumnIndex("songUpLoad"));
			fileInfo.songStatus = cursor.getString(cursor.getColumnIndex("songStatus"));
			fileInfo.videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
			fileInfo.songUrl = cursor.getString(cursor.getColumnIndex("songUrl"));
			fileInfo.currentUpLoadFile = cursor.getInt(cursor.getColumnIndex("currentUpLoadFile"));
			fileInfo.videoName = cursor.getString(cursor.getColumnIndex("videoName"));
			fileInfo.sortid = cursor.getString(cursor.getColumnIndex("sortid"));
			fileInfo.wuzhe = cursor.getString(cursor.getColumnIndex("wuzhe"));
			fileInfo.fengge = cursor.getString(cursor.getColumnIndex("fengge"));
			fileInfo.daoju = cursor.getString(cursor.getColumnIndex("daoju"));
			fileInfo.dongzuo = cursor.getString(cursor.getColumnIndex("dongzuo"));
			fileInfo.zuhe = cursor.getString(cursor.getColumnIndex("zuhe"));
			fileInfo.tag = cursor.getString(cursor.getColumnIndex("tag"));
			fileInfo.vinfo = cursor.getString(cursor.getColumnIndex("vinfo"));
			fileInfo.yuanchuang = cursor.getInt(cursor.getColumnIndex("yuanchuang"));
			fileInfo.videoMark = cursor.getString(cursor.getColumnIndex("videoMark"));
			fileInfo.musicMark = cursor.getString(cursor.getColumnIndex("musicMark"));
			fileList.add(fileInfo);
		}
		// The cursor is closed only after the loop ends, so an exception while reading a column
		// would leave it open.
		cursor.close();
		return fileList;
	}
}
