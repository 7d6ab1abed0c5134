/*
 * Opens history.db and creates its single history table (_id, cityName) the first time the
 * database is opened, under schema version 1.
 */
package com.obdemex.wine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @des   搜索历史记录数据库
 *
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "history.db";
	private static final int DB_VERSION = 1;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" makes the statement harmless if the table is already present.
		db.execSQL("create table if not exists history (_id integer primary key autoincrement, cityName text)");
	}

	/**
	 * This does nothing, so raising DB_VERSION would keep the old schema unless code is added
	 * here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
