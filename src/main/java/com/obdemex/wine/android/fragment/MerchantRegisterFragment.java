/*
 * Registers a store account from a phone number, a password and an SMS verification code. The code
 * button checks the phone format, posts the number to the validate-code endpoint and, once any
 * response arrives, starts a two-minute countdown on the button. The submit button checks the
 * three fields in turn, then posts them with mobile_type "mobile_store". A 1001 reply is saved to
 * the "user_login_file" preferences under the keys HomePageFragment reads, after which the success
 * screen opens and the hosting activity finishes; other codes show the mapped message.
 */
package com.obdemex.wine.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantRegisterFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "MerchantRegisterFragment";
	private EditText user_phone_edittext;
	private EditText user_password_edittext;
	private EditText input_verification_code_edittext;
	private Button get_verification_code_button;
	private Button submit_button;
	private TextView userAgreementTv;
	/**
	 * These three hold the text last read by the verify methods; submit sends them, so it depends
	 * on all three checks having run just before it.
	 */
	private String user_phone;
	private String user_password;
	private String verification_code;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.merchant_register_layout, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		user_phone_edittext = (EditText) view.findViewById(R.id.user_phone_edittext);
		user_password_edittext = (EditText) view.findViewById(R.id.user_password_edittext);
		input_verification_code_edittext = (EditText) view.findViewById(R.id.input_verification_code_edittext);
		get_verification_code_button = (Button) view.findViewById(R.id.get_verification_code_button);
		submit_button = (Button) view.findViewById(R.id.submit_button);
		userAgreementTv = (TextView) view.findViewById(R.id.user_agreement_textview);
		// All three clickable views share onClick, which switches on the view id.
		userAgreementTv.setOnClickListener(this);
		get_verification_code_button.setOnClickListener(this);
		submit_button.setOnClickListener(this);
	}
	
	private void submit() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_user_name", user_phone);
			jsonObject.put("mobile_validate", verification_code);
			// Fixed type marking a store registration; the same value is saved as user_type on
			// success.
			jsonObject.put("mobile_type", "mobile_store");
			jsonObject.put("mobile_password", user_password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(getActivity(), "register", false, null, Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				saveUserInfo(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("获取用户注册信息失败.....", error.getMessage(), error);
			}
		}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
	}

	private void saveUserInfo(JSONObject response) {
		if (response != null ) {
			 try {
				String code = response.getString("code");
				// Only code 1001 counts as success; a missing message, id or access_token throws
				// and is caught, so nothing is saved and the screen stays.
				if(!StringUtils.isEmpty(code)&& code.equals("1001")){
					JSONObject object = response.getJSONObject("message");
					Long id = object.getLong("id");
					String access_token = object.getString("access_token");
					// 注册成功 将返回的信息存入sharedPreferences类型的xml文件中
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_type", "mobile_store");
					map.put("access_token", access_token);
					// Stored as text; HomePageFragment reads current_id back with "0" as its
					// default.
					map.put("current_id", String.valueOf(id));
					map.put("user_name", user_phone);
					// Saving comes before navigation, so the data is in place before this activity
					// finishes.
					SharedPreferencesUtils.saveDatasInSharedPreferences(getActivity(), "user_login_file", Context.MODE_PRIVATE, map);
					UiController.toRegisterSucceedActivity(getActivity(),user_phone);
					// Finishing removes the registration screen from the back stack once the
					// success screen is open.
					getActivity().finish();
				}else{
					Toast.makeText(getActivity(), SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void getVerification() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Reads the field again instead of using user_phone; onClick calls this right after
			// verifyPhone stored the same text.
			jsonObject.put("mobile_phone", user_phone_edittext.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String Url = RequestUtil.getRequestUrl(getActivity(), "validate-code", false, null, Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(Url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Started on any response, whatever its code: 120000 ms in total with a 1000 ms
				// tick, i.e. two minutes in one-second steps.
				new ButtonCountDownTimer(getActivity(), get_verification_code_button, "s后重新获取", "重新获取", 120000, 1000).start();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("获取验证码失败.....", error.getMessage(), error);
			}
		}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
	}
	
	/**
	 * 手机格式的校验
	 * 
	 * @return
	 */
	private boolean verifyPhone() {
		// Side effect: the text is kept in user_phone for submit and saveUserInfo.
		user_phone = user_phone_edittext.getText().toString();
		return ValidateUtils.isPhone(user_phone);
	}
	
	/**
	 * 密码格式的校验
	 * 
	 * @return
	 */
	private boolean verifyPassword() {
		// Side effect: the text is kept in user_password for submit.
		user_password = user_password_edittext.getText().toString();
		return ValidateUtils.isPassword(user_password);
	}
	
	/**
	 * 验证码格式的校验
	 * 
	 * @return
	 */
	private boolean verifyCode() {
		// Side effect: the text is kept in verification_code for submit.
		verification_code = input_verification_code_edittext.getText().toString();
		return ValidateUtils.isVerificationCode(verification_code);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verification_code_button:
			// Only the phone format is checked before a code is requested.
			if (verifyPhone()) {
				getVerification();
			} else {
				Toast.makeText(getActivity(), "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.user_agreement_textview:
			UiController.toUserAgreementActivity(getActivity());
			break;
		case R.id.submit_button:
			// The checks run in the order phone, password, code. Only the first failure is
			// reported.
			if (verifyPhone()) {
				if (verifyPassword()) {
					if (verifyCode()) {
						submit();
					} else {
						Toast.makeText(getActivity(), "请输入正确格式的验证码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "请输入正确格式的密码", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
