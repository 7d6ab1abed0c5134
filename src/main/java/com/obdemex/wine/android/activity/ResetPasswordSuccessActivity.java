/*
 * Shows the confirmation after a password reset and logs the stored account out on the server as
 * soon as the screen is created. onCreate runs initViews and then initDatas, so every creation
 * sends the logout request if the preferences still hold a user name. A reply with code 1001
 * clears the whole "user_login_file" preferences, while other codes and network failures only show
 * a toast. The login button opens the login screen and finishes this one.
 */
package com.obdemex.wine.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordSuccessActivity extends BaseActivity {
	private Button toLoginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password_success_layout);
		initViews();
		// Calling initDatas here sends the logout request once per creation, including when the
		// activity is recreated.
		initDatas();
	}

	@Override
	protected void initViews() {
		toLoginButton = (Button) findViewById(R.id.immediate_login_button);

		Button cenButton = (Button) findViewById(R.id.center_button);
		Button backButton = (Button) findViewById(R.id.back_button);

		cenButton.setText("重置密码");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_right,
						R.anim.right_to_left);
			}
		});

		toLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing after starting the login screen keeps this confirmation out of the
				// back stack.
				UiController.toLoginActivity(ResetPasswordSuccessActivity.this);
				finish();
				overridePendingTransition(R.anim.left_to_right,
						R.anim.right_to_left);
			}
		});
	}

	@Override
	protected void initDatas() {
		loginOut();
	}

	/**
	 * 退出登录
	 */
	private void loginOut() {
		// With no stored user name nothing is sent, so an account that was never saved skips the
		// logout.
		String loginAccount = SharedPreferencesUtils
				.getDatasFromSharedPreferences(this,
						"user_login_file", MODE_PRIVATE,
						"user_name");
		if (!StringUtils.isEmpty(loginAccount)) {
			String loginType = SharedPreferencesUtils
					.getDatasFromSharedPreferences(this,
							"user_login_file", MODE_PRIVATE,
							"user_type");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobile_user_name", loginAccount);
				jsonObject.put("mobile_login_type", loginType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This URL is built with true and the preferences file name, where the reset and code
			// requests pass false and null.
			String url = RequestUtil.getRequestUrl(this, "mobile/login-out",
					true, "user_login_file", Context.MODE_PRIVATE);
			JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
					url, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							checkResponseData(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(ResetPasswordSuccessActivity.this,
									"网络连接失败", Toast.LENGTH_SHORT).show();
						}
					}, RequestUtil.getRequestMap(jsonObject));
			SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
		}
	}

	/**
	 * 判断解析退出状态
	 * 
	 * @param json
	 */
	private void checkResponseData(JSONObject json) {
		// A null reply is ignored. A reply without "code" makes getString throw, and the exception
		// is only printed, leaving the stored login untouched.
		if (json != null) {
			try {
				String code = json.getString("code");
				if (!StringUtils.isEmpty(code)
						&& code.equals("1001")) {
					// 清空用户登录信息
					SharedPreferencesUtils.removeDatasFromSharedPreferences(
							this, "user_login_file", MODE_PRIVATE);
				} else {
					// For any code other than 1001 the stored login is kept and the mapped message
					// is shown.
					Toast.makeText(this,
							SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
