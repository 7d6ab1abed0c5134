/*
 * Runs the shake screen. A looping shake animation plays, and a ShakeListenerUtils built with this
 * activity is registered as the accelerometer listener in onResume and removed in onPause.
 * loadData posts the user's stored id and type plus the current location to the shake endpoint.
 * dataProcessing reads the reply's code and, for 1001, builds a Bundle from the 'message' field
 * according to the result type, then opens the result screen through UiController. After a reply,
 * shakeUtils.setStatus(0) is called, except for code 1011, where loginDialog sets status 1 and its
 * buttons or cancel reset it to 0.
 */
package com.obdemex.wine.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.EngagementBean;
import com.obdemex.wine.javabean.GoodsBean;
import com.obdemex.wine.javabean.StoreBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.utils.ShakeListenerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeActivity extends BaseActivity implements OnClickListener {
	private SensorManager mSensorManager;
	private ShakeListenerUtils shakeUtils;

	/**
	 * Defaults only: onCreate overwrites both with SingleBDLocation's values.
	 */
	private double longitude = 104.072227;
	private double latitude = 30.663456;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake_layout);

		// Must exist before onResume registers it as the sensor listener.
		shakeUtils = new ShakeListenerUtils(this);

		this.longitude = SingleBDLocation.getLongitude();
		this.latitude = SingleBDLocation.getLatitude();

		initViews();
	}

	@Override
	protected void initViews() {
		ImageView shakeImageView = (ImageView) findViewById(R.id.shake_imageview);
		Button centerTextView = (Button) findViewById(R.id.center_button);
		centerTextView.setText("摇一摇有惊喜");
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		// 摇一摇动画
		AnimationDrawable animation = (AnimationDrawable) shakeImageView
				.getBackground();
		// Loops the frame animation instead of stopping on the last frame.
		animation.setOneShot(false);
		// 如果前一个动画正在运行，先关闭
		if (animation.isRunning()) {
			animation.stop();
		}
		animation.start();
	}

	protected void onResume() {
		super.onResume();
		// onPause unregisters through this field, relying on onResume having run first, which the
		// activity lifecycle guarantees.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(shakeUtils,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Builds the request body from the 'user_login_file' preferences (current_id and user_type)
	 * plus the live location from SingleBDLocation, then queues a POST on the shared request
	 * queue. A reply goes to dataProcessing; a network error only shows a toast.
	 */
	public void loadData() {

		String UUIDsData = SharedPreferencesUtils
				.getDatasFromSharedPreferences(this,
						"user_login_file", Context.MODE_PRIVATE,
						"current_id");
		SharedPreferencesUtils
				.getDatasFromSharedPreferences(this,
				"user_login_file", Context.MODE_PRIVATE,
						"user_type");
		String type = SharedPreferencesUtils
				.getDatasFromSharedPreferences(this,
						"user_login_file", Context.MODE_PRIVATE,
						"user_type");
		// A JSONException from put is only printed, so the request still goes out with whichever
		// fields were added.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mobile_id", UUIDsData);
			jsonObj.put("mobile_type", type);
			jsonObj.put("longitude", SingleBDLocation.getLongitude());
			jsonObj.put("latitude", SingleBDLocation.getLatitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(this, "mobile/shake/wave", true,
				"user_login_file", Context.MODE_PRIVATE);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.i("shakeActivity", jsonObject.toString());
						dataProcessing(jsonObject);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(ShakeActivity.this,
								"网络连接失败了，先开启网络再试试？",
								Toast.LENGTH_SHORT).show();
					}
				}, RequestUtil.getRequestMap(jsonObj));

		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	// 按返回的type跳转到对应的摇一摇结果
	private void dataProcessing(JSONObject jsonObj) {

		try {
			// getString throws JSONException if 'code' is missing; the catch below then only
			// prints it, and no status reset happens.
			String code = jsonObj.getString("code");
			Bundle bundle = new Bundle();
			if (!StringUtils.isEmpty(code)) {
				// Code 1001 is success, and 'type' picks the result. Types 1, 2 and 4 parse
				// 'message' into a bean stored under the bean's simple class name, which
				// ShakeResultActivity uses as the key to read it back. Type 3 reads
				// message.increaseIntegral, so {"increaseIntegral":20} puts 20 under
				// 'increaseIntegral'. Type 5 passes an empty bundle. Type 0 and unknown types open
				// nothing.
				if (code.equals(String.valueOf(1001))) {
					int type = jsonObj.getInt("type");
					switch (type) {
					case 0:
						break;
					case 1:
						StoreBean storeBean = PaseJsonUtils.paseJson(
								jsonObj.getString("message"), StoreBean.class);
						bundle.putSerializable(
								StoreBean.class.getSimpleName(), storeBean);
						UiController.toShakeResultActivity(this, bundle, type);
						break;
					case 2:
						GoodsBean goodsBean = PaseJsonUtils.paseJson(
								jsonObj.getString("message"), GoodsBean.class);
						bundle.putSerializable(
								GoodsBean.class.getSimpleName(), goodsBean);
						UiController.toShakeResultActivity(this, bundle, type);
						break;
					case 3:
						int increaseIntegral = jsonObj.getJSONObject("message")
								.getInt("increaseIntegral");
						bundle.putInt("increaseIntegral", increaseIntegral);
						UiController.toShakeResultActivity(this, bundle, type);
						break;
					case 4:
						EngagementBean engagementBean = PaseJsonUtils.paseJson(
								jsonObj.getString("message"),
								EngagementBean.class);
						bundle.putSerializable(
								EngagementBean.class.getSimpleName(),
								engagementBean);
						UiController.toShakeResultActivity(this, bundle, type);
						break;
					case 5:
						UiController.toShakeResultActivity(this, bundle, type);
						break;
					default:
						break;
					}
					// Runs after every 1001 reply, whether or not a result screen was opened.
					shakeUtils.setStatus(0);
				} else if (code.equals("1037")) {
					Toast.makeText(
							this,
							SingleCodeMap.getInstance().get(String.valueOf(code)),
							Toast.LENGTH_SHORT).show();
					shakeUtils.setStatus(0);
				} else if (code.equals(String
						.valueOf(1011))) {
					// For 1011, the status change is left to loginDialog.
					loginDialog();
				} else {
					Toast.makeText(
							this,
							SingleCodeMap.getInstance().get(String.valueOf(code)),
							Toast.LENGTH_SHORT).show();
					shakeUtils.setStatus(0);
				}
			} else {
				// Reached only when code is empty; both branches show the toast for that code and
				// reset the status.
				if (!StringUtils.isEmpty(code)
						&& code.equals("1037")) {
					Toast.makeText(
							this,
							SingleCodeMap.getInstance().get(String.valueOf(code)),
							Toast.LENGTH_SHORT).show();
					shakeUtils.setStatus(0);
				} else {
					Toast.makeText(
							this,
							SingleCodeMap.getInstance().get(String.valueOf(code)),
							Toast.LENGTH_SHORT).show();
					shakeUtils.setStatus(0);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Stops shakes being sensed while the screen is not in the foreground.
		mSensorManager.unregisterListener(shakeUtils);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			this.overridePendingTransition(R.anim.left_to_right,
					R.anim.right_to_left);
			break;
		}
	}

	@Override
	protected void initDatas() {
	}

	/**
	 * Asks the user to log in; confirming opens the login screen through UiController.
	 */
	private void loginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，是否先进行登录？");
		builder.setTitle("温馨提示");
		// Set before the dialog is shown; each button, and closing it with Back, sets it back to 0.
		shakeUtils.setStatus(1);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UiController.toLoginActivity(ShakeActivity.this);
				shakeUtils.setStatus(0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				shakeUtils.setStatus(0);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				shakeUtils.setStatus(0);
			}
		});
		builder.create().show();
	}

}
