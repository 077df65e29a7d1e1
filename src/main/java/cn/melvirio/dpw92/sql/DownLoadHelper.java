package cn.melvirio.dpw92.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the download table. Its name must match TABLE_DOWN_LIST in DownLoadListDao. onCreate
 * only runs for a new database file, so schema edits here never reach an existing one.
 */
public class DownLoadHelper extends SQLiteOpenHelper {

	public DownLoadHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table downlaodinfo ( _id integer primary key autoincrement , fid varchar(20) , title varchar(50) , path varchar(100),downUrl varchar(100), type varchar(10) , states varchar(10) , startPos varchar(50), fileSize varchar(50))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
