/*
 * Loads a merchant's store profile into an edit form, uploads a new head image, and posts the
 * edited profile back. onCreate finds the views, then initDatas posts mobile_id to
 * mobile/store-center, and setStoreData fills the form and keeps both head image paths. Tapping
 * the head opens the album through AlbumUtils, and onActivityResult sends the pick to cropping.
 * The crop result is uploaded on a worker thread, which replaces the two head paths. status is 1
 * from the start of the upload until its result is posted back, and the save button refuses while
 * it is 1. saveStoreInfo posts the form and the current head paths to mobile/store-set and closes
 * the screen when the code is "1001".
 */
package com.obdemex.wine.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.HttpCode;
import com.obdemex.utils.internet.InternetUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.utils.AlbumUtils;
import com.obdemex.wine.weight.CircleImage;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺资料Activity（商家的资料编辑）
 * 
 */
public class StoreDataActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * onActivityResult uses these two request codes to tell an album pick from a crop result.
	 */
	private static final int albumRequestCode = 3;
	private static final int albumRequestCutCode = 200;
	private CircleImage user_head_imageview;
	private ProgressBar user_head_uploading_pb;
	private TextView status_textview;
	private EditText store_name_editview;
	private EditText store_address_editview;
	private EditText store_phone_editview;
	private EditText store_phone_reserve_one_editview;
	private EditText store_phone_reserve_two_editview;
	private AlbumUtils albumUtils;
	/**
	 * Both head paths stay empty until setStoreData or a successful upload fills them, and
	 * saveStoreInfo sends whatever they hold at that moment.
	 */
	private String mobile_head_image = "";
	private String mobile_head_real_image_path = "";
	/**
	 * 1 while the head image uploads; save is refused then.
	 */
	private int status;

	/**
	 * Android requires requestWindowFeature before setContentView, and initViews must run before
	 * initDatas because setStoreData writes into the fields that initViews assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.score_data_activity_layout);
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		Button backeButton = (Button) findViewById(R.id.back_button);
		Button centerButton = (Button) findViewById(R.id.center_button);
		Button saveButton = (Button) findViewById(R.id.right_button);
		user_head_imageview = (CircleImage) findViewById(R.id.user_head_imageview);
		user_head_uploading_pb = (ProgressBar) findViewById(R.id.user_head_uploading_pb);
		status_textview = (TextView) findViewById(R.id.status_textview);
		store_name_editview = (EditText) findViewById(R.id.store_name_editview);
		store_address_editview = (EditText) findViewById(R.id.store_address_editview);
		store_phone_editview = (EditText) findViewById(R.id.store_phone_editview);
		store_phone_reserve_one_editview = (EditText) findViewById(R.id.store_phone_reserve_one_editview);
		store_phone_reserve_two_editview = (EditText) findViewById(R.id.store_phone_reserve_two_editview);
		backeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		user_head_imageview.setOnClickListener(this);
		centerButton.setText("店铺资料");
		saveButton.setText("保存");
		// 先显示“我的”页面带来的名称，店铺资料返回后再替换
		store_name_editview.setText(getIntent().getStringExtra("score_Name"));
	}

	@Override
	protected void initDatas() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The user id comes from the "current_id" key in "user_login_file", the same value
			// saveStoreInfo sends.
			jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences(this,
					"user_login_file", MODE_PRIVATE, "current_id"));
		} catch (JSONException e) {
		}
		String url = RequestUtil.getRequestUrl(this, "mobile/store-center", true,
				"user_login_file", MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setStoreData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, RequestUtil.getRequestMap(jsonObject));
		// Volley delivers the response on the main thread, so setStoreData can touch views
		// directly.
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	/**
	 * 显示店铺资料
	 */
	private void setStoreData(JSONObject response) {
		// getString throws when any key is missing, which ends in the "数据解析失败" toast; fields
		// already set before the missing key keep their new text.
		try {
			String code = response.getString("code");
			if (!StringUtils.isEmpty(code) && code.equals("1001")) {
				JSONObject jsonObject = response.getJSONObject("message");
				store_name_editview.setText(jsonObject.getString("name"));
				store_address_editview.setText(jsonObject.getString("address"));
				// 多个电话用逗号隔开：店铺电话、备用电话一、备用电话二
				String[] phones = jsonObject.getString("phone").split(",");
				EditText[] phoneViews = { store_phone_editview,
						store_phone_reserve_one_editview, store_phone_reserve_two_editview };
				for (int i = 0; i < phones.length && i < phoneViews.length; i++) {
					phoneViews[i].setText(phones[i]);
				}
				// headUrl is a relative path shown with the HttpCode.IMAGE_URL prefix;
				// headRealPath is only kept so it can be sent back on upload and save.
				mobile_head_image = jsonObject.getString("headUrl");
				mobile_head_real_image_path = jsonObject.getString("headRealPath");
				if (!StringUtils.isEmpty(mobile_head_image)) {
					Picasso.with(this).load(HttpCode.IMAGE_URL + mobile_head_image)
							.resize(100, 100).into(user_head_imageview);
				}
			} else {
				// Any other code is shown through the SingleCodeMap lookup.
				Toast.makeText(this,
						SingleCodeMap.getInstance().get(String.valueOf(code)),
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "数据解析失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存店铺资料
	 */
	private void saveStoreInfo() {
		// The main phone is always written first, and reserves are appended only if non-empty. For
		// example, "111", "" and "333" give "111,333", so after a reload 333 appears in reserve
		// one. An empty main phone with reserve "222" gives ",222".
		StringBuilder phones = new StringBuilder(store_phone_editview.getText().toString().trim());
		for (EditText reserve : new EditText[] { store_phone_reserve_one_editview,
				store_phone_reserve_two_editview }) {
			String phone = reserve.getText().toString().trim();
			if (!StringUtils.isEmpty(phone)) {
				phones.append(",").append(phone);
			}
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences(this,
					"user_login_file", MODE_PRIVATE, "current_id"));
			// Name and address are sent untrimmed, unlike the phones.
			jsonObject.put("mobile_store_name", store_name_editview.getText().toString());
			jsonObject.put("mobile_address", store_address_editview.getText().toString());
			jsonObject.put("mobile_phone", phones.toString());
			jsonObject.put("mobile_head_image", mobile_head_image);
			jsonObject.put("mobile_head_real_image_path", mobile_head_real_image_path);
		} catch (JSONException e) {
		}
		String url = RequestUtil.getRequestUrl(this, "mobile/store-set", true,
				"user_login_file", MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// optString gives "" when code is missing, so such a response takes the
						// else branch and looks up "".
						String code = response.optString("code");
						if (code.equals("1001")) {
							Toast.makeText(StoreDataActivity.this, "保存成功",
									Toast.LENGTH_SHORT).show();
							// Leaves with the same slide animation as the back button.
							finish();
							overridePendingTransition(R.anim.left_to_right,
									R.anim.right_to_left);
						} else {
							Toast.makeText(StoreDataActivity.this,
									SingleCodeMap.getInstance().get(code),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	/**
	 * 在子线程上传裁剪后的头像，结果回到主线程显示
	 */
	private void uploadingPicture(final Uri uri) {
		// status is set on the main thread before the worker starts, so a save tapped right after
		// cropping is already refused.
		status = 1;
		user_head_uploading_pb.setVisibility(View.VISIBLE);
		showStatus(Color.CYAN, "头像正在上传");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean succeed = false;
				try {
					// The current real path is sent along with the local file path that albumUtils
					// resolves from the uri.
					String result = InternetUtils.sendPostContainerFile(HttpCode.URL + "upload-file",
							mobile_head_real_image_path, albumUtils.getImageRealPath(uri));
					JSONObject results = new JSONObject(result);
					if ("1001".equals(results.getString("code"))) {
						JSONObject jsonObject = results.getJSONObject("message");
						// On success, the uploaded image's url and real path replace the fields,
						// so the next save posts the new image.
						mobile_head_image = jsonObject.getString("imgUrl");
						mobile_head_real_image_path = jsonObject.getString("imgRealPath");
						succeed = true;
					}
				} catch (Exception e) {
					// Any failure, whether network, JSON or a code other than "1001", leaves
					// succeed false and the old paths in place.
					Log.e("StoreDataActivity", "upload failed", e);
				}
				final boolean uploaded = succeed;
				// View changes must run on the main thread, so status is reset and the result is
				// shown there on both outcomes.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						status = 0;
						user_head_uploading_pb.setVisibility(View.GONE);
						if (uploaded) {
							showStatus(Color.GREEN, "头像上传成功");
						} else {
							showStatus(Color.RED, "头像上传失败");
						}
					}
				});
			}
		}).start();
	}

	private void showStatus(int color, String text) {
		status_textview.setVisibility(View.VISIBLE);
		status_textview.setTextColor(color);
		status_textview.setText(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A pick that returns no data is ignored. A pick with data is cropped under
		// albumRequestCutCode, which brings the crop back into the second branch.
		if (requestCode == albumRequestCode && intent != null && intent.getData() != null) {
			albumUtils.cutPhoto(intent.getData(), albumRequestCutCode);
		} else if (requestCode == albumRequestCutCode && resultCode == RESULT_OK) {
			// The cropped image is uploaded and shown locally at once, before the upload finishes.
			Uri picUri = albumUtils.getTempPicUri();
			uploadingPicture(picUri);
			Picasso.with(this).load(picUri).resize(100, 100).into(user_head_imageview);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.right_button:
			if (status == 0) {
				saveStoreInfo();
			} else {
				Toast.makeText(this, "正在上传图片，请稍等", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.user_head_imageview:
			// albumUtils is created on the first head tap. onActivityResult relies on it existing,
			// which holds because the album is opened only from here.
			if (albumUtils == null) {
				albumUtils = new AlbumUtils(this);
			}
			albumUtils.openAlbum(albumRequestCode);
			break;
		default:
			break;
		}
	}
}
