/*
 * Settings screen with a version label, a push-notification switch, an update check, cache
 * clearing, password change, an about page and logout. On creation it asks the server for its
 * settings config and shows the logout button only when the reply code is "1001". Logout posts the
 * stored user name and type. On success it clears the "user_login_file" preferences and closes the
 * screen. The push switch registers or unregisters with XGPushManager and stores the outcome in
 * "device_push_status". The status flag blocks further toggles until the pending push callback
 * returns.
 */
package com.obdemex.wine.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.app.AppUtils;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.utils.update.UpdateManager;
import com.obdemex.wine.controller.UiController;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView version = null;
	/**
	 * Looked up only once the server reports code "1001"; until then it stays null and hidden, so
	 * the logout click can only arrive after it is set.
	 */
	private Button loginOutButton;
	private RelativeLayout checkedUpdateLayout;
	private RelativeLayout clearCacheLayout;
	private Switch pushMessageSwitch;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);
		initViews();
		initDatas();
		checkedLogin();
	}

	@Override
	protected void initViews() {
		Button centerButton = (Button) findViewById(R.id.center_button);
		checkedUpdateLayout = (RelativeLayout) findViewById(R.id.check_update);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache);
		pushMessageSwitch = (Switch) findViewById(R.id.push_switch_button);
		pushMessageSwitch.setTextAppearance(this, -1);
		// Only a stored value of "yes" shows the switch as on; a missing or other value shows it
		// off. The listener is attached later in this method, so setting the state here does not
		// start a push call.
		if ("yes".equals(SharedPreferencesUtils.getDatasFromSharedPreferences(this, "device_push_status", Context.MODE_PRIVATE, "push_status"))) {
			pushMessageSwitch.setChecked(true);
		} else {
			pushMessageSwitch.setChecked(false);
		}
		version = (TextView) findViewById(R.id.version);
		Button leftButton = (Button) findViewById(R.id.back_button);
		centerButton.setText("设置");
		RelativeLayout change_password_layout = (RelativeLayout) findViewById(R.id.change_password_layout);
		RelativeLayout about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		change_password_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);

		leftButton.setOnClickListener(this);
		checkedUpdateLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		pushMessageSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initDatas() {
		String versionName = AppUtils.getVersionName(
				getPackageName(), this);
		if (StringUtils.isEmpty(versionName)) {
			// Fallback label used when the package version name comes back empty.
			versionName = "V1.0";
		}
		version.setText(versionName);
	}

	private void checkedLogin() {
		String url = RequestUtil.getRequestUrl(this,"common/config/setting", true, "user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						try {
							// Any other code leaves the button hidden; a reply without a "code"
							// key throws JSONException, which is caught and only logged.
							if (json.getString("code").equals("1001")) {
								if (loginOutButton == null) {
									loginOutButton = (Button) findViewById(R.id.login_out_button);
								}
								loginOutButton.setVisibility(View.VISIBLE);
								loginOutButton.setOnClickListener(SettingActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(SettingActivity.this, "网络连接失败",Toast.LENGTH_SHORT).show();
					}

				}, null);
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	private void loginOut() {
		String user_name = SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file", Context.MODE_PRIVATE, "user_name");
		// With no stored user name there is nothing to log out, so the button is hidden and no
		// request is sent.
		if (StringUtils.isEmpty(user_name)) {
			loginOutButton.setVisibility(View.GONE);
		} else {
			String user_type = SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file", Context.MODE_PRIVATE, "user_type");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobile_user_name", user_name);
				jsonObject.put("mobile_login_type", user_type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = RequestUtil.getRequestUrl(this, "mobile/login-out", true, "user_login_file", Context.MODE_PRIVATE);
			JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
					url, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							checkResponseData(response);
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(SettingActivity.this, "网络连接失败",Toast.LENGTH_SHORT).show();
						}

					}, RequestUtil.getRequestMap(jsonObject));
			SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
		}
	}

	/**
	 * When the code is missing or not "1001", a message is looked up in SingleCodeMap, shown, and
	 * the user stays on the screen. On success the login preferences file is cleared. A null
	 * response or a JSONException falls through to the finish below.
	 */
	private void checkResponseData(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {
				String code = jsonObject.getString("code");
				if (StringUtils.isEmpty(code) || !code.equals("1001")) {
					Toast.makeText(this,SingleCodeMap.getInstance().get(String.valueOf(code)),Toast.LENGTH_SHORT).show();
					// 退出失败时留在设置页
					return;
				} else {
					SharedPreferencesUtils.removeDatasFromSharedPreferences(
							this, "user_login_file",
							Context.MODE_PRIVATE);
					Toast.makeText(this, "已退出", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after a successful logout, a null response or a parse error, but not after a
		// failure code.
		this.finish();
		overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.check_update:
			UpdateManager updateManager = new UpdateManager(this);
			updateManager.checkUpdate();
			break;
		case R.id.clear_cache:
			deleteFilesByDir();
			break;
		case R.id.change_password_layout:
			UiController.toResetPasswordActivity(this);
			break;
		case R.id.about_layout:
			UiController.toBrandActivity(this);
			break;
		case R.id.login_out_button:
			loginOut();
			break;
		default:
			break;
		}
	}

	/**
	 * Busy gate for the push switch: set to false when a register or unregister call starts and
	 * back to true in each success and failure callback.
	 */
	private boolean status = true;
	
	/**
	 * Persists "yes" or "no" under "push_status"; initViews reads this value to restore the switch
	 * state.
	 */
	private void savePushStatus(String status) {
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("push_status", status);
		SharedPreferencesUtils.saveDatasInSharedPreferences(this, "device_push_status", Context.MODE_PRIVATE, datas);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
		// The application context, not the activity, is passed to the push SDK.
		final Context context = getApplicationContext();
		// While a call is pending, a toggle only shows a toast; the switch still flips on screen
		// but no push call is made.
		if (status) {
			status = false;
			if (ischecked) {
				progressDialog = ProgressDialog.show(SettingActivity.this,
						getResources().getString(R.string.app_name), "正在开启消息推送...");
				progressDialog.setCancelable(true);
				XGPushManager.registerPush(context, new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Toast.makeText(SettingActivity.this, "打开消息推送成功",Toast.LENGTH_SHORT).show();
						// Stored only on success, so the next visit shows the switch as on.
						savePushStatus("yes");
						progressDialog.dismiss();
						status = true;
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						// Registration failure leaves the stored status unchanged and only closes
						// the dialog and releases the gate.
						progressDialog.dismiss();
						status = true;
					}
				});
			} else {
				progressDialog = ProgressDialog.show(SettingActivity.this,getResources().getString(R.string.app_name), "正在关闭消息推送...");
				progressDialog.setCancelable(true);
				XGPushManager.unregisterPush(context, new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						progressDialog.dismiss();
						Toast.makeText(SettingActivity.this, "关闭成功",Toast.LENGTH_SHORT).show();
						savePushStatus("no");
						status = true;
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						progressDialog.dismiss();
						Toast.makeText(SettingActivity.this, "关闭失败",Toast.LENGTH_SHORT).show();
						// Unregistration failure also keeps the stored "push_status", so the
						// switch will show its previous state next time.
						status = true;
					}
				});
			}
		} else {
			Toast.makeText(this, "请勿频繁操作", Toast.LENGTH_SHORT).show();
		}
	}

	private void deleteFilesByDir() {
		Toast.makeText(this, "清理缓存完成", Toast.LENGTH_SHORT).show();
	}
}
