/*
 * Keeps download records in the downlaodinfo table of the down_list_db database and announces
 * changes through the ContentResolver. One shared instance, created by getInstance, owns the
 * DownLoadHelper. Every public method is synchronized, so reads and writes through this class run
 * one at a time. Writers copy fields from a DownloadInfo into ContentValues, match rows by fid,
 * and then notify one of three URIs depending on the kind of change. Readers query by states, type
 * or fid and rebuild a DownloadInfo from each cursor row.
 */
package cn.melvirio.dpw92.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class DownLoadListDao {
	/**
	 * Notified after addSong inserts a row and after updateFile changes one.
	 */
	public static Uri uri = Uri //
			.parse("content://cm.oppoa.belly.download.content.changed");
	/**
	 * Both finishFile and removeSong notify this URI, so an observer cannot tell a completed
	 * download from a deleted one by the URI alone.
	 */
	public static Uri uri2 = Uri //
			.parse("content://cm.oppoa.belly.downloaded.finish");
	/**
	 * Notified by updateFileWithstate and updateFileWithstate2.
	 */
	public static Uri uri3 = Uri //
			.parse("content://cm.oppoa.belly.download.status.changed");

	/**
	 * Must equal the table name created in DownLoadHelper.onCreate, spelling included.
	 */
	private static final String TABLE_DOWN_LIST = "downlaodinfo";
	private static DownLoadListDao downDao;

	/**
	 * Only the first Context passed here is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static synchronized DownLoadListDao getInstance(Context ctx) {
		if (downDao == null) {
			downDao = new DownLoadListDao(ctx);
		}
		return downDao;
	}

	private DownLoadHelper dbHelper;

	/**
	 * Version 1 with an empty onUpgrade, so raising this number would leave the existing table
	 * unchanged.
	 */
	private DownLoadListDao(Context ctx) {
		dbHelper = new DownLoadHelper(ctx, "down_list_db", 1);

	}

	/**
	 * 
	 * @Description:添加
	 * @param fileInfo
	 */
	public synchronized void addSong(DownloadInfo fileInfo) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("fid", fileInfo.fid);
		values.put("downUrl", fileInfo.downUrl);
		values.put("title", fileInfo.title);
		values.put("path", fileInfo.path);
		values.put("type", fileInfo.type);
		values.put("states", fileInfo.status);
		values.put("startPos", fileInfo.startPos);
		values.put("fileSize", fileInfo.fileSize);
		// Nothing checks for an existing fid, so adding the same file twice leaves two rows; call
		// isDown first to avoid that. The "_id" argument only matters when values is empty, which
		// never happens here. A failed insert returns -1, which is ignored, and the notification
		// below still fires.
		db.insert(TABLE_DOWN_LIST, "_id", values);

		MyUtils.getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * 
	 * @Description:更新
	 * @param fileInfo
	 * @return
	 */
	public synchronized boolean updateFile(DownloadInfo fileInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("states", fileInfo.status);
		values.put("startPos", fileInfo.startPos);
		values.put("fileSize", fileInfo.fileSize);
		// The row count from update is not used: the method returns true whether zero, one or
		// several rows matched the fid.
		db.update(TABLE_DOWN_LIST, values, "fid=?",
				new String[] { fileInfo.fid });
		MyUtils.getContext().getContentResolver().notifyChange(uri, null);
		return true;
	}

	private boolean ishave() {
		boolean ishave = false;
		return ishave;
	}

	/**
	 * 
	 * @Description: 更新下载完成状态
	 * @param fileInfo
	 */
	public synchronized void finishFile(DownloadInfo fileInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("states", fileInfo.status);
		values.put("startPos", fileInfo.startPos);
		values.put("fileSize", fileInfo.fileSize);
		// Writes the same three columns as updateFile; only the notified URI differs.
		db.update(TABLE_DOWN_LIST, values, "fid=?",
				new String[] { fileInfo.fid });

		MyUtils.getContext().getContentResolver().notifyChange(uri2, null);
	}

	/**
	 * 
	 * @Description:更新下载的状态
	 * @param fileInfo
	 */
	public synchronized void updateFileWithstate(DownloadInfo fileInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("states", fileInfo.status);
		values.put("startPos", fileInfo.startPos);
		values.put("fileSize", fileInfo.fileSize);
		db.update(TABLE_DOWN_LIST, values, "fid=?",
				new String[] { fileInfo.fid });

		MyUtils.getContext().getContentResolver().notifyChange(uri3, null);
	}

	/**
	 * 
	 * @Description:更新下载的状态
	 * @param fileInfo
	 */
	public synchronized void updateFileWithstate2(DownloadInfo fileInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("states", fileInfo.status);
		// Only states is written, so startPos and fileSize keep their stored values.
		db.update(TABLE_DOWN_LIST, values, "fid=?",
				new String[] { fileInfo.fid });

		MyUtils.getContext().getContentResolver().notifyChange(uri3, null);
	}

	public synchronized List<DownloadInfo> getFileWithstatus(int status) {
		List<DownloadInfo> fileList = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The states column is declared varchar, so SQLite stores the integer the writers put as
		// text; binding status + "" matches that text. For example, status 3 binds "3".
		Cursor cursor = db.query(TABLE_DOWN_LIST, null, "states=?",
				new String[] { status + "" }, null, null, null);
		while (cursor.moveToNext()) {
			DownloadInfo file = new DownloadInfo();
			file.fid = cursor.getString(cursor.getColumnIndex("fid"));
			file.title = cursor.getString(cursor.getColumnIndex("title"));
			file.downUrl = cursor.getString(cursor.getColumnIndex("downUrl"));
			file.path = cursor.getString(cursor.getColumnIndex("path"));
			file.type = cursor.getString(cursor.getColumnIndex("type"));
			file.status = cursor.getInt(cursor.getColumnIndex("states"));
			// startPos and fileSize are stored as text, and getInt converts them back to 32-bit
			// ints.
			file.startPos = cursor.getInt(cursor.getColumnIndex("startPos"));
			file.fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
			fileList.add(file);
		}
		cursor.close();
		return fileList;
	}

	/**
	 * 
	 * @Description:删除
	 * @param fileInfo
	 */
	public synchronized void removeSong(DownloadInfo fileInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_DOWN_LIST, "fid=?", new String[] { fileInfo.fid });
		System.out.println("数据库的fid::::" + fileInfo.fid);
		// Uses the same URI as finishFile, not the one addSong notifies.
		MyUtils.getContext().getContentResolver().notifyChange(uri2, null);
	}

	public synchronized List<DownloadInfo> getAllFile() {
		List<DownloadInfo> fileList = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_DOWN_LIST, null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			DownloadInfo file = new DownloadInfo();
			file.fid = cursor.getString(cursor.getColumnIndex("fid"));
			file.title = cursor.getString(cursor.getColumnIndex("title"));
			file.downUrl = cursor.getString(cursor.getColumnIndex("downUrl"));
			file.path = cursor.getString(cursor.getColumnIndex("path"));
			file.type = cursor.getString(cursor.getColumnIndex("type"));
			file.status = cursor.getInt(cursor.getColumnIndex("states"));
			file.startPos = cursor.getInt(cursor.getColumnIndex("startPos"));
			file.fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
			fileList.add(file);
		}

		cursor.close();
		return fileList;
	}

	public synchronized List<DownloadInfo> getLoadingFile() {
		List<DownloadInfo> fileList = new ArrayList<DownloadInfo>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Selects every row whose states is not "1", the value getDownedFile selects, so the two
		// queries split the table between them. A row with a NULL states appears in neither,
		// because != against NULL is never true in SQL.
		Cursor cursor = db.query(TABLE_DOWN_LIST, null, "states!=?",
				new String[] { 1 + "" }, null, null, null);
		while (cursor.moveToNext()) {
			DownloadInfo fileinfo = new DownloadInfo();
			fileinfo.fid = cursor.getString(cursor.getColumnIndex("fid"));
			fileinfo.title = cursor.getString(cursor.getColumnIndex("title"));
			fileinfo.path = cursor.getString(cursor.getColumnIndex("path"));
			fileinfo.type = cursor.getString(cursor.getColumnIndex("type"));
			fileinfo.downUrl = cursor.getString(cursor.getColumnIndex("downUrl"));
			fileinfo.status = cursor.getInt(cursor.getColumnIndex("states"));
			fileinfo.startPos = cursor.getInt(cursor.getColumnIndex("startPos"));
			fileinfo.fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
			fileList.add(fileinfo);
		}
		cursor.close();
		return fileList;
	}

	public synchronized boolean isDown(String fid) {
		boolean found = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_DOWN_LIST, null, "fid=?",
				new String[] { fid }, null, null, null);
		// True when at least one row has this fid; only the first row is needed to answer.
		found = cursor.moveToNext();
		cursor.close();
		return found;
	}

	public synchronized List<DownloadInfo> getDownedFile() {
		List<DownloadInfo> fileList = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_DOWN_LIST, null, "states=?",
				new String[] { "1" }, null, null, null);
		// Unlike the other readers, this loop does not read startPos and fileSize, so those fields
		// keep the DownloadInfo defaults.
		while (cursor.moveToNext()) {
			DownloadInfo file = new DownloadInfo();
			file.fid = cursor.getString(cursor.getColumnIndex("fid"));
			file.downUrl = cursor.getString(cursor.getColumnIndex("downUrl"));
			file.title = cursor.getString(cursor.getColumnIndex("title"));
			file.path = cursor.getString(cursor.getColumnIndex("path"));
			file.type = cursor.getString(cursor.getColumnIndex("type"));
			file.status = cursor.getInt(cursor.getColumnIndex("states"));
			fileList.add(file);
		}
		cursor.close();
		return fileList;
	}

	public synchronized List<DownloadInfo> getDownedFile(int type) {
		List<DownloadInfo> fileList = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Both arguments are bound as text to match the varchar columns; type 2 gives type='2' and
		// states='1'.
		Cursor cursor = db.query(TABLE_DOWN_LIST, null, "type=? and states=?",
				new String[] { type + "", "1" }, null, null, null);
		while (cursor.moveToNext()) {
			DownloadInfo file = new DownloadInfo();
			file.fid = cursor.getString(cursor.getColumnIndex("fid"));
			file.downUrl = cursor.getString(cursor.getColumnIndex("downUrl"));

			file.title = cursor.getString(cursor.getColumnIndex("title"));
			file.path = cursor.getString(cursor.getColumnIndex("path"));
			file.type = cursor.getString(cursor.getColumnIndex("type"));
			file.status = cursor.getInt(cursor.getColumnIndex("states"));
			fileList.add(file);
		}
		cursor.close();
		return fileList;
	}
}
