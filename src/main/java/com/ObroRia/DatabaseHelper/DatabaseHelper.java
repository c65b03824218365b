/*
 * Opens the app's SQLite database at schema version 2 and builds its schema from an SQL statement
 * stored in the app's string resources. On upgrade from any older version it drops the chat,
 * message and user-info tables and re-runs that same statement, so all earlier rows are lost.
 */
package com.ObroRia.DatabaseHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ObroRia.Activity.R;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int Version=2;
	private static final String DB_NAME="ZhiJian.db";
	private static final String tableNameUserInfo="userinfo";
	private static final String tableNameMessage="messageinfo";
	private static final String tableNameChat="chatinfo";
	/**
	 * Kept so getString can read resources when onCreate or onUpgrade run.
	 */
	private Context context;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, Version);
		this.context=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(getString(R.string.sql_userinfo));
		
	}
	private String getString(int Id) {
		return context.getResources().getString(Id);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+tableNameChat);
		db.execSQL("DROP TABLE IF EXISTS "+tableNameMessage);
		db.execSQL("DROP TABLE IF EXISTS "+tableNameUserInfo);
		
		db.execSQL(getString(R.string.sql_userinfo));
	}

}
