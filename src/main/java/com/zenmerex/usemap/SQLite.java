package com.zenmerex.usemap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The game's local database; the game writes the player's ID into GameData. */
public class SQLite extends SQLiteOpenHelper {

	public SQLite(Context context) {
		super(context, "usemap.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE GameData (ID TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The first column of the first row that the query selects, or "" when it selects none. */
	public String SelectStringQuery(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}
}
