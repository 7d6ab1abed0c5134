/*
 * Collects a shop's name, address, phone, contact name, ID card number and two photos, uploads
 * each photo, then posts everything for shop verification. onCreate reads the intent extras to
 * pick the mode. A score_phone extra starts a fresh form; without it, a StoreCheckStatusBean and a
 * code prefill the form from an earlier check. Tapping a photo opens the album, and
 * onActivityResult starts a background upload. The upload's outcome reaches the UI through
 * scoreVerificationHandler, which sets the uploaded flags. Submit validates the text fields,
 * requires both flags, and sends the text together with the image paths and URLs the uploads
 * stored.
 */
package com.obdemex.wine.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.common.ValidateUtils;
import com.obdemex.utils.internet.InternetUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.StoreCheckStatusBean;
import com.obdemex.wine.utils.AlbumUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreVerificationActivity extends BaseActivity implements OnClickListener {
	
	private TextView license_textview,id_card_picture_textview;
	private ProgressBar license_uploading_pb,id_card_picture_uploading_pb;
	private AlbumUtils albumUtils;
	private EditText shopNameEdit,shopAddressEdit,shopPhoneEdit,shopLinkManEdit,idCardNoEdit;
	private String shopName,shopAddress,shopPhone,shopLinkMan,idCardNo;
	private TextView shop_name_textview,shop_address_textview,shop_phone_textview,shop_linkman_name_textview,id_card_no_textview;
	private Bundle bundle;
	private StoreCheckStatusBean storeCheckStatusBean;
	/**
	 * Server path and URL returned by the last successful license upload. They are empty until
	 * then, are passed as the previous path on the next license upload, and go into the submit
	 * body.
	 */
	private String oldLicenseImageRealPath = "",oldLicenseImageUrl = "";
	private String oldIdCardImageRealPath = "",oldIdCardImageUrl = "";
	/**
	 * Only scoreVerificationHandler changes these: messages 1/2 set them true, 3/4 set them false.
	 * Both must be true to submit, and they start false even on a prefilled form, so both photos
	 * have to be uploaded again there.
	 */
	private boolean isUpLoadingLicense = false,isUpLoadingIdCard = false;
	/**
	 * Decides the mode: when non-empty the form is fresh and code is never read; when empty the
	 * bean and code come from the extras.
	 */
	private String scorePhone;
	private String code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.score_verification_activity_layout);
		bundle = getIntent().getExtras();
		// With no extras at all, scorePhone stays null and initViews takes the prefill branch,
		// which reads storeCheckStatusBean.
		if (null != bundle) {
			scorePhone = bundle.getString("score_phone");
			if (StringUtils.isEmpty(scorePhone)) {
				storeCheckStatusBean = (StoreCheckStatusBean) bundle.getSerializable("storeCheckStatusBean");
				code = bundle.getString("code");
			}
		}
		initViews();
		initDatas();
	}
	@Override
	protected void initViews() {
		Button backButton = (Button) findViewById(R.id.back_button);
		Button centerButton = (Button) findViewById(R.id.center_button);
		Button submitButton = (Button) findViewById(R.id.submit_button);
		ImageView license_imageview = (ImageView) findViewById(R.id.license_imageview);
		ImageView id_card_picture_imageview = (ImageView) findViewById(R.id.id_card_picture_imageview);
		license_uploading_pb = (ProgressBar) findViewById(R.id.license_uploading_pb);
		id_card_picture_uploading_pb = (ProgressBar) findViewById(R.id.id_card_picture_uploading_pb);
		license_textview = (TextView) findViewById(R.id.license_textview);
		id_card_picture_textview = (TextView) findViewById(R.id.id_card_picture_textview);
		license_imageview.setOnClickListener(this);
		id_card_picture_imageview.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		centerButton.setText("店铺验证");
		shop_name_textview = (TextView) findViewById(R.id.shop_name_textview);
		shop_address_textview = (TextView) findViewById(R.id.shop_address_textview);
		shop_phone_textview = (TextView) findViewById(R.id.shop_phone_textview);
		shop_linkman_name_textview = (TextView) findViewById(R.id.shop_linkman_name_textview);
		id_card_no_textview = (TextView) findViewById(R.id.id_card_no_textview);
		shopNameEdit = (EditText) findViewById(R.id.shop_name_editview);
		shopAddressEdit = (EditText) findViewById(R.id.shop_address_editview);
		shopPhoneEdit = (EditText) findViewById(R.id.shop_phone_editview);
		shopLinkManEdit = (EditText) findViewById(R.id.shop_linkman_name_editview);
		idCardNoEdit = (EditText) findViewById(R.id.id_card_no_editview);
		// The fresh branch reads the address from SingleBDLocation.location, so that location must
		// already be set. The other branch loads both earlier images and all five text fields from
		// the bean.
		if (!StringUtils.isEmpty(scorePhone)) {
			shopPhoneEdit.setText(scorePhone);
			shopAddressEdit.setText(SingleBDLocation.location.getAddrStr());
		} else {
			Picasso.with(this).load("http://www.shop-server.example:10000/" + storeCheckStatusBean.getLicenseImg()).resize(200, 200).into(license_imageview);
			Picasso.with(this).load("http://www.shop-server.example:10000/" + storeCheckStatusBean.getBustImg()).resize(200, 200).into(id_card_picture_imageview);
			shopNameEdit.setText(storeCheckStatusBean.getStoreName());
			shopAddressEdit.setText(storeCheckStatusBean.getAddress());
			shopPhoneEdit.setText(storeCheckStatusBean.getPhone());
			shopLinkManEdit.setText(storeCheckStatusBean.getName());
			idCardNoEdit.setText(storeCheckStatusBean.getIdCard());
			// Only for code 1030 does each field whose status is 0 get a red failure suffix on its
			// label; other codes just prefill.
			if ("1030".equals(code)) {
				if (storeCheckStatusBean.getName_status() == 0) {
					shop_linkman_name_textview.setText(shop_linkman_name_textview.getText() + "审核失败");
					shop_linkman_name_textview.setTextColor(Color.RED);
				}
				if (storeCheckStatusBean.getIdCard_status() == 0) {
					id_card_no_textview.setText(id_card_no_textview.getText() + "审核失败");
					id_card_no_textview.setTextColor(Color.RED);
				}
				if (storeCheckStatusBean.getLicenseImg_status() == 0) {
					license_textview.setText(license_textview.getText() + "审核失败");
					license_textview.setTextColor(Color.RED);
				}
				if (storeCheckStatusBean.getBustImg_status() == 0) {
					id_card_picture_textview.setText(id_card_picture_textview.getText() + "审核失败");
					id_card_picture_textview.setTextColor(Color.RED);
				}
			}
		}
	}
	@Override
	protected void initDatas() {
		albumUtils = new AlbumUtils(this);
	}
	/**
	 * Accepts the number if ValidateUtils takes it as either a mobile or a landline number.
	 */
	private boolean verifyPhone(String phoneNum) {
		if (ValidateUtils.isPhone(phoneNum) || ValidateUtils.isLandline(phoneNum)) {
			return true;
		} 
		return false;
	}
	/**
	 * Copies the five inputs into the String fields that submitText reads later, so it must run
	 * first. Checks stop at the first failure with one toast; for example, an empty name and a bad
	 * phone show only the shop name toast.
	 */
	private boolean isLegitimate() {
		boolean legitimate = false;
		shopName = shopNameEdit.getText().toString();
		shopAddress = shopAddressEdit.getText().toString();
		shopPhone = shopPhoneEdit.getText().toString();
		shopLinkMan = shopLinkManEdit.getText().toString();
		idCardNo = idCardNoEdit.getText().toString();
		if (StringUtils.isEmpty(shopName)) {
			Toast.makeText(this ,"店铺名有误" ,Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(shopAddress)) {
			Toast.makeText(this ,"店铺详细地址有误" ,Toast.LENGTH_SHORT).show();
		} else if (!verifyPhone(shopPhone)) {
			Toast.makeText(this ,"店铺电话有误" ,Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(shopLinkMan)) {
			Toast.makeText(this ,"联系人姓名有误" ,Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtils.isIdCardNo(idCardNo)) {
			Toast.makeText(this ,"身份证号码有误" ,Toast.LENGTH_SHORT).show();
		} else {
			legitimate = true;
		}
		return legitimate;
	}
	/**
	 * The body holds the text from isLegitimate, the image paths and URLs set by the upload
	 * thread, and current_id from the user_login_file preferences. An accepted response opens the
	 * success screen and closes this one. A rejected code shows its toast inside verificationCode,
	 * and a network error is only logged.
	 */
	private void submitText() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_name", shopLinkMan);
			jsonObject.put("mobile_id_number", idCardNo);
			jsonObject.put("mobile_license_image", oldLicenseImageUrl);
			jsonObject.put("mobile_license_real_path", oldLicenseImageRealPath);
			jsonObject.put("mobile_hand_image", oldIdCardImageUrl);
			jsonObject.put("mobile_hand_real_path", oldIdCardImageRealPath);
			jsonObject.put("mobile_store_name", shopName);
			jsonObject.put("mobile_address", shopAddress);
			jsonObject.put("mobile_store_phone", shopPhone);
			jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences(this ,"user_login_file", Context.MODE_PRIVATE, "current_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(this, "mobile/store/validation", true, "user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest  = new JsonObjectPostRequest(url 
				, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(verificationCode(response.getString("code"))){
						UiController.toScoreVerificationSucceedActivity(StoreVerificationActivity.this);
						finish();
						overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("提交用户资料失败", error.getMessage(), error);
			}
		} ,RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		// Order of checks per tap: fields, then license upload, then ID photo upload; only the
		// first problem is reported.
		case R.id.submit_button:
			if (isLegitimate()) {
				if (isUpLoadingLicense) {
					if (isUpLoadingIdCard) {
						submitText();
					} else {
						Toast.makeText(this, "请上传身份证手持照", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Resets the label, which may still show red failure text, before choosing a new image.
		// onActivityResult treats request code 1 as the license.
		case R.id.license_imageview:
			license_textview.setTextColor(Color.GRAY);
			license_textview.setText("营业执照");
			albumUtils.openAlbum(1);
			break;
		case R.id.id_card_picture_imageview:
			id_card_picture_textview.setTextColor(Color.GRAY);
			id_card_picture_textview.setText("手持身份证照片");
			albumUtils.openAlbum(2);
			break;
		}
	}
	
	private void openAlbum(int requestCode) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent ,requestCode);
	}
	/**
	 * Reads the MediaStore DATA column for the URI and returns the first row's value. It returns
	 * an empty string when the cursor is null or has no rows.
	 */
	private String getImageRealPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String imagePath = "";
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (null != cursor) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				imagePath = cursor.getString(column_index);
			}
		}
		return imagePath;
	}
	
	/**
	 * status 1 is the license and 2 the ID photo, matching the request codes. The network post
	 * runs off the main thread, and results come back as handler messages: 1/2 on success, 3/4 on
	 * a rejected code or any exception.
	 */
	private void uploadingPicture(final Uri uri,final String oldImageRealPath,final int status) {
		if (status == 1) {
			license_uploading_pb.setVisibility(View.VISIBLE);
		} else {
			id_card_picture_uploading_pb.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is taken before the try so the catch block can still send a failure
				// message for the same status.
				Message msg = scoreVerificationHandler.obtainMessage();
				try {
					Log.i("CustomDataActivity", "HttpCode.URL=http://www.shop-server.example:10000/Wine/\noldImageRealPath=" + oldImageRealPath + "\nuri=" + String.valueOf(uri));
					// Normally set in initDatas; this guard covers the case where it is still null
					// when the thread runs.
					if (null == albumUtils) {
						albumUtils = new AlbumUtils(StoreVerificationActivity.this);
					}
					// Sends the previous server path along with the local file path that
					// AlbumUtils resolves from the URI.
					String result = InternetUtils.sendPostContainerFile("http://www.shop-server.example:10000/Wine/upload-file", oldImageRealPath, albumUtils.getImageRealPath(uri));
					JSONObject results = new JSONObject(result);
					Log.i("上传图片返回的数据", result);
					switch (status) {
					case 1:
						if (verificationCode(results.getString("code"))) {
							JSONObject jsonObject = results.getJSONObject("message");
							// The stored path becomes the previous path for the next license
							// upload and, with the URL, part of the submit body.
							oldLicenseImageRealPath = jsonObject.getString("imgRealPath");
							oldLicenseImageUrl = jsonObject.getString("imgUrl");
							msg.what = 1;
						} else {
							msg.what = 3;
						}
						scoreVerificationHandler.sendMessage(msg);
						break;
					case 2:
						if (verificationCode(results.getString("code"))) {
							JSONObject jsonObject = results.getJSONObject("message");
							// Same as the license case, for the ID photo fields.
							oldIdCardImageRealPath = jsonObject.getString("imgRealPath");
							oldIdCardImageUrl = jsonObject.getString("imgUrl");
							msg.what = 2;
						} else {
							msg.what = 4;
						}
						scoreVerificationHandler.sendMessage(msg);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					switch (status) {
					case 1:
						msg.what = 3;
						scoreVerificationHandler.sendMessage(msg);
						break;
					case 2:
						msg.what = 4;
						scoreVerificationHandler.sendMessage(msg);
						break;
					}
				}
			}
		}).start();
	}
	/**
	 * Only the exact string 1001 counts as success. Any other or empty code shows the text
	 * SingleCodeMap gives for that code and returns false.
	 */
	private boolean verificationCode(final String code) {
		if (StringUtils.isEmpty(code) || !code.equals("1001")) {
			// The upload thread calls this too, so the toast is shown on the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(StoreVerificationActivity.this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}
		return true;
	}
	// 1/2: license / ID card photo uploaded, 3/4: license / ID card photo upload failed
	private Handler scoreVerificationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				license_textview.setTextColor(Color.GREEN);
				license_textview.setText("营业执照已上传");
				isUpLoadingLicense = true;
				license_uploading_pb.setVisibility(View.GONE);
				break;
			case 2:
				id_card_picture_textview.setTextColor(Color.GREEN);
				id_card_picture_textview.setText("身份证照已上传");
				id_card_picture_uploading_pb.setVisibility(View.GONE);
				isUpLoadingIdCard = true;
				break;
			case 3:
				license_textview.setTextColor(Color.RED);
				license_textview.setText("营业执照上传失败");
				license_uploading_pb.setVisibility(View.GONE);
				isUpLoadingLicense = false;
				break;
			case 4:
				id_card_picture_textview.setTextColor(Color.RED);
				id_card_picture_textview.setText("身份证照上传失败");
				id_card_picture_uploading_pb.setVisibility(View.GONE);
				isUpLoadingIdCard = false;
				break;
			}
		}
	};
	/**
	 * Only RESULT_OK is handled; request codes other than 1 or 2 are ignored. The upload starts
	 * before the preview is loaded, and a preview exception is only logged and does not affect the
	 * upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			switch (requestCode) {
			case 1:
				// Passes the current stored path, which is empty before the first successful
				// upload of this image.
				uploadingPicture(uri, oldLicenseImageRealPath, requestCode);
				try {
					ImageView imageView = (ImageView)findViewById(R.id.license_imageview);
					Picasso.with(this).load(uri).placeholder(R.drawable.uploading_picture_bg).resize(200, 200).into(imageView);
					imageView.setBackgroundDrawable(null);
				} catch (Exception e) {
					Log.e("Exception", e.getMessage(), e);
				}
				break;
			case 2:
				uploadingPicture(uri, oldIdCardImageRealPath, requestCode);
				try {
					ImageView imageView = (ImageView)findViewById(R.id.id_card_picture_imageview);
					Picasso.with(this).load(uri).placeholder(R.drawable.uploading_picture_bg).resize(200, 200).into(imageView);
					imageView.setBackgroundDrawable(null);
				} catch (Exception e) {
					Log.e("Exception", e.getMessage(), e);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
