/*
 * Shows the result of a just-published engagement: onCreate builds the views, then initDatas POSTs
 * the appointment id taken from the launching Intent and fills five text fields from the server's
 * reply. The id is kept in a field so the header's back button can open the detail screen for the
 * same appointment. Both header buttons close this screen with the same reverse slide animation.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.DateUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchEngagementSucceedActivity extends BaseActivity implements OnClickListener {
	private TextView engagement_theme_textview, engagement_time_textview, engagement_address_textview, engagement_people_num_textview,
			who_pay_textview;
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch_engagement_succeed_layout);
		// initViews has to run first, since the response callback started by initDatas writes into
		// the TextView fields it assigns.
		initViews();
		initDatas();

	}

	/**
	 * Looks up the header buttons and the five result fields. Only the back and right buttons get
	 * click handlers; the center button just shows a title.
	 */
	@Override
	protected void initViews() {
		Button back_button = (Button) findViewById(R.id.back_button);
		back_button.setText("详情");
		back_button.setOnClickListener(this);
		Button center_button = (Button) findViewById(R.id.center_button);
		center_button.setText("约茶令发布成功\t");
		Button right_button = (Button) findViewById(R.id.right_button);
		right_button.setText("完成");
		right_button.setOnClickListener(this);

		engagement_theme_textview = (TextView) findViewById(R.id.engagement_theme_textview);
		engagement_time_textview = (TextView) findViewById(R.id.engagement_time_textview);
		engagement_address_textview = (TextView) findViewById(R.id.engagement_address_textview);
		engagement_people_num_textview = (TextView) findViewById(R.id.engagement_people_num_textview);
		who_pay_textview = (TextView) findViewById(R.id.who_pay_textview);
	}

	@Override
	protected void initDatas() {
		JSONObject jsonObject = new JSONObject();
		// Stored in the field as well as sent, because onClick passes the same id on to the detail
		// screen.
		id=getIntent().getExtras().getInt("appointment_id");
		try {
			jsonObject.put("appointment_id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Builds the full endpoint URL for the save-success path. The remaining arguments name a
		// private preferences file that RequestUtil is handed.
		String url = RequestUtil.getRequestUrl(LaunchEngagementSucceedActivity.this, "mobile/appointment/save-success", true,
				"user_login_file", MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String code = response.getString("code");
					// Only code "1001" counts as success. Any other code, including an empty one,
					// is looked up in SingleCodeMap and shown as a short toast.
					if (!StringUtils.isEmpty(code) && code.equals("1001")) {
						JSONObject jsonObuject = response.getJSONObject("message");

						engagement_theme_textview.setText(jsonObuject.getString("theme"));
						// appointTime is read as epoch milliseconds and formatted to minute
						// precision, so 0 would show as the start of 1970 in the device's time
						// zone.
						engagement_time_textview.setText(DateUtils.parseLongDateToStringDate(new Date(jsonObuject.getLong("appointTime")), "yyyy-MM-dd HH:mm"));
						engagement_address_textview.setText(jsonObuject.getString("address"));
						// Appending "" turns the count into text. setText(int) would otherwise
						// treat the number as a string resource id.
						engagement_people_num_textview.setText(jsonObuject.getInt("personNumber")+"");
						who_pay_textview.setText(jsonObuject.getString("payType"));


					} else {
						Toast.makeText(LaunchEngagementSucceedActivity.this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures are only logged; the fields keep whatever the layout shows by
				// default.
				Log.e("LaunchEngagementSucceedActivity", error.getMessage(), error);
			}
		}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// The back button opens the detail screen for this appointment and then finishes, so
			// this screen is not left on the back stack.
			UiController.toEngagementDetailActivity(LaunchEngagementSucceedActivity.this, id);
			LaunchEngagementSucceedActivity.this.finish();
			LaunchEngagementSucceedActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.right_button:
			LaunchEngagementSucceedActivity.this.finish();
			LaunchEngagementSucceedActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		}
	}
}
