/*
 * Collects the details of a tea appointment (theme, date, time, address, who pays, party size,
 * description, a discussion flag and one uploaded image) and posts them to the server. On creation
 * it seeds the picker fields from the clock and sends a config request that can prompt for login.
 * Date and time pickers open through pickerHandler and managed dialogs. The image goes album pick,
 * then crop, then a background upload thread whose results (imageUrl, imageRealPath, status) are
 * read later by inputIsEmpty. The right button reads the widgets, validates, and only on success
 * calls createEngagement, which opens the success screen with the returned id.
 */
package com.obdemex.wine.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名 ：LaunchEngagementActivity <br>
 * 功能：发布约茶Activity <br>
 * */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LaunchEngagementActivity extends BaseActivity implements
		View.OnClickListener {

	// 谁买单布局是否显示
	private boolean who_pay_layout_status = false;

	// 人数布局是否显示
	private boolean people_num_layout_status = false;

	// 谁买单布局
	private RelativeLayout who_pay_layout;

	// 谁买单下啦布局
	private LinearLayout who_pay_radioGroup;

	// 人数布局
	private RelativeLayout people_num_layout;

	// 人数下啦布局
	private LinearLayout people_num_radiogroup;

	// 是否允许在店内讨论
	private int discuss = 2;

	// 约茶主题
	private EditText engagement_theme_editview;

	// 约茶日期
	private TextView engagement_date_textview;

	// 约茶时间
	private TextView engagement_time_textview;

	// 约茶地址
	private TextView engagement_site_textview;

	// 约茶描述
	private EditText engagement_describe_editview;

	// 用户选择
	private ImageView user_select_image;

	// 点击选择图片
	private ImageView user_click_image;

	// 显示所选内容
	private TextView who_pay_value_textview;

	// 人数
	private TextView people_num_value_textview;

	// 谁买单
	private ImageView who_pay_image;

	// 选择人数
	private ImageView people_num_image;

	// 选择的日期
	private String date;

	// 选择的时间
	private String time;

	// 选择的日期时间
	private String date_time;

	// 选择的主题
	private String theme;

	// 选择的约茶描述
	private String remark;

	// 选择的约茶地址
	private String address;

	// 选择的人数
	private String people_num_str;

	// 谁买单类型
	private String who_pay_str;

	// 选择人数
	private int engagementNum;

	// 设置约茶地址
	private String pkAddress;

	// 谁买单按钮list
	private List<Button> who_pay_list;

	// 约茶人数按钮list
	private List<Button> people_num_list;

	// 我付按钮
	private Button i_pay_button;

	// 你付按钮
	private Button you_pay_button;

	// AA按钮
	private Button aa_button;

	// 随机按钮
	private Button random_button;

	// 二人桌
	private Button two_num_button;

	// 四人局
	private Button four_num_button;

	// 六人局
	private Button six_num_button;

	// 八人以上
	private Button eight_num_button;

	// 是否允许店内讨论
	private CheckBox site_is_discuss_checkbox;

	/**
	 * Shared by loadLoginInfo and createEngagement; each call replaces it, and each response or
	 * error listener dismisses whichever dialog is current at that moment.
	 */
	private ProgressDialog progressDialog;

	// 选择的年月日时分
	private int mYear;
	/**
	 * Zero-based, as Calendar.MONTH and DatePicker report it; updateDisplay adds one only for the
	 * text.
	 */
	private int mMonth;
	private int mDay;
	/**
	 * 24-hour value, matching the TimePickerDialog created with is24HourView set to true.
	 */
	private int mHour;
	private int mMinute;

	// 常量
	private static final int SHOW_DATAPICK = 0;
	/**
	 * SHOW_* are message codes for pickerHandler, while *_DIALOG_ID are the ids given to
	 * showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int SHOW_TIMEPICK = 2;
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;
	/**
	 * IN is handled by uploadingInHandler and SUCCEES/LOSE by uploadingHandler; they share numbers
	 * with the dialog ids but go to different handlers.
	 */
	private static final int IMAGE_UPLOADING_IN = 1; // --图片上传中
	private static final int IMAGE_UPLOADING_SUCCEES = 2; // --图片上传成功
	private static final int IMAGE_UPLOADING_LOSE = 3; // --图片上传失败

	/**
	 * Created lazily, either on the first album tap or inside the upload thread.
	 */
	private AlbumUtils albumUtils;
	/**
	 * uri is the album selection before cropping; picUri is the cropped temp file, kept so a
	 * failed upload can be retried by tapping the preview.
	 */
	private Uri uri;
	private Uri picUri;
	/**
	 * Request code for the crop result; the album pick itself uses request code 1.
	 */
	private static final int albumRequestCutCode = 200;

	private ProgressBar uploding_image_pb;

	private TextView uploading_status_tip_textview;

	/**
	 * Filled by the upload thread on success and sent as common_image_url.
	 */
	private String imageUrl;

	/**
	 * Starts empty and is passed to every upload, then replaced by the server's imgRealPath;
	 * validation requires it non-empty.
	 */
	private String imageRealPath = "";

	/**
	 * 0 before any result, 1 after success, 2 after failure; only 2 makes a tap on the preview
	 * start a retry. Written only on the main thread.
	 */
	private int image_uploading_status;
	
	private String mobileType;
	
	private String mobileId;
	
	/**
	 * 0 while an upload is pending (and initially), 1 once the worker has finished, whether it
	 * succeeded or failed; written from the worker thread and read by inputIsEmpty.
	 */
	private int status;
	
	/**
	 * The address picker must return this same value as its result code, or onActivityResult
	 * ignores its data.
	 */
	private final int REQUEST_CODE = 2;

	/*
	 * 初始化操作（non-Javadoc）
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the framework rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch_engagement_activity_layout);
		// Views must exist before initDatas, because the config request shows a progress dialog on
		// this activity.
		initViews();
		initDatas();
	}

	/**
	 * 初始化控件
	 * */
	@Override
	protected void initViews() {
		// Looks up every widget, registers this activity as their click listener, and collects the
		// choice buttons into two lists in layout order so the BG helpers can restyle a whole
		// group.
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		Button centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setText(R.string.publish_tea);
		Button rightButton = (Button) findViewById(R.id.right_button);
		// Clicking it runs getWidgetValue, then inputIsEmpty, then createEngagement.
		rightButton.setText("完成");
		rightButton.setOnClickListener(this);
		who_pay_layout = (RelativeLayout) findViewById(R.id.who_pay_layout);
		who_pay_layout.setOnClickListener(this);
		who_pay_radioGroup = (LinearLayout) findViewById(R.id.who_pay_radiogroup);
		people_num_layout = (RelativeLayout) findViewById(R.id.people_num_layout);
		people_num_layout.setOnClickListener(this);
		people_num_radiogroup = (LinearLayout) findViewById(R.id.people_num_radiogroup);
		engagement_theme_editview = (EditText) findViewById(R.id.engagement_theme_editview);
		engagement_date_textview = (TextView) findViewById(R.id.engagement_date_textview);
		engagement_date_textview.setOnClickListener(this);
		engagement_time_textview = (TextView) findViewById(R.id.engagement_time_textview);
		engagement_time_textview.setOnClickListener(this);
		engagement_site_textview = (TextView) findViewById(R.id.engagement_site_textview);
		engagement_site_textview.setOnClickListener(this);
		engagement_describe_editview = (EditText) findViewById(R.id.engagement_describe_editview);
		who_pay_value_textview = (TextView) findViewById(R.id.who_pay_value_textview);
		people_num_value_textview = (TextView) findViewById(R.id.people_num_value_textview);
		user_select_image = (ImageView) findViewById(R.id.user_select_image);
		user_select_image.setOnClickListener(this);
		uploding_image_pb = (ProgressBar) findViewById(R.id.uploding_image_pb);
		user_click_image = (ImageView) findViewById(R.id.user_click_image);
		user_click_image.setOnClickListener(this);
		uploading_status_tip_textview = (TextView) findViewById(R.id.uploading_status_tip_textview);
		who_pay_image = (ImageView) findViewById(R.id.who_pay_image);
		people_num_image = (ImageView) findViewById(R.id.people_num_image);
		who_pay_list = new ArrayList<Button>();
		people_num_list = new ArrayList<Button>();
		i_pay_button = (Button) findViewById(R.id.i_pay_button);
		i_pay_button.setOnClickListener(this);
		who_pay_list.add(i_pay_button);
		you_pay_button = (Button) findViewById(R.id.you_pay_button);
		you_pay_button.setOnClickListener(this);
		who_pay_list.add(you_pay_button);
		aa_button = (Button) findViewById(R.id.aa_button);
		aa_button.setOnClickListener(this);
		who_pay_list.add(aa_button);
		random_button = (Button) findViewById(R.id.random_button);
		random_button.setOnClickListener(this);
		who_pay_list.add(random_button);
		two_num_button = (Button) findViewById(R.id.two_num_button);
		two_num_button.setOnClickListener(this);
		people_num_list.add(two_num_button);
		four_num_button = (Button) findViewById(R.id.four_num_button);
		four_num_button.setOnClickListener(this);
		people_num_list.add(four_num_button);
		six_num_button = (Button) findViewById(R.id.six_num_button);
		six_num_button.setOnClickListener(this);
		people_num_list.add(six_num_button);
		eight_num_button = (Button) findViewById(R.id.eight_num_button);
		eight_num_button.setOnClickListener(this);
		people_num_list.add(eight_num_button);
		site_is_discuss_checkbox = (CheckBox) findViewById(R.id.site_is_discuss_checkbox);
		// Checked maps to discuss 1 and unchecked to 2; the field's initial 2 stands until the
		// listener first fires.
		site_is_discuss_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							discuss = 1;
						} else {
							discuss = 2;
						}
					}
				});

	}

	/**
	 * 初始化数据
	 * */
	@Override
	protected void initDatas() {
		// Only seeds mYear through mMinute so the pickers open at the current moment; the date and
		// time text views are not filled here.
		setDateTime();
		loadLoginInfo();
		setTimeOfDay();
	}

	/**
	 * Posts an empty JSON body to the config endpoint. Code "1001" does nothing, "1011" asks the
	 * user to log in, and any other or empty code shows the text SingleCodeMap gives for it.
	 */
	private void loadLoginInfo() {
		progressDialog = ProgressDialog.show(this, getResources().getString(
				R.string.app_name), "加载数据中。。。");
		// Back can close the dialog, but the request stays queued and its listener still runs.
		progressDialog.setCancelable(true);
		JSONObject jsonObject = new JSONObject();
		String url = RequestUtil.getRequestUrl(this,
				"common/config/center", true,
				"user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						progressDialog.dismiss();
						String code = null;
						try {
							// A missing code throws JSONException, which is only printed; the
							// dialog has already been dismissed above.
							code = response.getString("code");
							if (StringUtils.isEmpty(code)
									|| !(code.equals("1001") || code
											.equals("1011"))) {
								Toast.makeText(
										LaunchEngagementActivity.this,
										SingleCodeMap.getInstance()
												.get(String.valueOf(code)), Toast.LENGTH_SHORT)
										.show();
							} else if ("1011".equals(code)) {
								loginDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only closes the dialog, and the form stays usable.
						progressDialog.dismiss();
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(LaunchEngagementActivity.this).add(
				jsonObjectPostRequest);
	}

	/**
	 * Confirming opens the login screen through UiController; cancelling only closes the dialog
	 * and leaves the form as it is.
	 */
	private void loginDialog() {
		DialogInterface.OnClickListener trueListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UiController
						.toLoginActivity(LaunchEngagementActivity.this);
				dialog.dismiss();

			}
		};
		DialogInterface.OnClickListener falseListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		};
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("您还未登录，是否先进行登录？").setPositiveButton("确定", trueListener)
				.setNegativeButton("取消", falseListener).show();
	}

	// 获得当前日期和时间
	private void setDateTime() {
		// Fills only the date fields; setTimeOfDay fills hour and minute separately.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Writes yyyy-MM-dd with zero padding, e.g. mMonth 2, mDay 5 gives "-03-05". The padding
	 * matters because inputIsEmpty compares this text as a string against a SimpleDateFormat
	 * timestamp.
	 */
	private void updateDisplay() {
		engagement_date_textview
				.setText(new StringBuilder().append(mYear).append("-")
						.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
						.append("-")
						.append((mDay < 10) ? "0" + mDay : mDay));
	}
	
	//获得当前时间
	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}
	
	// 更新当前时间
	private void updateTimeDisplay() {
		// Pads to HH:mm, e.g. mHour 7, mMinute 5 gives "07:05"; without padding "9:5" would sort
		// after "10:00" in the string comparison.
		engagement_time_textview
				.setText(new StringBuilder()
						.append(mHour < 10 ? "0" + mHour : mHour)
						.append(":")
						.append(mMinute < 10 ? "0" + mMinute : mMinute));
		
	}

	/**
	 * Stores the chosen date and refreshes the text; onPrepareDialog later reopens the picker at
	 * these values.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Same pattern for the time: stores hour and minute, then redraws the time text.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();

		}
	};

	@SuppressLint("HandlerLeak")
	Handler pickerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}

	};

	/**
	 * The managed-dialog mechanism calls this once per id and reuses the dialog afterwards, so the
	 * initial values here only matter on first show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,
					true);
		}
		// Ids other than the two picker ids get no dialog.
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	/**
	 * Builds the request from the fields set by getWidgetValue, the picker choices, the upload
	 * results, and the user_type and current_id saved in user_login_file. On code "1001" the
	 * numeric "message" is the new appointment's id.
	 */
	private void createEngagement() {
		progressDialog = ProgressDialog.show(this, getResources().getString(
				R.string.app_name), "正在发布约会...", true);
		progressDialog.setCancelable(true);
		JSONObject jsonObject = new JSONObject();

		// If a put fails, the error is only printed and the request is still sent with the keys
		// that were set.
		try {
			jsonObject.put("appointment_theme", theme);
			jsonObject.put("appointment_time", date_time);
			jsonObject.put("appointment_address", address);
			jsonObject.put("appointment_discuss", discuss);
			// Sends the same label text that the who-pays button shows.
			jsonObject.put("appoint_paytype", who_pay_str);
			// One of 2, 4, 6 or 8, set by the party-size buttons.
			jsonObject.put("appoint_person_number", engagementNum);
			jsonObject.put("appointment_remark", remark);
			jsonObject.put("common_image_url", imageUrl);
			jsonObject.put("common_image_real_path", imageRealPath);
			jsonObject.put("mobile_type", SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file",Context.MODE_PRIVATE,"user_type"));
			jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file", Context.MODE_PRIVATE, "current_id"));
			jsonObject.put("appointment_pk_address", pkAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = RequestUtil.getRequestUrl(this,
				"mobile/appointment/save-appointment", true,
				"user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						progressDialog.dismiss();
						String code = null;
						try {
							code = response.getString("code");
							// verificationCode already toasts on any code other than "1001", so
							// "1011" gets that toast and also the login prompt.
							if (verificationCode(code)) {
								// A non-integer message throws JSONException; it is caught below
								// and the user stays on the form.
								int id = response.getInt("message");
								UiController
										.toLaunchEngagementSucceedActivity(
												LaunchEngagementActivity.this,id);
								// Finishing after the success screen starts means back does not
								// return to the filled form.
								finish();
								overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							} else if ("1011".equals(response.getString("code"))) {
								loginDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Logs the failure under its own tag and only closes the dialog, so the
						// user can press the button again.
						Log.e("发布约茶异常", error.getMessage(), error);
						progressDialog.dismiss();
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(LaunchEngagementActivity.this).add(
				jsonObjectPostRequest);
	}

	/**
	 * 获取控件值
	 * */
	private void getWidgetValue() {
		// Copies widget text into fields; date_time joins date and time with one space, e.g.
		// "…-03-05 07:05".
		theme = engagement_theme_editview.getText().toString();
		date = engagement_date_textview.getText().toString();
		time = engagement_time_textview.getText().toString();
		date_time = date + " " + time;
		address = engagement_site_textview.getText().toString();
		remark = engagement_describe_editview.getText().toString();
	}

	/**
	 * 判断输入是否为空
	 * */
	private boolean inputIsEmpty(){
		// Returns true only when every check passes, despite its name. Checks run in order and
		// only the first failing one shows a message.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String currentTime = format.format(new Date()).toString();
		if(StringUtils.isEmpty(theme)){
			Toast.makeText(this, "约茶主题不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(date)){
			Toast.makeText(this, "约茶日期不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(time)){
			Toast.makeText(this, "约茶时间不能为空", Toast.LENGTH_SHORT).show();
		}else if(date_time.compareTo(currentTime) <= 0){
			Toast.makeText(this, "约茶日期不能小于当前今天", Toast.LENGTH_SHORT).show();
		} else if(StringUtils.isEmpty(address)){
			Toast.makeText(this, "约茶地址不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(who_pay_str)){
			Toast.makeText(this, "谁买单不能为空", Toast.LENGTH_SHORT).show();
		}else if(engagementNum == 0){
			Toast.makeText(this, "约茶人数不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(remark)){
			Toast.makeText(this, "约茶描述不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(imageUrl)){
			Toast.makeText(this, "请上传约茶图片", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(imageRealPath)){
			Toast.makeText(this, "请上传约茶图片", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(pkAddress)){
			// 未选择约茶地址，不提示直接返回
		}else if(status == 0){
			Toast.makeText(this, "约茶图片未上传或处于上传中",Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Message msg = null;
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
			break;
		case R.id.right_button:
			// Must run first, because inputIsEmpty and createEngagement read the fields, not the
			// widgets.
			getWidgetValue();
			if(inputIsEmpty()){
				createEngagement();
			}
			break;
		case R.id.who_pay_layout:
			// Toggles the who-pays choices open or closed and swaps the arrow image to match.
			if (who_pay_layout_status) {
				who_pay_radioGroup.setVisibility(View.GONE);
				who_pay_image.setBackgroundResource(R.drawable.ic_arrow_right);
				who_pay_layout_status = false;
			} else {
				who_pay_radioGroup.setVisibility(View.VISIBLE);
				who_pay_image.setBackgroundResource(R.drawable.ic_drop_down);
				who_pay_layout_status = true;
			}
			break;
		case R.id.engagement_date_textview:
			msg = new Message();
			// The case label already fixes the id, so what gets the matching picker code.
			if (engagement_date_textview.equals(v)) {
				msg.what = SHOW_DATAPICK;
			}
			pickerHandler.sendMessage(msg);
			break;
		case R.id.engagement_time_textview:
			msg = new Message();
			if (engagement_time_textview.equals(v)) {
				msg.what = SHOW_TIMEPICK;
			}
			pickerHandler.sendMessage(msg);
			break;
		case R.id.engagement_site_textview:
			// This is the request code that onActivityResult matches against REQUEST_CODE.
			UiController.toSelectEngagementAddressActivity(this, REQUEST_CODE);
			break;
		case R.id.i_pay_button:
			// Each who-pays button highlights itself, shows its label, and stores that same label
			// for the request.
			setWhoPayListBG(i_pay_button);
			who_pay_value_textview.setText("我付");
			who_pay_str = "我付";
			break;
		case R.id.you_pay_button:
			setWhoPayListBG(you_pay_button);
			who_pay_value_textview.setText("你付");
			who_pay_str = "你付";
			break;
		case R.id.aa_button:
			setWhoPayListBG(aa_button);
			who_pay_value_textview.setText("AA");
			who_pay_str = "AA";
			break;
		case R.id.random_button:
			setWhoPayListBG(random_button);
			who_pay_value_textview.setText("剪刀石头布");
			who_pay_str = "剪刀石头布";

			break;
		case R.id.people_num_layout:
			if (people_num_layout_status) {
				people_num_radiogroup.setVisibility(View.GONE);
				people_num_image
						.setBackgroundResource(R.drawable.ic_arrow_right);
				people_num_layout_status = false;
			} else {
				people_num_radiogroup.setVisibility(View.VISIBLE);
				people_num_image.setBackgroundResource(R.drawable.ic_drop_down);
				people_num_layout_status = true;
			}
			break;
		case R.id.two_num_button:
			// The label is only displayed; engagementNum is the value sent to the server.
			setPeopleNumListBG(two_num_button);
			people_num_value_textview.setText("二人世界");
			people_num_str = "二人世界";
			engagementNum = 2;
			break;
		case R.id.four_num_button:
			setPeopleNumListBG(four_num_button);
			people_num_value_textview.setText("四人局");
			people_num_str = "四人局";
			engagementNum = 4;
			break;
		case R.id.six_num_button:
			setPeopleNumListBG(six_num_button);
			people_num_value_textview.setText("六人局");
			people_num_str = "六人局";
			engagementNum = 6;
			break;
		case R.id.eight_num_button:
			setPeopleNumListBG(eight_num_button);
			people_num_value_textview.setText("八人以上");
			people_num_str = "八人以上";
			engagementNum = 8;
			break;
		case R.id.user_select_image:
			// 上传失败后点击图片重新上传
			if(image_uploading_status==2){
				uploadingPicture(picUri);
			}
			break;
		case R.id.user_click_image:
			// openAlbum(1) pairs with the requestCode 1 branch in onActivityResult.
			if (albumUtils == null)
				albumUtils = new AlbumUtils(this);
			albumUtils.openAlbum(1);
			break;

		}

	}
	
	/**
	 * 验证返回码
	 * @param code
	 *            返回码
	 *            */
	private boolean verificationCode(String code) {
		// Only "1001" passes. The message text is looked up before posting, so the Runnable needs
		// only the final value; this path is used on the main thread by createEngagement and on
		// the worker thread by the upload.
		if (StringUtils.isEmpty(code) || !code.equals("1001")) {
			// The upload checks its code on a worker thread, where no toast can be shown.
			final CharSequence text = SingleCodeMap.getInstance().get(String.valueOf(code));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LaunchEngagementActivity.this, text, Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
		return true;
	}
	
	/**
	 * Starts a worker that posts the in-progress message, sends the file behind uri along with the
	 * previous imageRealPath, and parses the JSON reply. On "1001" it stores the server's imgUrl
	 * and imgRealPath and posts success; on any other code or any exception it posts failure.
	 * status becomes 1 in both cases.
	 */
	private void uploadingPicture(final Uri uri){
		// Set here too, before the worker starts, so a publish tapped in between waits for the
		// new image instead of sending the previous one.
		status = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = null;
				// Obtained before the try block so the catch can still send the failure message.
				Message msg1 = uploadingHandler.obtainMessage();
				try {
					msg = uploadingInHandler.obtainMessage();
					msg.what = IMAGE_UPLOADING_IN;
					uploadingInHandler.sendMessage(msg);
					status = 0;
					// The upload can run before the album was ever opened here, such as on a retry
					// tap.
					if (albumUtils == null)
						albumUtils = new AlbumUtils(LaunchEngagementActivity.this);
					String result = InternetUtils.sendPostContainerFile(
							"http://files.example:10000/Wine/upload-file", imageRealPath,
							albumUtils.getImageRealPath(uri));
					JSONObject results = new JSONObject(result);
					if (verificationCode(results.getString("code"))) {
						JSONObject jsonObject = results.getJSONObject("message");
						imageUrl = jsonObject.getString("imgUrl");
						imageRealPath = jsonObject.getString("imgRealPath");
						msg1.what = IMAGE_UPLOADING_SUCCEES;
						uploadingHandler.sendMessage(msg1);
					} else {
						msg1.what = IMAGE_UPLOADING_LOSE;
						uploadingHandler.sendMessage(msg1);
					}
					status = 1;
				} catch (Exception e) {
					status = 1;
					msg1.what = IMAGE_UPLOADING_LOSE;
					uploadingHandler.sendMessage(msg1);
					Log.e("LAUNCH_ENGAGEMENT_ACTIVITY", e.getMessage(), e);
				}

			}

		}).start();
	}

	/**
	 * Built as a field initializer on the main thread, so it runs on the main looper; the worker
	 * sends to it to touch views safely.
	 */
	Handler uploadingInHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMAGE_UPLOADING_IN:
				Toast.makeText(LaunchEngagementActivity.this, "图片上传中", Toast.LENGTH_SHORT)
						.show();
				uploading_status_tip_textview.setVisibility(View.GONE);
				uploding_image_pb.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	/**
	 * Only the main thread sets image_uploading_status; the retry check in onClick reads it.
	 */
	Handler uploadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMAGE_UPLOADING_SUCCEES:
				Toast.makeText(LaunchEngagementActivity.this, "图片上传成功", Toast.LENGTH_SHORT)
						.show();
				uploding_image_pb.setVisibility(View.GONE);
				image_uploading_status = 1;
				break;
			case IMAGE_UPLOADING_LOSE:
				Toast.makeText(LaunchEngagementActivity.this, "图片上传失败", Toast.LENGTH_SHORT)
						.show();
				uploding_image_pb.setVisibility(View.GONE);
				// The tip view reappears so the user knows the preview can be tapped to retry.
				image_uploading_status = 2;
				uploading_status_tip_textview.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	/**
	 * Handles three results. Code 1 is an album pick, which is handed to crop with code 200. Code
	 * 200 is the crop, which starts the upload and the preview. Code 2 with result code 2 is the
	 * chosen address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 选择照片
		if (requestCode == 1) {
			// A cancelled pick gives a null intent; getData then throws and the method returns
			// without cropping.
			uri = null;
			try {
				uri = intent.getData();
				albumUtils.cutPhoto(uri, albumRequestCutCode);
			} catch (Exception e) {
				return;
			}
			// 剪切照片
		} else if (requestCode == albumRequestCutCode) { // 读取临时地址
			// The crop writes to AlbumUtils' temp file, so its URI comes from there, not from the
			// intent.
			picUri = albumUtils.getTempPicUri();
			uploadingPicture(picUri);

			try {
				// A preview failure is only logged; the upload has already started.
				Picasso.with(LaunchEngagementActivity.this).load(picUri).resize(100, 100).into(user_select_image);
			} catch (Exception e) {
				Log.e("Exception", e.getMessage(), e);
			}
			// Returns before the address check and before super for crop results.
			return;
		} 
		
		if(requestCode==REQUEST_CODE&&resultCode==REQUEST_CODE){
			// pkAddress alone is sent as appointment_pk_address and is required by validation.
			pkAddress = intent.getExtras().getString("address");
			// The shown and sent address joins the two parts with no separator.
			address = pkAddress + intent.getExtras().getString("details_address");
			engagement_site_textview.setText(address);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * 谁买单按钮背景更改
	 */
	private void setWhoPayListBG(Button button) {
		// Fills the chosen button and gives every other button in the group the outline style, so
		// only one looks selected.
		for (int i = 0; i < who_pay_list.size(); i++) {
			if (button.equals(who_pay_list.get(i))) {
				who_pay_list.get(i).setBackgroundResource(
						R.drawable.red_button_shape);
				who_pay_list.get(i).setTextColor(Color.WHITE);
			} else {
				who_pay_list.get(i).setBackgroundResource(
						R.drawable.red_stroke_button_shape);
				who_pay_list.get(i).setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * 设置人数按钮背景
	 */
	private void setPeopleNumListBG(Button button) {
		// Resets all four to the outline style and then fills only the chosen one; setBackground
		// is an API 16 call, matching the class's TargetApi.
		for (int i = 0; i < people_num_list.size(); i++) {
			people_num_list.get(i).setBackground(null);
			people_num_list.get(i).setBackground(
					getResources().getDrawable(R.drawable.red_stroke_button_shape));
			people_num_list.get(i).setTextColor(Color.BLACK);
		}
		button.setTextColor(Color.WHITE);
		button.setBackground(getResources().getDrawable(R.drawable.red_button_shape));
	}
}
