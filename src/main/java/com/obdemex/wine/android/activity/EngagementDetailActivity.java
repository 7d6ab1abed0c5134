/*
 * Shows one drinking-appointment's details and lets the viewer follow it, join it or report it.
 * initDatas reads the saved login and calls getDetailMessage. Every request goes through
 * postRequest, whose Volley listener branches on the request type and the reply code. A successful
 * detail reply is parsed by analysisData into engagementBean and list, and an empty Message to
 * handler then redraws the screen. Follow and join succeed by fetching the detail again, so their
 * buttons always show what the server last returned. Report input is gathered in a popup that
 * initPopupWindow rebuilds on each open.
 */
package com.obdemex.wine.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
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
import com.obdemex.wine.javabean.EngagementBean;
import com.obdemex.wine.javabean.UserBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.CircleImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngagementDetailActivity extends BaseActivity implements
		OnClickListener {

	private TextView mNicknameTextView, mSexAndAgeTextView, mTopicTextView,
			mTimeTextView, mAddressTextView, mMaxAppointmentNumTextView,
			mPayerTextView, mContentTextView, mAppointmentNumTextView,
			mSubscribeNumTextView;

	private CircleImage mHeaderImage;

	private ImageView mImageView;

	private Button subscribeButton, appointmentButton;

	private long appointmentId;// 约会记录ID

	private String TAG="EngagementDetailActivity";

	private ProgressDialog progressDialog;

	private static final int POST_GET_DETAIL = 0;// 获取活动详细信息

	private static final int POST_ATTENTION = 1;// 加入关注

	private static final int POST_APPOINTMENTS = 2;// 加入约会

	private static final int POST_REPORT = 3;// 举报

	/**
	 * Zero means no saved login; getDetailMessage then sends no user fields.
	 */
	private int currentLoginId;

	private String currentLoginType;

	private EngagementBean engagementBean;

	/**
	 * Users who have joined, filled from the reply's message.list and drawn by handler as at most
	 * five avatars.
	 */
	private List<UserBean> list;

	/**
	 * Both coordinates are copied from engagementBean only when the address is tapped; 0 counts as
	 * unknown and suppresses the map.
	 */
	private double latitude;

	private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.engagement_detail_layout);
		// Bundle.getLong returns 0 when the extra is absent, so a launch without "appointmentId"
		// asks the server for id 0.
		appointmentId = getIntent().getExtras().getLong(
				"appointmentId");

		// Views must be bound before initDatas, because the detail reply ends in handler writing
		// into them.
		initViews();
		initDatas();
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Back from the login screen that a 1011 reply offered: the login is read again and the
		// detail fetched as that user, so its buttons and the requests carry the new login.
		if (currentLoginId == 0 && !StringUtils.isEmpty(SharedPreferencesUtils
				.getDatasFromSharedPreferences(this, "user_login_file",
						Context.MODE_PRIVATE, "current_id")))
			initDatas();
	}

	@Override
	protected void initViews() {

		mHeaderImage = (CircleImage) findViewById(R.id.engagement_detail_user_head_imageview);

		mImageView = (ImageView) findViewById(R.id.engagement_detail_imageview);

		mNicknameTextView = (TextView) findViewById(R.id.engagement_detail_user_nickname_textview);

		mSexAndAgeTextView = (TextView) findViewById(R.id.engagement_detail_sex_and_age_textview);

		mTopicTextView = (TextView) findViewById(R.id.engagement_detail_topic_textview);

		mTimeTextView = (TextView) findViewById(R.id.engagement_detail_time_textview);

		mAddressTextView = (TextView) findViewById(R.id.engagement_detail_address_textview);

		mMaxAppointmentNumTextView = (TextView) findViewById(R.id.engagement_detail_appointment_max_num_textview);

		mPayerTextView = (TextView) findViewById(R.id.engagement_detail_payer_textview);

		mContentTextView = (TextView) findViewById(R.id.engagement_detail_content_textview);

		mAppointmentNumTextView = (TextView) findViewById(R.id.engagement_detail_appointment_num_textview);

		mSubscribeNumTextView = (TextView) findViewById(R.id.engagement_detail_subscribe_num_textview);

		subscribeButton = (Button) findViewById(R.id.engagement_detail_attention_button);

		appointmentButton = (Button) findViewById(R.id.engagement_detail_appointments_button);

		Button backButton = (Button) findViewById(R.id.back_button);

		Button centerButton = (Button) findViewById(R.id.center_button);

		Button rightButton = (Button) findViewById(R.id.right_button);

		centerButton.setText("约酒详情");

		backButton.setOnClickListener(this);

		rightButton.setOnClickListener(this);

		mAddressTextView.setOnClickListener(this);

		subscribeButton.setOnClickListener(this);

		appointmentButton.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {

		String loginId = SharedPreferencesUtils.getDatasFromSharedPreferences(
				this, "user_login_file", Context.MODE_PRIVATE,
				"current_id");

		// An empty value leaves the field at 0, which other code reads as not logged in.
		if (!StringUtils.isEmpty(loginId))
			currentLoginId = Integer.valueOf(loginId);

		currentLoginType = SharedPreferencesUtils
				.getDatasFromSharedPreferences(this,
						"user_login_file", Context.MODE_PRIVATE,
						"user_type");

		getDetailMessage();
	}

	@Override
	public void onClick(View v) {
		// 1 asks the server to add the follow or join and 2 to undo it; each branch below sets it
		// from the button's current label.
		int state = 1;
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			this.overridePendingTransition(R.anim.left_to_right,
					R.anim.right_to_left);
			break;

		case R.id.right_button:
			// A fresh popup is built on every tap, so the view and popupWindow fields always refer
			// to the popup now showing.
			initPopupWindow();
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.engagement_detail_attention_button:
			String subStr = subscribeButton.getText().toString();
			// The label was set by handler from getPkSubscribeStatus: "关注" means not yet followed,
			// so the tap sends 1; "已关注" sends 2.
			if ("关注".equals(subStr)) {
				state = 1;
			} else {
				state = 2;
			}
			attention(appointmentId, state);
			break;

		case R.id.engagement_detail_address_textview:
			String address = mAddressTextView.getText().toString();
			// Until the detail has loaded there is no place to show.
			if (engagementBean == null)
				break;
			latitude = engagementBean.getLatitude();
			longitude = engagementBean.getLongitude();

			// Without both coordinates there is nothing to place on the map, so the tap does
			// nothing.
			if (!StringUtils.isEmpty(address) && latitude != 0
					&& longitude != 0) {

				UiController.toMapViewActivity(this, getResources().getString(
						R.string.tea_address), address, latitude, longitude);
			}
			break;

		case R.id.engagement_detail_appointments_button:
			String appStr = appointmentButton.getText().toString();
			// Only "赴约" sends 1; "已赴约" sends 2. "已同意" never gets here because handler disables the
			// button.
			if ("赴约".equals(appStr)) {
				state = 1;
			} else {
				state = 2;
			}
			appointment(appointmentId, state);
			break;

		// 提交举报信息
		case R.id.report_sub_button:
			// view is the root of the report popup; this button exists only inside it, so
			// initPopupWindow has always run first.
			EditText messageEdit = (EditText) view
					.findViewById(R.id.report_message_textedit);
			String message = messageEdit.getText().toString();
			JSONObject jsonObj = new JSONObject();
			try {

				String loginId = SharedPreferencesUtils
						.getDatasFromSharedPreferences(this,
								"user_login_file", Context.MODE_PRIVATE,
								"current_id");
				// This local shadows the field and re-reads the login from preferences at submit
				// time; it stays 0 when nothing is saved.
				int currentLoginId = 0;
				if (!StringUtils.isEmpty(loginId))
					currentLoginId = Integer.valueOf(loginId);
				
				String currentLoginType = SharedPreferencesUtils
						.getDatasFromSharedPreferences(this,
								"user_login_file", Context.MODE_PRIVATE,
								"user_type");

				jsonObj.put("mobile_id",
						currentLoginId);// 当前用户id

				jsonObj.put("mobile_type", currentLoginType);// 当前用户类
																		// 型
				jsonObj.put("type", "appointment");
				jsonObj.put("report_id", appointmentId);
				jsonObj.put("mobile_content", message);
				// reportType is the tag of the checked radio button in the popup.
				jsonObj.put("report_type", reportType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			report(jsonObj);
			break;
		case R.id.report_cancle_button:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	private void getDetailMessage() {

		String url = RequestUtil.getRequestUrl(this,
				"appointment/detail", false, null, Context.MODE_PRIVATE);

		JSONObject json = new JSONObject();
		try {
			// Both id and type are needed; without them the request carries only appointment_id,
			// so a viewer who is not logged in still gets the detail.
			if (currentLoginId != 0 && !StringUtils.isEmpty(currentLoginType)) {
				json.put("mobile_id", currentLoginId);

				json.put("mobile_type", currentLoginType);
			}

			json.put("appointment_id", appointmentId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Non-cancelable, so the screen is blocked until a reply; each branch of postRequest that
		// ends a detail request dismisses it.
		progressDialog = ProgressDialog.show(this, getResources().getString(
				R.string.app_name), "正在加载数据", true);
		progressDialog.setCancelable(false);
		postRequest(url, RequestUtil.getRequestMap(json), POST_GET_DETAIL);
	}

	private void report(JSONObject json) {

		// Report, join and follow build their URL with true and "user_login_file", while the
		// detail request passes false and no file.
		String url = RequestUtil.getRequestUrl(this, "mobile/report/save",
				true, "user_login_file", Context.MODE_PRIVATE);

		postRequest(url, RequestUtil.getRequestMap(json), POST_REPORT);
	}

	private void appointment(long appointment_id, int appointment_person_status) {

		String url = RequestUtil.getRequestUrl(this,
				"mobile/appointment/person/update-status", true,
				"user_login_file", Context.MODE_PRIVATE);

		JSONObject json = new JSONObject();
		try {
			json.put("mobile_id", currentLoginId);
			json.put("mobile_type", currentLoginType);
			json.put("appointment_id", appointment_id);
			json.put("appointment_person_status",
					appointment_person_status);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// On code 1001 postRequest fetches the detail again instead of editing the button, so the
		// label follows the server's state.
		postRequest(url, RequestUtil.getRequestMap(json), POST_APPOINTMENTS);
	}

	private void attention(long appointment_id,
			int appointment_subscribe_status) {

		String url = RequestUtil.getRequestUrl(this, "mobile/appointment/subscribe",
				true, "user_login_file", Context.MODE_PRIVATE);

		JSONObject json = new JSONObject();
		try {
			json.put("mobile_id", currentLoginId);
			json.put("mobile_type", currentLoginType);
			json.put("appointment_id", appointment_id);
			json.put("appointment_subscribe_status",
					appointment_subscribe_status);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		postRequest(url, RequestUtil.getRequestMap(json), POST_ATTENTION);
	}

	/**
	 * 数据请求函数
	 * 
	 * @param url
	 * @param map
	 * @param type
	 */
	private void postRequest(String url, final Map<String, String> map,
			final int type) {

		// Every request shares this listener; the reply's "code" picks the path: 1001 is handled
		// per type, 1011 offers a login, any other code is shown through SingleCodeMap.
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObj) {
						try {
							// getInt throws JSONException when "code" is absent, which lands in
							// the "数据解析失败" toast below.
							String code = String.valueOf(jsonObj
									.getInt("code"));

							if ("1001".equals(code)) {

								Message msg = new Message();
								switch (type) {
								case POST_GET_DETAIL:
									progressDialog.dismiss();
									analysisData(jsonObj);
									// analysisData has already filled engagementBean and list, and
									// handler reads only those fields, so the Message carries
									// nothing.
									handler.sendMessage(msg);
									break;
								case POST_ATTENTION:

									// Refetching shows the progress dialog again and redraws both
									// buttons and counts from the new reply.
									getDetailMessage();
									break;
								case POST_APPOINTMENTS:
									getDetailMessage();
									break;
								case POST_REPORT:
									Toast.makeText(EngagementDetailActivity.this, "举报成功",
											Toast.LENGTH_SHORT).show();
									// The popup is closed only on success; on another code it
									// stays open so the report can be sent again.
									popupWindow.dismiss();
									break;
								default:
									break;
								}

							} else if (code.equals(String
									.valueOf(1011))) {
								progressDialog.dismiss();
								// After a login made from this dialog, onStart sees a saved id
								// while currentLoginId is still 0 and fetches the detail again.
								loginDialog();
							} else {
								progressDialog.dismiss();
								Toast.makeText(
										EngagementDetailActivity.this,
										SingleCodeMap
												.getInstance().get(code),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(EngagementDetailActivity.this, "数据解析失败",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any failed request, detail or member action, closes whatever progress
						// dialog was last created, then shows one toast.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(EngagementDetailActivity.this,
								"访问网络失败了，先检查一下网络吧！",
								Toast.LENGTH_SHORT).show();
					}
				}, map);
		// Requests go onto one shared queue obtained from SingleRequestQueue.
		SingleRequestQueue.getInstance(EngagementDetailActivity.this).add(
				jsonObjectPostRequest);
	}

	private void analysisData(JSONObject jsonObj) {

		try {
			// appointmentVo holds the appointment itself and list holds its participants; both sit
			// under "message".
			engagementBean = PaseJsonUtils.paseJson(jsonObj
					.getJSONObject("message")
					.get("appointmentVo").toString(),
					EngagementBean.class);
			// If "list" is missing, the exception comes before list is replaced, so the previous
			// list stays and handler draws it again.
			JSONArray jsonArr = jsonObj.getJSONObject("message")
					.getJSONArray("list");
			list = new ArrayList<UserBean>();
			for (int i = 0; i < jsonArr.length(); i++) {

				UserBean userHeaderBean = PaseJsonUtils.paseJson(jsonArr.get(i)
						.toString(), UserBean.class);
				list.add(userHeaderBean);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shown for reply code 1011; "确认" opens the login screen and "取消" only closes the dialog.
	 */
	private void loginDialog() {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setMessage("您还未登录，是否先进行登录？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UiController.toLoginActivity(EngagementDetailActivity.this);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Handler() binds to the looper of the thread creating the activity, the main thread, so
	 * handleMessage may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// When parsing failed and engagementBean is null, only the participant area below is
			// updated.
			if (engagementBean != null) {
				// The avatar opens the host's profile only when a head image exists; without one
				// no click listener is attached.
				if (!StringUtils.isEmpty(engagementBean.getHeadImg())) {
					String headerUrl = "http://www.winehub.example:10000/"
							+ engagementBean.getHeadImg();
					Picasso.with(EngagementDetailActivity.this).load(headerUrl).into(mHeaderImage);

					mHeaderImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiController.toCustomerInformationActivity(EngagementDetailActivity.this,
									engagementBean.getLoginType(), engagementBean.getForeignId());
						}
					});
				}
				if (!StringUtils.isEmpty(engagementBean.getAppointmentImgUrl())) {
					String imageUrl = "http://www.winehub.example:10000/"
							+ engagementBean.getAppointmentImgUrl();
					Picasso.with(EngagementDetailActivity.this).load(imageUrl).resize(500, 500).into(mImageView);
				}

				int nkLength = engagementBean.getNickName().length();
				// Names longer than 7 characters are cut to their first 7 plus "...". A
				// 10-character name shows 7 characters and "...".
				if (nkLength > 7) {
					StringBuffer nkName = new StringBuffer(engagementBean.getNickName().substring(0, 7));
					nkName.append("...");

					mNicknameTextView.setText(nkName.toString());
				} else {
					mNicknameTextView.setText(engagementBean.getNickName());
				}

				mTopicTextView.setText(engagementBean.getTheme());
				mTimeTextView.setText(engagementBean.getTime());
				mAddressTextView.setText(engagementBean.getAddress());
				mMaxAppointmentNumTextView.setText(engagementBean.getPersonNumber() + "人");
				mPayerTextView.setText(engagementBean.getPayType());
				mContentTextView.setText(engagementBean.getRemark());

				// A count of 0 shows a "nobody yet" text instead of "已有0人".
				if (engagementBean.getAppointmentNumber() == 0) {
					mAppointmentNumTextView.setText("暂时还没有人赴约");
				} else {
					mAppointmentNumTextView.setText("已有"
							+ engagementBean.getAppointmentNumber() + "人赴约");
				}
				if (engagementBean.getSubscribeNumber() == 0) {
					mSubscribeNumTextView.setText("暂时还没有人关注");
				} else {
					mSubscribeNumTextView.setText("已有"
							+ engagementBean.getSubscribeNumber() + "人关注");
				}
				// Status 1 means the current user already follows; the label drives what onClick
				// sends next.
				if (engagementBean.getPkSubscribeStatus() == 1) {
					subscribeButton.setText("已关注");
				} else {
					subscribeButton.setText("关注");
				}

				// Status 1 means joined. Status 3 shows "已同意", greys the button and disables it,
				// so that user cannot withdraw from this screen.
				if (engagementBean.getPkPersonStatus() == 1) {
					appointmentButton.setText("已赴约");
				} else if (engagementBean.getPkPersonStatus() == 3) {
					appointmentButton.setText("已同意");
					appointmentButton.setBackgroundResource(R.color.gray_thin);
					appointmentButton.setEnabled(false);
				} else {
					appointmentButton.setText("赴约");
				}
			}

			LinearLayout layout = (LinearLayout) findViewById(R.id.engagement_have_appointment_layout);

			if (list != null && list.size() > 0) {
				layout.setVisibility(View.VISIBLE);
				LinearLayout headerLayout = (LinearLayout) findViewById(R.id.engagement_detail_appointment_user_header_layout);
				// Avatars from an earlier reply are removed first, so each refetch redraws the row
				// rather than adding to it.
				headerLayout.removeAllViews();
				int num;
				int size = list.size();
				// num is the smaller of size and 5.
				if (size > 5) {
					num = 5;
				} else {
					num = list.size();
				}
				// 从列表末尾开始显示最多5个赴约用户头像
				for (int i = 1; i <= num; i++) {
					// Avatars are taken from the end of the list backwards. With size 8, i runs 1
					// to 5 and picks indices 7, 6, 5, 4 and 3. The value is final so each click
					// listener keeps its own index.
					final int identification = size - i;
					// This local shadows the mImageView field; each avatar is a new CircleImage.
					CircleImage mImageView = new CircleImage(EngagementDetailActivity.this);
					StringBuilder sb = new StringBuilder(
							"http://www.winehub.example:10000/");
					sb.append(list.get(identification).getImgUrl());
					Picasso.with(EngagementDetailActivity.this).load(sb.toString()).resize(70, 70).into(mImageView);

					LayoutParams params = new LayoutParams(60, 60);
					// The first avatar gets a 10-pixel left margin to set it off from the row's
					// edge; later ones get 5.
					if (i >= 2)
						params.setMargins(5, 0, 0, 0);
					else
						params.setMargins(10, 0, 0, 0);
					mImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiController.toCustomerInformationActivity(EngagementDetailActivity.this,
									list.get(identification).getLoginType(), list.get(identification).getId());
						}
					});
					mImageView.setLayoutParams(params);
					headerLayout.addView(mImageView);

				}

				// A trailing transparent button ends the row; it reads "..." when more than five
				// users joined, and is blank otherwise.
				Button button = new Button(EngagementDetailActivity.this);
				if (size > 5) {
					button.setVisibility(View.VISIBLE);
					button.setText("...");
					button.setBackgroundResource(R.color.transparent);
				} else if (size == 0) {
					button.setVisibility(View.GONE);
				} else {
					button.setVisibility(View.VISIBLE);
					button.setText("");
					button.setBackgroundResource(R.color.transparent);
				}
				headerLayout.addView(button);

			} else {
				// With no participants the whole participant section is hidden.
				layout.setVisibility(View.GONE);
			}
		}

	};
	/**
	 * Root of the report popup, replaced on each initPopupWindow, and read by onClick to get the
	 * report text.
	 */
	private View view;

	private PopupWindow popupWindow;
	/**
	 * Kept across popups; the first popup sets it from the layout's default choice.
	 */
	private String reportType;

	private void initPopupWindow() {
		// Inflated with no parent, so each open gets new views and a new radio group.
		view = LayoutInflater.from(this).inflate(R.layout.report_layout, null);
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popupWindow.setBackgroundDrawable(new ColorDrawable(
				Integer.MIN_VALUE));
		popupWindow.setOutsideTouchable(false);
		// Focusable so the popup receives input and the back key; outside touches are not used to
		// close it.
		popupWindow.setFocusable(true);

		// A tap on the popup's root, outside the form's inner views, closes it.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		Button subButton = (Button) view
				.findViewById(R.id.report_sub_button);

		Button cancleButton = (Button) view
				.findViewById(R.id.report_cancle_button);

		final RadioGroup reportTypeRadioGroup = (RadioGroup) view
				.findViewById(R.id.report_type_radiogroup);

		// Submit and cancel go to the activity's onClick, which uses view to read the text field.
		subButton.setOnClickListener(this);

		cancleButton.setOnClickListener(this);

		reportTypeRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						RadioButton rb = (RadioButton) reportTypeRadioGroup
								.findViewById(checkedId);
						// Each radio button's tag is the report type the server receives.
						reportType = rb.getTag().toString();
						
					}
				});

		// reportType outlives each popup, because a new popup is built on every open. The radio
		// group's default is read only while reportType is still empty; after that the new popup
		// checks the button of the kept type, so what it shows is what is sent. The layout must
		// have a checked radio button carrying a tag.
		if(StringUtils.isEmpty(reportType)){
			RadioButton radioButton = (RadioButton) reportTypeRadioGroup
					.findViewById(reportTypeRadioGroup
							.getCheckedRadioButtonId());
			reportType = radioButton.getTag().toString();
		} else {
			((RadioButton) reportTypeRadioGroup.findViewWithTag(reportType)).setChecked(true);
		}
	}
}
