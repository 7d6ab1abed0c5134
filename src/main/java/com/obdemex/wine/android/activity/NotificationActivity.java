/*
 * Fetches the push messages for this device and lists their title and time. initDatas reads the
 * stored push token from the device_push_status preferences and posts it to push/list through the
 * shared Volley queue. setNotificationData then turns the reply's message array into id/title/time
 * maps bound with a SimpleAdapter. Tapping a row passes that row's id to
 * UiController.toNotificationWebView. A reply with another code shows the mapped text in a toast,
 * while network failures are only logged.
 */
package com.obdemex.wine.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心Activity：本设备收到的推送消息列表，点击一条进入详情
 * 
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	/**
	 * 每条消息：id、title、time
	 */
	private List<Map<String, String>> mNotifications = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_activity_layout);
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		Button backeButton = (Button) findViewById(R.id.back_button);
		Button centerButton = (Button) findViewById(R.id.center_button);
		backeButton.setOnClickListener(this);
		centerButton.setText("消息中心");
		mListView = (ListView) findViewById(R.id.notification_listivew);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mNotifications, the same list the SimpleAdapter displays, so
				// each id lines up with its row.
				UiController.toNotificationWebView(NotificationActivity.this,
						mNotifications.get(position).get("id"));
			}
		});
	}

	@Override
	protected void initDatas() {
		JSONObject jsonObject = new JSONObject();
		try {
			// 消息按本设备的推送token查询
			jsonObject.put("push_token", SharedPreferencesUtils.
					getDatasFromSharedPreferences(this,
					"device_push_status", Context.MODE_PRIVATE,
					"push_token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(this, "push/list", false, null, Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setNotificationData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged, so the list stays empty and the user
						// sees no message.
						Log.i("NotificationActivity", "push/list failed", error);
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	/**
	 * 解析消息列表并显示
	 */
	private void setNotificationData(JSONObject response) {
		try {
			String code = response.getString("code");
			// Only the code "1001" counts as success; any other value, including an empty one,
			// shows the text SingleCodeMap has for it.
			if (!StringUtils.isEmpty(code) && code.equals("1001")) {
				JSONArray jsonArray = response.getJSONArray("message");
				// Clearing first lets a repeated reply replace the list instead of appending
				// duplicates.
				mNotifications.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// getString throws if an item lacks id, title or time. The rest are then
					// skipped and the parse-failure toast appears; rows already added stay in the
					// list, but no adapter is set.
					map.put("id", item.getString("id"));
					map.put("title", item.getString("title"));
					map.put("time", item.getString("time"));
					mNotifications.add(map);
				}
				// The from and to arrays pair keys with views by position: title goes to the title
				// TextView and time to the time TextView, while id is kept only for clicks.
				SimpleAdapter adapter = new SimpleAdapter(this, mNotifications,
						R.layout.item_notification_listivew,
						new String[] { "title", "time" },
						new int[] { R.id.notification_title_textview,
								R.id.notification_time_textview });
				mListView.setAdapter(adapter);
			} else {
				Toast.makeText(this,
						SingleCodeMap.getInstance().get(String.valueOf(code)),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "数据解析失败", Toast.LENGTH_SHORT).show();
		}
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
