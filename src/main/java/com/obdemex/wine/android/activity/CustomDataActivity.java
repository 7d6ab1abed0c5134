/*
 * Profile editing screen. On start it posts the stored login id to the customer-center endpoint
 * and fills the name, city, phone, sex, birthday, drink level and head picture views from the
 * reply. Edits come from the sex radio group, the drink spinner, a date dialog, name and city
 * screens that reply through onActivityResult, and an album pick followed by a crop that is
 * uploaded on a background thread. That thread writes the new head paths and the status flag,
 * while Handlers made on the main thread show its progress. Saving posts every field at once to
 * customer-set and is refused while an upload runs.
 */
package com.obdemex.wine.android.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.InternetUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.utils.AlbumUtils;
import com.obdemex.wine.weight.CircleImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料Activity
 * 
 */
public class CustomDataActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id passed to showDialog; onCreateDialog and onPrepareDialog both match on it.
	 */
	private final int DATE_DIALOG_ID = 0x01;
	private final int SHOW_DATAPICK = 0;
	/**
	 * Request code shared by the name and city screens; onActivityResult tells their replies apart
	 * by resultCode, 0 for city and 1 for name.
	 */
	private final int REQUEST_CODE = 0;
	private TextView birthday_textview;
	private TextView address_textview;
	/**
	 * mMonth is zero-based, as Calendar and DatePickerDialog use it, so May is stored as 4 and
	 * updateDisplay adds 1 back.
	 */
	private int mYear;
	private int mMonth;
	private CircleImage user_head_imageview;
	private ProgressBar user_head_uploading_pb;
	private int mDay;
	/**
	 * 0 for man, 1 for woman; set from the server reply and from the radio group, and sent as
	 * mobile_sex.
	 */
	private int sex;
	private Uri picUri;
	/**
	 * Request code for the crop step; the album pick before it uses 3.
	 */
	private static final int albumRequestCutCode = 200;
	private AlbumUtils albumUtils;
	private TextView status_textview;
	private TextView user_name;
	private RadioGroup radio_group;
	private RadioButton man_radiobutton;
	private RadioButton woman_radiobutton;
	private TextView phone_textview;
	private RelativeLayout birthday_layout;
	/**
	 * Server path of the current head picture; sent along with each upload, replaced by the path
	 * the upload returns, and sent again on save.
	 */
	private String mobile_head_real_image_path = "";
	// 上传图片状态
	private final int HEAD_UPLODING_IN = 0;
	private final int HEAD_UPLODING_SUCCEED = 1;
	private final int HEAD_UPLODING_FAIL = 2;

	/**
	 * 1 from the upload's start until its thread ends, 0 otherwise; the save button is refused
	 * while it is 1. Volatile, as the upload thread resets it after writing the head paths.
	 */
	private volatile int status;

	/**
	 * Index into strings for the drink level; saveUserInfo sends both the label and this index, so
	 * it must stay within 0..4.
	 */
	private int description;
	private String mobile_head_image;

	private Spinner my_wine_spinner;
	private List<String> strings;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_data_activity_layout);
		// initViews runs first because the reply handled in initDatas writes into the views it
		// looks up.
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		Button backeButton = (Button) findViewById(R.id.back_button);
		Button centerButton = (Button) findViewById(R.id.center_button);
		Button saveButton = (Button) findViewById(R.id.right_button);
		birthday_layout = (RelativeLayout) findViewById(R.id.birthday_layout);
		user_head_imageview = (CircleImage) findViewById(R.id.user_head_imageview);
		user_head_uploading_pb = (ProgressBar) findViewById(R.id.user_head_uploading_pb);
		status_textview = (TextView) findViewById(R.id.status_textview);
		user_name = (TextView) findViewById(R.id.user_name);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		man_radiobutton = (RadioButton) findViewById(R.id.man_radiobutton);
		woman_radiobutton = (RadioButton) findViewById(R.id.woman_radiobutton);
		address_textview = (TextView) findViewById(R.id.address_textview);
		phone_textview = (TextView) findViewById(R.id.phone_textview);
		birthday_textview = (TextView) findViewById(R.id.birthday_textview);
		birthday_layout.setOnClickListener(this);
		user_head_imageview.setOnClickListener(this);
		user_name.setOnClickListener(this);
		radio_group.setOnCheckedChangeListener(new myRadioGroupListener());
		address_textview.setOnClickListener(this);
		birthday_textview.setOnClickListener(this);
		backeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		centerButton.setText("资料编辑");
		saveButton.setText("保存");
		// 我的酒
		my_wine_spinner = (Spinner) findViewById(R.id.my_wine_spinner);
		strings = new ArrayList<String>();
		strings.add("二两倒");
		strings.add("三两倒");
		strings.add("四两倒");
		strings.add("五两倒");
		strings.add("六两倒");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.my_spinner, strings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		my_wine_spinner.setAdapter(adapter);
		// The listener also fires for the initial selection and after setSelection in
		// setCustomData, so description always follows the item shown.
		my_wine_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						description = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	protected void initDatas() {
		// A failure to read or put the id is ignored and the request still goes out without it.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(
					"mobile_id",
					SharedPreferencesUtils.getDatasFromSharedPreferences(this,
							"user_login_file", MODE_PRIVATE,
							"current_id"));
		} catch (Exception e) {
		}
		String url = RequestUtil.getRequestUrl(this, "mobile/customer-center", true,
				"user_login_file", MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setCustomData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	/**
	 * 设置Json数据
	 * 
	 * @param response
	 */
	private void setCustomData(JSONObject response) {
		try {
			String code = response.getString("code");
			// Only code "1001" counts as success; any other code is shown as the text
			// SingleCodeMap maps it to.
			if (!StringUtils.isEmpty(code) && code.equals("1001")) {
				JSONObject jsonObject = response.getJSONObject("message");
				// getString throws JSONException on a missing key, which skips the remaining
				// fields and shows the parse-failure toast; views set before that point keep their
				// new values.
				user_name.setText(jsonObject.getString("nickName"));
				String address = jsonObject.getString("city");
				if (!StringUtils.isEmpty(address)) {
					address_textview.setText(address);
				}
				String phone = jsonObject.getString("phone");
				if (!StringUtils.isEmpty(phone)) {
					phone_textview.setText(phone);
				}
				sex = jsonObject.getInt("sex");
				// A value other than 0 or 1 leaves both buttons as they were, but it is still kept
				// in sex and sent on save.
				switch (sex) {
				case 0:
					man_radiobutton.setChecked(true);
					break;
				case 1:
					woman_radiobutton.setChecked(true);
					break;
				default:
					break;
				}
				String birthday = jsonObject.getString("birthday");
				// With no birthday on record the date starts at today, so the picker always has a
				// valid starting value.
				if (StringUtils.isEmpty(birthday)) {
					setDateTime();
				} else {
					// Example: "1990-05-07" gives mYear 1990, mMonth 4 and mDay 7, which
					// updateDisplay shows again as 1990-05-07.
					String[] data = birthday.split("-");
					mYear = Integer.parseInt(data[0]);
					mMonth = Integer.parseInt(data[1]) - 1;
					mDay = Integer.parseInt(data[2]);
					updateDisplay();
				}
				// Missing or empty description means index 0; an out-of-range index leaves the
				// spinner where it was, and description follows the spinner.
				description = 0;
				if (jsonObject.has("description")) {
					description = StringUtils.isEmpty(jsonObject
							.getString("description")) ? 0 : jsonObject
							.getInt("description");
				}
				if (description >= 0 && description < strings.size()) {
					my_wine_spinner.setSelection(description);
				} else {
					description = my_wine_spinner.getSelectedItemPosition();
				}

				mobile_head_image = jsonObject.getString("headUrl");
				mobile_head_real_image_path = jsonObject.getString("headRealPath");
				// The relative headUrl is appended to the server base and scaled to 100 by 100
				// pixels.
				Picasso.with(CustomDataActivity.this)
						.load("http://www.wineapp.example:10000/" + mobile_head_image).resize(100, 100)
						.into(user_head_imageview);
			} else {
				/** 根据错误码得到错误信息 */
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
	 * 用户修改基本信息完毕后，调用此方法保存数据到服务器
	 */
	private void saveUserInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Any exception while building the body is swallowed, and the fields put before it are
			// still sent.
			jsonObject.put(
					"mobile_id",
					SharedPreferencesUtils.getDatasFromSharedPreferences(this,
							"user_login_file", MODE_PRIVATE,
							"current_id"));
			jsonObject.put("mobile_head_image", mobile_head_image);
			jsonObject.put("mobile_head_real_image_path", mobile_head_real_image_path);
			jsonObject.put("mobile_name", user_name.getText().toString());
			jsonObject.put("mobile_city", address_textview.getText().toString());
			jsonObject.put("mobile_birthday", birthday_textview.getText().toString());
			jsonObject.put("mobile_sex", sex);
			jsonObject.put("mobile_drink_description", strings.get(description));
			jsonObject.put("mobile_drink_description_index", description);
		} catch (Exception e) {
		}
		String url = RequestUtil.getRequestUrl(this, "mobile/customer-set", true,
				"user_login_file", MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String code = response.getString("code");
							if (!StringUtils.isEmpty(code)
									&& code.equals("1001")) {
								Toast.makeText(CustomDataActivity.this, "保存成功",
										Toast.LENGTH_SHORT).show();
								// Only a successful save closes the screen, with the same slide
								// animation as the back button.
								finish();
								overridePendingTransition(R.anim.left_to_right,
										R.anim.right_to_left);
							} else {
								Toast.makeText(
										CustomDataActivity.this,
										SingleCodeMap.getInstance().get(
												String.valueOf(code)),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					// Network errors give no feedback and leave the screen open, so save can be
					// pressed again.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	private void setDateTime() {
		// 获取当前的年、月、日
		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
	}

	/**
	 * 更新日期显示
	 */
	private void updateDisplay() {
		// Month and day are padded to two digits: mMonth 8 and mDay 3 in 2000 give "2000-09-03",
		// while mMonth 11 gives "12". This text is what saveUserInfo sends as mobile_birthday.
		birthday_textview.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based like mMonth, so it is stored unchanged.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity calls this once per id and keeps the dialog; any id other than
		// DATE_DIALOG_ID gives null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Runs before every showing, so the kept dialog opens on the current mYear, mMonth and
		// mDay instead of the date it was built with.
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * 裁剪图片后，调用此方法上传图片到服务器
	 * 
	 * @param uri
	 *            上传的图片path
	 */
	private void uploadingPicture(final Uri uri) {
		// Runs on the main thread: the bar is shown and status set to 1 before the thread starts,
		// so save is refused from this moment on.
		user_head_uploading_pb.setVisibility(View.VISIBLE);
		status = 1;
		// 开始新建一个线程用来上传图片到服务器，同时发送一个Message对象到Handler，以至于更新显示文本状态
		new Thread(new Runnable() {
			@Override
			public void run() {
				/** 获得一个Message实例 */
				Message msg1 = upLoadingSucceedOrFailHandler.obtainMessage();

				// msg1 is obtained before the try so that the catch block can still report failure
				// with it.
				try {
					// The in-progress text goes through a main-thread Handler because this thread
					// must not touch views.
					Message msg = upLodingInHandler.obtainMessage();
					msg.what = HEAD_UPLODING_IN;
					upLodingInHandler.sendMessage(msg);
					Log.i("CustomDataActivity", "HttpCode.URL="
							+ "http://www.wineapp.example:10000/"
							+ "Wine/\nmobile_head_real_image_path="
							+ mobile_head_real_image_path + "\nuri=" + uri);
					// Only reached if the album was never opened through onClick, which otherwise
					// creates albumUtils first.
					if (albumUtils == null) {
						albumUtils = new AlbumUtils(CustomDataActivity.this);
					}
					// 照后的路径
					String result = InternetUtils
							.sendPostContainerFile("http://www.wineapp.example:10000/"
									+ "Wine/upload-file",
									mobile_head_real_image_path,
									albumUtils.getImageRealPath(uri));
					/** 获得返回的Json数据 */
					Log.i("上传头像返回的json数据", result);
					// The post sends the current server path and the local path of the cropped
					// file; a reply that is not JSON with code and message throws, and the catch
					// reports failure.
					JSONObject results = new JSONObject(result);
					/** 检测错误码是否合法 */
					if (verificationCode(results.getString("code"))) {
						/** 从Json数据中取得头像路径和名称 */
						JSONObject jsonObject = results.getJSONObject("message");
						// The new paths are written before status drops to 0, so any save allowed
						// afterwards sends them.
						mobile_head_image = jsonObject.getString("imgUrl");
						mobile_head_real_image_path = jsonObject
								.getString("imgRealPath");
						// 将Handler的what设置为HEAD_UPLODING_SUCCEED
						msg1.what = HEAD_UPLODING_SUCCEED;
						// 向Handler发送这个Message对象
						upLoadingSucceedOrFailHandler.sendMessage(msg1);
					} else {
						// 将Handler的what设置为HEAD_UPLODING_FAIL
						msg1.what = HEAD_UPLODING_FAIL;
						// 向Handler发送这个Message对象
						upLoadingSucceedOrFailHandler.sendMessage(msg1);
					}
					status = 0;
				} catch (Exception e) {
					// Reset on failure too, otherwise save would stay refused for the life of the
					// screen.
					status = 0;
					// 将Handler的what设置为HEAD_UPLODING_FAIL
					msg1.what = HEAD_UPLODING_FAIL;
					// 向Handler发送这个Message对象
					upLoadingSucceedOrFailHandler.sendMessage(msg1);
				}

			}
		}).start();
	}

	/**
	 * True only for "1001"; otherwise shows the mapped error text and returns false. Called from
	 * the upload thread, so the text is shown on the main thread.
	 */
	private boolean verificationCode(final String code) {
		if (!StringUtils.isEmpty(code) && code.equals("1001")) {
			return true;
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CustomDataActivity.this, SingleCodeMap.getInstance().get(String.valueOf(code)),
							Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}
	}

	/**
	 * 上传图片中显示的handler
	 */
	private Handler upLodingInHandler = new Handler() {
		// Both Handlers are created with the Activity on the main thread, so handleMessage runs
		// there even though the upload thread sends the messages.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HEAD_UPLODING_IN:
				status_textview.setVisibility(View.VISIBLE);
				status_textview.setTextColor(Color.CYAN);
				status_textview.setText("头像正在上传");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 上传图片显示成功或失败的Handler
	 */
	private Handler upLoadingSucceedOrFailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HEAD_UPLODING_SUCCEED:
				status_textview.setVisibility(View.VISIBLE);
				status_textview.setTextColor(Color.GREEN);
				status_textview.setText("头像上传成功");
				// The bar is hidden on both outcomes, while the status text stays visible with the
				// result.
				user_head_uploading_pb.setVisibility(View.GONE);
				break;
			case HEAD_UPLODING_FAIL:
				status_textview.setVisibility(View.VISIBLE);
				status_textview.setTextColor(Color.RED);
				status_textview.setText("头像上传失败");
				user_head_uploading_pb.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 3 is the album pick started in onClick; the picked image goes on to cropping under
		// albumRequestCutCode. A cancelled pick with a null intent throws here and is ignored.
		if (requestCode == 3) {
			try {
				Uri uri = intent.getData();
				albumUtils.cutPhoto(uri, albumRequestCutCode);
			} catch (Exception e) {
				return;
			}
		} else if (requestCode == albumRequestCutCode && resultCode == RESULT_OK) {
			// The cropped temp image is uploaded and shown locally at once, without waiting for
			// the server. A cancelled crop leaves the head picture as it was.
			picUri = albumUtils.getTempPicUri();
			uploadingPicture(picUri);
			try {
				Picasso.with(this).load(picUri).resize(100, 100)
						.into(user_head_imageview);
			} catch (Exception e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
		// Checked apart from the chain above. The name and city screens both use REQUEST_CODE, and
		// an empty returned value leaves the text unchanged.
		if (requestCode == REQUEST_CODE && intent != null && intent.getExtras() != null) {
			Bundle bundleData = intent.getExtras();
			switch (resultCode) {
			case 0:/** 有城市数据返回 */
				String resultCity = bundleData.getString("city");
				if (!StringUtils.isEmpty(resultCity)) {
					address_textview.setText(resultCity);
				}
				break;
			case 1:/** 有姓名数据返回 */
				String result = bundleData.getString("name");
				if (!StringUtils.isEmpty(result)) {
					user_name.setText(result);
				}
				break;
			default:
				break;
			}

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
			// status is 1 while an upload runs; saving then would send the old head paths.
			if (status == 0) {
				saveUserInfo();
			} else {
				Toast.makeText(this, "正在上传图片，请稍等", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.user_head_imageview:
			if (albumUtils == null) {
				albumUtils = new AlbumUtils(this);
			}
			// 3 must match the requestCode that onActivityResult checks for the album pick.
			albumUtils.openAlbum(3);
			break;
		case R.id.user_name:
			UiController.toChangeNameActivity(this, REQUEST_CODE, user_name
					.getText().toString());
			break;
		case R.id.address_textview:
			UiController.toCityListActivity(this, REQUEST_CODE);
			break;
		case R.id.birthday_layout:
			// The dialog is opened through pickerHandler, which runs on the main looper after this
			// click has been handled.
			Message msg = new Message();
			if (birthday_layout.equals(v)) {
				msg.what = SHOW_DATAPICK;
			}
			pickerHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler pickerHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * Keeps sex in step with the buttons, using the same 0 and 1 codes that setCustomData reads.
	 */
	class myRadioGroupListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			switch (checkedId) {
			case R.id.man_radiobutton:
				sex = 0;
				break;
			case R.id.woman_radiobutton:
				sex = 1;
				break;
			default:
				break;
			}
		}
	}
}
