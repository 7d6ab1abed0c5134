/*
 * Keeps a history of searched city names in the SQLite table history. The constructor opens one
 * database handle through DbHelper, and the select, insert and delete methods all run raw SQL on
 * that shared handle. closeDb belongs last, because the other methods keep using the handle it
 * closes.
 */
package com.obdemex.wine.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * @des   侧滑查询历史记录数据库操作类
 *
 */
public class CrudManager {

	private DbHelper dbHelper;
	private SQLiteDatabase db;
	private Context mContext;

	// 构造函数，实例化对象时需要传入上下文对象
	public CrudManager(Context context) {
		mContext = context;
		dbHelper = new DbHelper(context);
		db = dbHelper.getReadableDatabase();
	}

	/**
	 * 查出所有的搜索历史城市
	 * 
	 * @return List<> 包含所有内容的集合
	 */
	public List<String> selectHistory() {
		List<String> msgList = new ArrayList<String>();
		String sql = "select cityName from history";
        Cursor cursor = db.rawQuery(sql, null);

		// Rows come back in the order SQLite yields them. An empty table gives an empty list, not
		// null.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				msgList.add(cursor.getString(cursor.getColumnIndex("cityName")));
			}
			cursor.close();
			return msgList;
		} else
			return null;
	}

	/**
	 * 插入城市名字
	 * 
	 * @param cityName
	 *            要插入的数据
	 */
	public void insertHistory(String cityName) {
		String sql = "insert into history (cityName) values(?)";
		// The name is bound as a parameter, so quotes inside it need no escaping.
		db.execSQL(sql, new String[] { cityName});
	}

	/**
	 * 删除所有历史记录
	 */
	public void deleteHistory() {
		String sql = "delete from history";
		db.execSQL(sql);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
