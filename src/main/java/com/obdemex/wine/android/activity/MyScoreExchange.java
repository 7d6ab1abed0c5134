/*
 * Trades points for a fixed exchange. A tap on the exchange button posts the stored user type and
 * id with exchange_type exchange_wave and exchange_number 3, then toasts the server's answer. The
 * status field serves as an in-flight flag: it is set on send and cleared by either Volley
 * listener. Taps while a request is pending only show a warning toast and do not send a second
 * exchange.
 */
package com.obdemex.wine.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreExchange extends BaseActivity implements OnClickListener {

	/**
	 * 0 while no exchange request is pending, 1 from a tap until that request's response or error
	 * listener runs. Both listeners set it back to 0.
	 */
	private int status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_score_exchange_layout);
		initViews();
		// initDatas is empty here, so nothing is fetched until the button is tapped.
		initDatas();
	}

	@Override
	protected void initViews() {
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		Button center_button = (Button) findViewById(R.id.center_button);
		center_button.setText("积分兑换");
		Button exchangeScoreButton = (Button) findViewById(R.id.exchange_score_button);
		exchangeScoreButton.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
	}

	private void exchangeScore() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_type", SharedPreferencesUtils
					.getDatasFromSharedPreferences(MyScoreExchange.this,
							"user_login_file", Context.MODE_PRIVATE, "user_type"));
			jsonObject.put("mobile_id", SharedPreferencesUtils
					.getDatasFromSharedPreferences(MyScoreExchange.this,
							"user_login_file", Context.MODE_PRIVATE, "current_id"));
			// Type and count are constants, so every tap asks for the same exchange of 3.
			jsonObject.put("exchange_type", "exchange_wave");
			jsonObject.put("exchange_number", 3);
		} catch (Exception e) {
		}
		String url = RequestUtil.getRequestUrl(MyScoreExchange.this,
				"mobile/others/exchange", true, "user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						analysisJson(response);
						// Cleared after the toast is shown; analysisJson catches its own
						// JSONException, so this line is reached either way.
						status = 0;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						status = 0;
					}
				}, RequestUtil.getRequestMap(jsonObject));
		RequestQueue mQueue = SingleRequestQueue.getInstance(this);
		mQueue.add(jsonObjectPostRequest);
	}

	private void analysisJson(JSONObject response) {
		try {
			String code = response.getString("code");
			// Code 1001 shows a success toast, and other codes show the SingleCodeMap text for the
			// code.
			if (!StringUtils.isEmpty(code) && code.equals("1001")) {
				Toast.makeText(MyScoreExchange.this, "兑换成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyScoreExchange.this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right,
					R.anim.right_to_left);
			break;
		case R.id.exchange_score_button:
			// Trace: the first tap sees 0, sets 1 and sends. A second tap before the reply sees 1
			// and only toasts. The reply sets 0 again. The break sits inside the if, so the toast
			// below runs only on the busy path.
			if (status == 0) {
				status = 1;
				exchangeScore();
				break;
			}
			Toast.makeText(this, "操作频繁", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

}
