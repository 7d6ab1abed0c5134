/*
 * Lets a user reset a password by phone with two server calls. The first asks the server to send a
 * verification code, and the second submits the phone, the new password and the code. Both buttons
 * go through the shared onClick, which checks the fields and stops with a toast at the first
 * failure. Each request is a JSON body turned into a request map and added to the shared request
 * queue, and each reply is read by its "code" field. Code 1001 on the reset call opens the success
 * screen and closes this one, while the code request's success branch starts a countdown on the
 * code button.
 */
package com.obdemex.wine.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.common.ValidateUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.weight.ButtonCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
	private Button getValidateButton;//获取验证码按钮
	private Button resetSubButton;//完成按钮
	
	private EditText phoneText;//输入手机号码文本输入框
	private EditText pwdText;//输入新密码文本输入框
	private EditText validateCodeText;//输入验证码文本输入框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password_layout);
		initViews();
	}
	
	@Override
	protected void initViews() {
		phoneText = (EditText)findViewById(R.id.reset_phone_input_editview);
		pwdText = (EditText)findViewById(R.id.reset_user_password_editview);
		validateCodeText = (EditText)findViewById(R.id.reset_validate_editview);
		
		getValidateButton = (Button)findViewById(R.id.get_validate_code_button);
		resetSubButton = (Button)findViewById(R.id.reset_pwd_sub_button);
		
		Button centerButton = (Button)findViewById(R.id.center_button);
		Button backButton = (Button)findViewById(R.id.back_button);
		
		centerButton.setText("重置密码");
		// Fills the phone field with the account saved under "user_name" in the "user_login_file"
		// preferences, so a returning user only has to type the code and the new password. An
		// empty stored value leaves the field blank.
		String loginAccount = SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file", Context.MODE_PRIVATE, "user_name");
		if(!StringUtils.isEmpty(loginAccount)){
			phoneText.setText(loginAccount);
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
			}
		});
		
		// Both buttons share this activity's onClick, which tells them apart by view id.
		getValidateButton.setOnClickListener(this);
		resetSubButton.setOnClickListener(this);
	}

	/**
	 * Left empty, and onCreate here does not call it.
	 */
	@Override
	protected void initDatas() {
		
	}

	@Override
	public void onClick(View v) {
		// The phone is read once before the switch because both branches send it.
		String phone = phoneText.getText().toString();
		switch (v.getId()) {
			case R.id.get_validate_code_button:// 获取验证码按钮点击
				// Each failed check shows its toast and breaks out of the switch, so no request is
				// sent and only the first failing check is reported.
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!ValidateUtils.isPhone(phone)) {
					Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
					break;
				}
				getVerification(this, phone);
				break;
			case R.id.reset_pwd_sub_button:// 点击完成按钮
				String pwd = pwdText.getText().toString();
				String inputValidateCode = validateCodeText.getText().toString();
				// This branch has no separate empty check, so isPhone alone decides. The phone,
				// password and code are then checked in that order, and each check stops at its
				// first failure.
				if (!ValidateUtils.isPhone(phone)) {
					Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
					break;
				}
				if(!ValidateUtils.isPassword(pwd)){
					Toast.makeText(this, "密码格式不正确，请重新输入！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if(!ValidateUtils.isVerificationCode(inputValidateCode)){
					Toast.makeText(this, "请输入6位长度的数字验证码！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				resetPwd(this, phone, pwd, inputValidateCode);
				break;
		default:
			break;
		}
	}
	
	/**
	 * 重置密码
	 * @param activity
	 * @param userName
	 * @param password
	 * @param valiadateCode
	 */
	private void resetPwd(final Activity activity, String userName,
			String password, String valiadateCode) {
		// If a put fails, the exception is only printed and the request is still sent with
		// whatever fields were added.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_user_name", userName);
			jsonObject.put("mobile_password", password);
			jsonObject.put("mobile_validate", valiadateCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(this,"password/reset", false, null,
				Context.MODE_PRIVATE);
		
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									String code = response.getString("code");
									// Only code 1001 counts as success. The user is taken to the
									// success screen and this activity is finished, so Back does
									// not return to the form. Any other code is shown as the text
									// SingleCodeMap holds for it.
									if(!StringUtils.isEmpty(code) && code.equals(String.valueOf(1001))){
										Toast.makeText(activity, "重置密码成功!", Toast.LENGTH_SHORT).show();
										UiController.toResetPasswordSuccessActivity(activity);
										finish();
										overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
									}else{
										Toast.makeText(activity, SingleCodeMap.getInstance().get(String.valueOf(code)),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A network or server failure is only logged, so the user sees no
								// message and can press the button again.
								Log.e("---- 获取登录是否重置成功返回值失败 ----",
										error.getMessage(), error);
							}
						}, RequestUtil.getRequestMap(jsonObject));
				SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}
	
	// 获取验证码
	private void getVerification(final Activity activity, String phone) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(activity,"validate-code", false, null,
				Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								Log.i("获取到的注册码json信息", response.toString());
								try {
									String code = response.getString("code");
									// The test is reversed compared with the reset call. A
									// non-empty code other than "1024" is shown as an error, while
									// "1024" or an empty code starts the countdown.
									if(!StringUtils.isEmpty(code) && !code.equals("1024")){
										Toast.makeText(activity, SingleCodeMap.getInstance().get(String.valueOf(code)),
												Toast.LENGTH_SHORT).show();
									}else{
										// The countdown is attached to getValidateButton itself,
										// with the two labels passed here.
										new ButtonCountDownTimer(ResetPasswordActivity.this, getValidateButton, "s后重新获取", "重新获取", 120000, 1000).start();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("获取验证码失败.....", error.getMessage(), error);
							}
						}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(activity).add(jsonObjectPostRequest);
	}
	
}
