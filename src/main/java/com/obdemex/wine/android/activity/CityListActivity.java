/*
 * Shows the city names stored in the city table of the database that ProvinceDBManager opens, and
 * returns the tapped name to the caller. initDatas decodes each row's third column from GBK bytes,
 * closes the cursor and the database, and then binds the names with an ArrayAdapter. Tapping a row
 * sets the result with the extra "city" and finishes with a slide animation.
 */
package com.obdemex.wine.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.db.ProvinceDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市Activity：选中的城市以resultCode 0、"city"返回给CustomDataActivity
 * 
 */
public class CityListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * CustomDataActivity reads resultCode 0 as the city (1 is the name screen's).
	 */
	private static final int RESULT_CITY = 0;
	private ListView mCityListView;
	private List<String> mCityList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		Button backeButton = (Button) findViewById(R.id.back_button);
		Button centerButton = (Button) findViewById(R.id.center_button);
		backeButton.setOnClickListener(this);
		centerButton.setText("选择城市");
		mCityListView = (ListView) findViewById(R.id.city_list);
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes mCityList directly; this is valid because the adapter shows
				// that same list in the same order.
				intent.putExtra("city", mCityList.get(position));
				setResult(RESULT_CITY, intent);
				finish();
				// overridePendingTransition must come right after finish to replace the default
				// exit animation.
				overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			}
		});
	}

	@Override
	protected void initDatas() {
		ProvinceDBManager dbm = new ProvinceDBManager(this);
		dbm.openDatabase();
		SQLiteDatabase db = dbm.getDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from city", null);
			while (cursor.moveToNext()) {
				// 城市名以GBK编码存放在第3列
				byte[] name = cursor.getBlob(2);
				// Any exception ends the loop early, but the cities added so far are still shown.
				mCityList.add(new String(name, "gbk").trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// closeDatabase runs in finally, so the database is released even when the query
			// fails.
			dbm.closeDatabase();
		}
		mCityListView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item_city_listview, R.id.name, mCityList));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		default:
			break;
		}
	}
}
