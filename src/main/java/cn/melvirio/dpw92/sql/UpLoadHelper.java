/*
 * Creates the uplaodinfo table when a new database is opened through this helper. The table has
 * title, path, total length, uploaded amount and status columns for one file, song-prefixed copies
 * of those, a few integer flags, URL, mark and name columns, and several short text columns.
 * Lengths and progress are declared varchar, so they are stored as text. onUpgrade is empty, so
 * later schema edits reach only new databases.
 */
package cn.melvirio.dpw92.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UpLoadHelper extends SQLiteOpenHelper {

	public UpLoadHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table uplaodinfo ( _id integer primary key autoincrement , title varchar(50) , path varchar(100), totalLengh varchar(30) ,"
				+ " upLoaded varchar(30) ,status varchar(10) ,type integer ,hasSong integer, currentUpLoadFile integer,yuanchuang "
				+ "integer,songTile varchar(50) , songPath varchar(100), songTotalLengh varchar(30) , songUpLoad varchar(30) ,"
				+ "songStatus varchar(10) ,videoUrl varchar(200), songUrl varchar(200) ,videoMark varchar(100), musicMark"
				+ " varchar(200) ,videoName varchar(30), sortid varchar(10),wuzhe varchar(30),fengge varchar(30),daoju varchar(30),dongzuo varchar(30),zuhe varchar(30),tag zuhe varchar(30),vinfo songUrl varchar(300))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
