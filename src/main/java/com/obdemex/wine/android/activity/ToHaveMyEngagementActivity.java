/*
 * Shows one appointment's details and the people who applied to it, and lets the user accept or
 * ignore an applicant. A detail request is posted for the id from the launching intent. Its
 * success response is parsed into the bean field, then an empty message to the main-thread handler
 * copies that bean onto the header views and the list adapter. Accepting or ignoring goes through
 * agreeAppointment, and its success sends a new detail request so the screen reloads. All three
 * requests go through postRequest, which branches on the request type and on the server's result
 * code.
 */
package com.obdemex.wine.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.ToHaveMyEngagementAdapter;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.ToHaveMyAppointmentBean;
import com.obdemex.wine.javabean.ToHaveMyEngagementUserBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.CircleImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToHaveMyEngagementActivity extends BaseActivity {

	private static final String TAG = ToHaveMyEngagementActivity.class.getSimpleName();
	
	/**
	 * Request type that postRequest switches on. The agree and ignore values are also sent as
	 * appointment_status, so changing one of them changes what the server receives.
	 */
	private static final int POST_GET_DETAIL = 0;//请求详情
	private static final int POST_AGREE_ENGAGEMENT = 1;//同意赴约
	private static final int POST_IGNORE_ENGAGEMENT = 3;//忽略
	
	private CircleImage mHeaderCircleImage;
	private TextView mNicknameTextView;
	private TextView mAgeTextView;//年龄
	private TextView mTopicTextView;
	private TextView mPayerTextView;
	private TextView mApplyTextView;
	private TextView mTimeTextView;
	
	private int engagementId;
	
	private List<ToHaveMyEngagementUserBean> list;
	
	private ToHaveMyAppointmentBean bean;

	private ListView listView;
	private ToHaveMyEngagementAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because Android refuses window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.to_have_my_engagement_layout);
		
		// Throws if the intent carries no extras. If the key is absent, getInt yields 0 and the
		// detail request is sent for id 0.
		engagementId = getIntent().getExtras().getInt("engagement_id");
		
		initViews();
		initDatas();
	}

	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(bean != null){
				
				if(!StringUtils.isEmpty(bean.getHeadImg())){
					String imgUrl = "http://www.app-server.example:10000/"+bean.getHeadImg();
					Picasso.with(ToHaveMyEngagementActivity.this).load(imgUrl).resize(70, 70).into(mHeaderCircleImage);
				}
				mNicknameTextView.setText(bean.getNickName());
				mTopicTextView.setText(bean.getTheme());
				mPayerTextView.setText(bean.getPayType());
				// For example, a count of 3 shows the "3 people already" text, while 0 or less
				// shows the "nobody yet" text.
				if(bean.getAppointmentNumber() > 0){
					mApplyTextView.setText("已有"+bean.getAppointmentNumber()+"人赴约");
				}else{
					mApplyTextView.setText("暂时还没有人赴约哦");
				}
				mTimeTextView.setText(bean.getTime()+"");
			}
			// The adapter's list is replaced only when the response held one; otherwise the
			// applicants already shown stay.
			if(bean != null && bean.getList() != null){
				list = bean.getList();
				
				adapter.updateList(list);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void initViews() {
		mHeaderCircleImage = ((CircleImage)findViewById(R.id.to_have_my_engagement_user_head_imageview));
		mNicknameTextView = ((TextView)findViewById(R.id.to_have_my_engagement_user_nickname_textview));
		mAgeTextView = ((TextView)findViewById(R.id.to_have_my_engagement_sex_and_age_textview));
		mTopicTextView = ((TextView)findViewById(R.id.to_have_my_engagement_topic_textview));
		mPayerTextView = ((TextView)findViewById(R.id.to_have_my_engagement_payer_textview));
		mApplyTextView = ((TextView)findViewById(R.id.to_have_my_engagement_apply_textview));
		mTimeTextView = ((TextView)findViewById(R.id.to_have_my_engagement_time_textview));
		
		listView = ((ListView)findViewById(R.id.to_have_my_engagement_listview));
		//适配器
		list = new ArrayList<ToHaveMyEngagementUserBean>();
		// The list starts empty so the list view has an adapter before the detail response
		// arrives.
		adapter = new ToHaveMyEngagementAdapter(list, this);
		listView.setAdapter(adapter);
		//返回按钮
		Button backButton = (Button)findViewById(R.id.back_button);
		Button centerButton = (Button)findViewById(R.id.center_button);
		centerButton.setText("赴约详情");
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing screen uses these slide animations.
				overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			}
		});
	}

	@Override
	protected void initDatas() {
		getDetailData();
	}
	
	/**
	 * 获取数据
	 */
	private void getDetailData(){
		String url = RequestUtil.getRequestUrl(this, "mobile/appointment/summary-detail", true, "user_login_file", Context.MODE_PRIVATE);
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("appointment_id", engagementId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map<String,String> map = RequestUtil.getRequestMap(jsonObj);
		postRequest(url, map, POST_GET_DETAIL);
	}

	/**
	 * 同意中约或忽略
	 * @param pkPersonId 要赴约人的id
	 */
	public void agreeAppointment(int postArg,long pkPersonId){
		String url = RequestUtil.getRequestUrl(this, "mobile/appointment/summary-agree", true, "user_login_file", Context.MODE_PRIVATE);
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("pk_person_id", pkPersonId);
			jsonObj.put("appointment_status", postArg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String,String> map = RequestUtil.getRequestMap(jsonObj);
		postRequest(url, map, postArg);
	}
	
	/**
	 * Posts the form map on the shared request queue. Both listeners toast on this activity, and
	 * type selects what the success branch does.
	 */
	private void postRequest(String url,Map<String,String> map,final int type){

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				String code;
				try {
					// The numeric code is turned into a string to compare with the code strings. A
					// missing or non-numeric code raises JSONException and shows the parse-failure
					// toast.
					code = String.valueOf(jsonObj.getInt("code"));
					
					if("1001".equals(code)){
						
						Message msg = new Message();
						switch (type) {
						case POST_GET_DETAIL:
							analysisData(jsonObj);
							// analysisData runs first so the handler reads the new bean. If
							// parsing failed, the handler redraws the previous bean, or nothing if
							// there was none.
							mainHandler.sendMessage(msg);
							
							break;
						case POST_AGREE_ENGAGEMENT:
							Toast.makeText(ToHaveMyEngagementActivity.this, "已同意该人赴约", Toast.LENGTH_SHORT).show();
							// Reloads the detail so the applicant list and count reflect the
							// acceptance.
							getDetailData();
							break;
						case POST_IGNORE_ENGAGEMENT:
							Toast.makeText(ToHaveMyEngagementActivity.this, "已忽略该人赴约", Toast.LENGTH_SHORT).show();
							getDetailData();
							break;	
						default:
							break;
						}
						
					}else{
						// 1011 opens the login prompt. Any other non-success code shows the text
						// SingleCodeMap maps to it.
						if(code.equals(String.valueOf(1011))){
							loginDialog();
						}else {
							Toast.makeText(ToHaveMyEngagementActivity.this, SingleCodeMap.getInstance().get(code), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(ToHaveMyEngagementActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ToHaveMyEngagementActivity.this, "访问网络失败了，先检查一下网络吧！", Toast.LENGTH_SHORT).show();
			}
		}, map);
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}
	
	private void analysisData(JSONObject jsonObj){
		try {
			// bean is replaced only when parsing gets this far. A missing message key throws, is
			// caught, and leaves the old bean in place.
			bean = PaseJsonUtils.paseJson(jsonObj.get("message").toString(), ToHaveMyAppointmentBean.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Offers to open the login screen. Cancelling only closes the dialog and leaves this screen
	 * unchanged.
	 */
	private void loginDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("您还未登录，是否先进行登录？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				UiController.toLoginActivity(ToHaveMyEngagementActivity.this);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}
}
