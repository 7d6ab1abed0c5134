/*
 * Shows the point totals for the user stored in the user_login_file preferences, plus the
 * point-exchange rules, and sends taps on to the earn, spend and exchange screens. onCreate binds
 * the views and fetches the rules once. onStart posts the user's type and id to the totals
 * endpoint each time the activity starts. Both replies come back through the shared Volley queue.
 * Code 1001 fills the labels; any other code shows a toast with the text SingleCodeMap gives for
 * it. Row taps pass one of five category constants to UiController.
 */
package com.obdemex.wine.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreActivity extends BaseActivity implements OnClickListener {
	
	private TextView total_score_textview, sign_in_score_textview, shake_score_textview, shopping_score_textview, shake_spend_score_textview, 
					exchange_spend_score_textview, score_exchange_rule_textview;

	/**
	 * Category codes handed to UiController: 1 to 3 go to the earn detail screen, 4 and 5 to the
	 * spend detail screen. 4 and 5 are the two values that MyScoreSpendActivity's switches on its
	 * type handle.
	 */
	private final int SIGN_IN_SCORE = 1;
	private final int SHAKE_SCORE = 2;
	private final int SHOPPING_SCORE = 3;
	private final int SHAKE_SPEND_SCORE = 4;
	private final int EXCHANGE_GOODS_SPEND_SCORE = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because the framework rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_score_activity_layout);
		initViews();
		// The rules are fetched once per creation. The totals are left to onStart so that they
		// refresh more often.
		loadRule();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start, so coming back from the exchange or detail screens posts a fresh
		// totals request.
		initDatas();
	}

	@Override
	protected void initViews() {
		RelativeLayout sign_in_score_layout = (RelativeLayout)findViewById(R.id.sign_in_score_layout);
		RelativeLayout shake_score_layout = (RelativeLayout)findViewById(R.id.shake_score_layout);
		RelativeLayout shopping_score_layout = (RelativeLayout)findViewById(R.id.shopping_score_layout);
		RelativeLayout shake_spend_score_layout = (RelativeLayout)findViewById(R.id.shake_spend_score_layout);
		RelativeLayout exchange_spend_score_layout = (RelativeLayout)findViewById(R.id.exchange_spend_score_layout);
		sign_in_score_layout.setOnClickListener(this);
		shake_score_layout.setOnClickListener(this);
		shopping_score_layout.setOnClickListener(this);
		shake_spend_score_layout.setOnClickListener(this);
		exchange_spend_score_layout.setOnClickListener(this);
		total_score_textview = (TextView)findViewById(R.id.total_score_textview);
		sign_in_score_textview = (TextView)findViewById(R.id.sign_in_score_textview);
		shake_score_textview = (TextView)findViewById(R.id.shake_score_textview);
		shopping_score_textview = (TextView)findViewById(R.id.shopping_score_textview);
		shake_spend_score_textview = (TextView)findViewById(R.id.shake_spend_score_textview);
		exchange_spend_score_textview = (TextView)findViewById(R.id.exchange_spend_score_textview);
		score_exchange_rule_textview = (TextView)findViewById(R.id.score_exchange_rule_textview);
		Button backButton = (Button)findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		Button center_button = (Button)findViewById(R.id.center_button);
		center_button.setText("我的积分");
		Button exchangeButton = (Button)findViewById(R.id.score_exchange_button);
		exchangeButton.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		JSONObject jsonObject = new JSONObject();
		// The body carries the stored user type and id. An exception while filling it is caught
		// here, and the request is still sent with whatever fields were put.
		try {
			jsonObject.put("mobile_type", SharedPreferencesUtils.getDatasFromSharedPreferences
					(MyScoreActivity.this, "user_login_file", Context.MODE_PRIVATE, "user_type"));
			jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences
					(MyScoreActivity.this, "user_login_file", Context.MODE_PRIVATE, "current_id"));
		} catch (Exception e) {
		}
		String url = RequestUtil.getRequestUrl(MyScoreActivity.this, "mobile/integral/total", true, "user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				analysisJson(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}, RequestUtil.getRequestMap(jsonObject));
		RequestQueue mQueue = SingleRequestQueue.getInstance(this);
		mQueue.add(jsonObjectPostRequest);
	}
	
	/**
	 * Only code 1001 fills the labels, from six keys of the message object, each followed by the 分
	 * suffix. A missing key throws inside the try. The labels set before it keep their new text
	 * and the rest keep their old text.
	 */
	private void analysisJson(JSONObject response) {
		try {
			String code = response.getString("code");
			if (!StringUtils.isEmpty(code) && code.equals("1001")) {
				JSONObject jsonObject = response.getJSONObject("message");
		        total_score_textview.setText(jsonObject.getString("totalIntegral") + "分");
		        sign_in_score_textview.setText(jsonObject.getString("signIncreaseIntegral") + "分");
		        shake_score_textview.setText(jsonObject.getString("shakeIncreaseIntegral") + "分");
		        shopping_score_textview.setText(jsonObject.getString("shoppingIncreaseIntegral") + "分");
		        shake_spend_score_textview.setText(jsonObject.getString("shakeReduceIntegral") + "分");
		        exchange_spend_score_textview.setText(jsonObject.getString("shoppingReduceIntegral") + "分");
			}else {
				Toast.makeText(MyScoreActivity.this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	private void loadRule() {
		// A plain GET carrying no user fields. Its listener gets the raw body as a string, which
		// paseScoreRule parses itself.
		StringRequest stringRequest = new StringRequest("http://www.shop.example:10000/Wine/integral/rules", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				paseScoreRule(response);
			}
		
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
			
		});
		// The app's one queue delivers the response on the main thread, so the parser can set the
		// view.
		RequestQueue mQueue = SingleRequestQueue.getInstance(this);
		mQueue.add(stringRequest);
	}

	/**
	 * Parses the raw rules body. Code 1001 puts the message string into the rule label, and other
	 * codes toast the mapped text. A missing code key throws JSONException, which is only printed.
	 */
	private void paseScoreRule(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String code = jsonObject.getString("code");
			if (!StringUtils.isEmpty(code) && code.equals("1001")) {
				score_exchange_rule_textview.setText(jsonObject.getString("message"));
			}else {
				Toast.makeText(MyScoreActivity.this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT).show();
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
			// Called right after finish, so the slide animation pair is used for leaving this
			// screen.
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.sign_in_score_layout:
			UiController.toMyGetScoreActivity(MyScoreActivity.this, SIGN_IN_SCORE);
			break;
		case R.id.shake_score_layout:
			UiController.toMyGetScoreActivity(MyScoreActivity.this, SHAKE_SCORE);
			break;
		case R.id.shopping_score_layout:
			UiController.toMyGetScoreActivity(MyScoreActivity.this, SHOPPING_SCORE);
			break;
		case R.id.shake_spend_score_layout:
			UiController.toMyScoreSpendActivity(MyScoreActivity.this, SHAKE_SPEND_SCORE);
			break;
		case R.id.exchange_spend_score_layout:
			UiController.toMyScoreSpendActivity(MyScoreActivity.this, EXCHANGE_GOODS_SPEND_SCORE);
			break;
		// Opens the exchange screen with no category, since the exchange there is fixed.
		case R.id.score_exchange_button:
			UiController.toMyScoreExchange(MyScoreActivity.this);
			break;
		default:
			break;
		}
	}
}
