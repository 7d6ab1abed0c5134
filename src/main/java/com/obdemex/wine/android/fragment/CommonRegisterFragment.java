/*
 * Registers a mobile customer in two network steps. A tap on the code button checks the typed
 * phone and posts it to "validate-code"; when the reply code is "1024", a 120-second countdown
 * starts on that button. A tap on submit checks phone, password and code in that order and posts
 * them to "register". On a "1001" reply the returned id and access token, together with the phone,
 * are saved to the "user_login_file" preferences and the success screen opens. Other reply codes
 * are shown as toasts through SingleCodeMap.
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

public class CommonRegisterFragment extends Fragment implements View.OnClickListener {
	private final static String TAG = "CommonRegisterFragment";
	private EditText user_phone_edittext;
	private EditText user_password_edittext;
	private EditText input_verification_code_edittext;
	private Button get_verification_code_button;
	private Button submit_button;
	private TextView userAgreementTv;

	/**
	 * Filled by the verify methods at click time; submit reads these fields, not the edit texts,
	 * so a verify call must come before it.
	 */
	private String user_phone;
	private String user_password;
	private String verification_code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_register_layout,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		user_phone_edittext = (EditText) view
				.findViewById(R.id.user_phone_edittext);
		user_password_edittext = (EditText) view
				.findViewById(R.id.user_password_edittext);
		input_verification_code_edittext = (EditText) view
				.findViewById(R.id.input_verification_code_edittext);
		get_verification_code_button = (Button) view
				.findViewById(R.id.get_verification_code_button);
		submit_button = (Button) view.findViewById(R.id.submit_button);
		userAgreementTv = (TextView) view.findViewById(R.id.user_agreement_textview);

		userAgreementTv.setOnClickListener(this);
		get_verification_code_button.setOnClickListener(this);
		submit_button.setOnClickListener(this);
	}

	private void submit() {
		// A failed put is only logged, so the request still goes out with whatever fields were
		// added before the failure.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_user_name", user_phone);
			jsonObject.put("mobile_validate", verification_code);

			jsonObject.put("mobile_type", "mobile_customer");
			jsonObject.put("mobile_password", user_password);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = RequestUtil.getRequestUrl(getActivity(), "register",
				false, null, Context.MODE_PRIVATE);
		// Kept as a final local so the listener below can capture it; saveUserInfo relies on the
		// value it restores.
		final String registeredPhone = user_phone;

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						user_phone = registeredPhone;
						saveUserInfo(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("注册失败", error.getMessage(), error);
					}
				}, RequestUtil.getRequestMap(jsonObject));

		// The request is queued asynchronously, so onClick returns at once and the listeners run
		// later.
		SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
	}

	private void saveUserInfo(JSONObject response) {
		// A null response ends here with no feedback. A missing "code" or "message" key makes
		// getString or getJSONObject throw JSONException, which is caught and only logged below.
		if (response != null) {
			try {
				String code = response.getString("code");
				// Only the exact code "1001" counts as success. For example, a reply of "1002"
				// falls to the toast branch, which shows the SingleCodeMap text for "1002".
				if (!StringUtils.isEmpty(code) && code.equals("1001")) {
					JSONObject object = response.getJSONObject("message");
					Long id = object.getLong("id");
					String access_token = object.getString("access_token");
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_type", "mobile_customer");
					map.put("access_token", access_token);
					map.put("current_id", String.valueOf(id));
					// user_phone is the phone that submit registered, set back by its listener even
					// if a later tap on the code button read another one.
					map.put("user_name", user_phone);
					SharedPreferencesUtils.saveDatasInSharedPreferences(
							getActivity(), "user_login_file",
							Context.MODE_PRIVATE, map);
					
					UiController.toCustomRegisterSucceedActivity(getActivity());
					// Closing this screen keeps the registration form from coming back on back
					// navigation from the success screen.
					getActivity().finish();
				} else {
					Toast.makeText(
							getActivity(),
							SingleCodeMap.getInstance().get(
									String.valueOf(code)), Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getVerification() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The phone is read again from the edit text; onClick only calls this method after
			// verifyPhone has accepted that same text.
			jsonObject.put("mobile_phone", user_phone_edittext.getText());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("parameter", jsonObject.toString());
		String url = RequestUtil.getRequestUrl(getActivity(),
				"validate-code", false, null, Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The user may have left the screen before the reply: nothing to show.
						if (null == getActivity()) {
							return;
						}
						try {
							String code = response.getString("code");
							if (!StringUtils.isEmpty(code)
									&& code.equals("1024")) {
								// 120000 ms in total with 1000 ms ticks, so the button counts down
								// for 120 seconds in one-second steps.
								ButtonCountDownTimer timer = new ButtonCountDownTimer(
										getActivity(),
										get_verification_code_button,
										"s后重新获取", "重新获取", 120000, 1000);
								timer.start();
							} else {
								Toast.makeText(
										getActivity(),
										SingleCodeMap.getInstance().get(
												String.valueOf(code)),
										Toast.LENGTH_SHORT).show();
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

		SingleRequestQueue.getInstance(getActivity()).add(
				jsonObjectPostRequest);

	}

	private boolean verifyPhone() {
		// The raw text is stored before it is checked, so user_phone holds the input even when it
		// is rejected.
		user_phone = user_phone_edittext.getText().toString();
		return ValidateUtils.isPhone(user_phone);
	}

	private boolean verifyPassword() {
		user_password = user_password_edittext.getText().toString();
		return ValidateUtils.isPassword(user_password);
	}

	private boolean verifyCode() {
		verification_code = input_verification_code_edittext.getText()
				.toString();
		return ValidateUtils.isVerificationCode(verification_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verification_code_button:
			// Requesting a code needs only a valid phone; the password and code fields are not
			// read here.
			if (verifyPhone()) {
				getVerification();
			} else {
				Toast.makeText(getActivity(), "请输入正确格式的手机号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.submit_button:
			// The checks run phone, then password, then code. The first one that fails shows its
			// toast and stops the chain, so later fields are not read into their fields.
			if (verifyPhone()) {
				if (verifyPassword()) {
					if (verifyCode()) {
						submit();
					} else {
						Toast.makeText(getActivity(), "请输入正确格式的验证码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "请输入正确格式的密码",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "请输入正确格式的手机号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.user_agreement_textview:
			UiController.toUserAgreementActivity(getActivity());
			break;
		}
	}

}
