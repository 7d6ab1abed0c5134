/*
 * Opens the china_city database read-only from the app's database directory. openDatabase first
 * copies the bundled raw resource there when no file exists. getDatabase returns null before
 * openDatabase, after a failed copy, and after closeDatabase, so openDatabase must run first.
 */
package com.obdemex.wine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdemex.tea.android.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @des   省市区数据库：首次打开时把随应用发布的china_city数据库复制到数据库目录
 *
 */
public class ProvinceDBManager {

	private static final String DB_NAME = "china_city.db";

	private Context mContext;
	private SQLiteDatabase mDatabase;

	public ProvinceDBManager(Context context) {
		mContext = context;
	}

	/**
	 * 打开数据库，不存在时先从R.raw.china_city复制
	 */
	public void openDatabase() {
		File dbFile = mContext.getDatabasePath(DB_NAME);
		// Only the file's existence is checked, so the copy runs once per install.
		if (!dbFile.exists()) {
			try {
				copyDatabase(dbFile);
			} catch (IOException e) {
				e.printStackTrace();
				// On failure, mDatabase stays as it was, normally null.
				return;
			}
		}
		mDatabase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private void copyDatabase(File dbFile) throws IOException {
		// The database directory may not exist yet on a fresh install.
		dbFile.getParentFile().mkdirs();
		InputStream in = mContext.getResources().openRawResource(R.raw.china_city);
		FileOutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of stream, and only len bytes of each 4096-byte read are
			// written.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The finally block closes both streams even when the copy throws.
			out.close();
			in.close();
		}
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	/**
	 * 关闭数据库，可重复调用
	 */
	public void closeDatabase() {
		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				mDatabase.close();
			}
			// Clearing the field makes getDatabase return null afterwards and lets a later close
			// do nothing.
			mDatabase = null;
		}
	}
}
