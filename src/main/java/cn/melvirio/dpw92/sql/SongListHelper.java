/*
 * Creates the songlistinfo table that SongListDao uses, once, when its database file is new; the
 * table name must match TABLE_SONG_LIST. onUpgrade does nothing, so schema changes here reach only
 * freshly created databases.
 */
package cn.melvirio.dpw92.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongListHelper extends SQLiteOpenHelper {

	public SongListHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table songlistinfo(_id integer primary key autoincrement,"
				+ "sid varchar(20),vid varchar(20),mid varchar(20),url varchar(50),img_url varchar(50),url_down varchar(50),"
				+ "bgpic varchar(50),title varchar(20)" + ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
