/*
 * Shows the current month as a seven-column grid, loads the days the user has already signed in
 * from the server, and marks them green. It also lets the user sign in for today. onCreate builds
 * the 42 empty cells once, and onStart sends the month-list request. A good reply goes through
 * paseSignListJson, which redraws the grid from the server timestamp (status 1) and then marks
 * each listed day. A failure falls back to the device clock (status 0). The sign button posts
 * save-sign, and paseSignJson then marks the returned day. All these steps share the calendar c
 * and the weekday offset start.
 */
package com.obdemex.wine.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.GridLayout.Spec;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Day of month that c held just before initTextView moved it to the 1st.
	 */
	private int day;
	private TextView[] textViews;
	private TextView yearText;
	/**
	 * Shared by every redraw. initTextView leaves it set to the first day of the shown month.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * Calendar.DAY_OF_WEEK of the month's 1st (Sunday is 1). Day d sits in cell start + d - 2.
	 */
	private int start;
	/**
	 * 1 when the grid was drawn from a server timestamp, 0 when it came from the device calendar
	 * after a failure.
	 */
	private int status;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singin_layout);
		Button signinButton = (Button) findViewById(R.id.signin_button1);
		signinButton.setOnClickListener(this);
		Button backeButton = (Button) findViewById(R.id.back_button);
		backeButton.setOnClickListener(this);
		Button center_button = (Button)findViewById(R.id.center_button);
		center_button.setText("签到");
		TextView go_score_textview = (TextView)findViewById(R.id.go_score_textview);
		go_score_textview.setOnClickListener(this);
		go_score_textview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		initTextViewS();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads on every return to the screen, for example after the login screen opened from
		// loginDialog, so the marks reflect the latest server state.
		initData();
	}
	
	public void initTextViewS(){
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		//按照7等份计算每个日期文本框的宽度
		int textViewWidth = screenWidth/7;
		// Six rows always suffice. The latest possible cell is a 31-day month starting on
		// Saturday: 7 + 31 - 2 = 36.
		textViews = new TextView[42];//共7列6行
		for (int i = 0; i < textViews.length; i++) {
				textViews[i] = new TextView(this);
			textViews[i].setWidth(textViewWidth);//设置文本框的宽度
			textViews[i].setTextSize(18);
			textViews[i].setGravity(Gravity.CENTER);
			textViews[i].setTextColor(Color.WHITE);
			
			LinearLayout layout = new LinearLayout(this);
			layout.addView(textViews[i]);
			
			// Cell i goes to row i/7 and column i%7, for example i = 10 lands in row 1, column 3.
			Spec row = GridLayout.spec(i/7);
			Spec colum = GridLayout.spec(i%7);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(row, colum);
			GridLayout gridLayout = (GridLayout)findViewById(R.id.calendarGrid);
			gridLayout.addView(layout, params);
		}
		yearText = (TextView) findViewById(R.id.yearId);
	}
	/**
	 *请求获取当月签到日期列表
	 */
	private void initData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// If reading preferences throws, the exception is swallowed and the request is still
			// sent with whichever fields were already put.
			jsonObject.put("mobile_type",
					SharedPreferencesUtils.getDatasFromSharedPreferences(
							SigninActivity.this, "user_login_file",
							Context.MODE_PRIVATE, "user_type"));
			jsonObject.put("mobile_id",
					SharedPreferencesUtils.getDatasFromSharedPreferences(
							SigninActivity.this, "user_login_file",
							Context.MODE_PRIVATE, "current_id"));
		} catch (Exception e) {
			
		}
		String url = RequestUtil.getRequestUrl(SigninActivity.this, 
				"mobile/sign/list-sign",true,"user_login_file",
				Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,  new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						paseSignListJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a network error the grid is drawn from the device clock with no days
						// marked.
						initCalendar();
					}
				},RequestUtil.getRequestMap(jsonObject));
		// 将请求添加到请求队列中执行
		
		SingleRequestQueue.getInstance(SigninActivity.this).add(jsonObjectPostRequest);
	}
	/**
	 * Blanks every cell and removes any green mark before a month is redrawn.
	 */
	public void clearTexts(){
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setText("");
			textViews[i].setBackgroundColor(Color.TRANSPARENT);
		}
	}
	private void paseSignListJson(JSONObject response) {
		try {
			String code = response.getString("code");
			// Code 1001 is handled as success. Code 1011 also opens the login prompt, but its
			// message is still parsed.
			if(!StringUtils.isEmpty(code) && (code.equals("1001")||"1011".equals(code))){
				if ("1011".equals(code)) {
					loginDialog();
				}
				List<String> list = new ArrayList<String>();
				JSONObject object = response.getJSONObject("message");
				initCalendar(object.getLong("timeStamp"));
				TextView  signin_rules_textview = (TextView) findViewById(R.id.signin_rules_textview);
				signin_rules_textview.setText(object.getString("ruleTitle"));
				JSONArray jsonArray = object.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.getString(i));
					// Each entry is a day of the month. For example, with the 1st on a Wednesday
					// (start 4), day 1 maps to cell 3.
					setTextViewBg(textViews[jsonArray.getInt(i) + start - 2]);
				}
			}else{
				Toast.makeText(SigninActivity.this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT).show();
				// Any other code shows its mapped text and draws the month from the device
				// calendar.
				initCalendar();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error redraws the grid, which also clears any days marked before the error.
			initCalendar();
		}
		
	}
	/**
	 * Confirming opens the login screen; on return, onStart reloads the list.
	 */
	private void loginDialog() {
		new AlertDialog.Builder(SigninActivity.this).setTitle("温馨提示")
				.setMessage("您还未登录，是否先进行登录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						UiController.toLoginActivity(SigninActivity.this);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				}).show();
	}
	private void initCalendar() {
		status = 0;
		initTextView();
	}
	private void initCalendar(Long currentTime) {
		c.setTimeInMillis(currentTime);
		status = 1;
		initTextView();
	}
	
	
	public void initTextView(){
		// The grid may have been drawn before, for another month or with other days marked.
		clearTexts();
		// Must be read before the next step resets c to the 1st.
		day = c.get(Calendar.DATE);
		yearText.setText(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
		
		//设置c为当月的第一天
		c.set(Calendar.DATE, 1);
		//返回当前日期时c所表示的星期中的第几天
		start = c.get(Calendar.DAY_OF_WEEK);
		
		//返回当月的最大天数
		int end = c.getActualMaximum(Calendar.DATE);
		for (int i = 0; i < end; i++) {
			//在表格表示天
			int j = start + i - 1;
			textViews[j].setText(String.valueOf(i+1));
		}
		
	}
	
	private void setTextViewBg(TextView textView) {
			textView.setBackgroundColor(Color.GREEN);
	}
	
	/*
	 * 请求参数：
	 * mobile_type  客户端类型 
	 * mobile_id    客户端uid  
	 * 返回参数：
	  * code         是   STRING  返回代码
		   ┗* message      否   JSONObject  返回消息
		        ┣• timeStamp      否   INTEGER  当前服务器时间
		        

	 */
	private void saveSingin(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_type",
					SharedPreferencesUtils.getDatasFromSharedPreferences(
							SigninActivity.this, "user_login_file",
							Context.MODE_PRIVATE, "user_type"));
			jsonObject.put("mobile_id",
					SharedPreferencesUtils.getDatasFromSharedPreferences(
							SigninActivity.this, "user_login_file",
							Context.MODE_PRIVATE, "current_id"));
		} catch (Exception e) {
			
		}
		String url = RequestUtil.getRequestUrl(SigninActivity.this, 
				"mobile/sign/save-sign",true,"user_login_file",
				Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,  new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						paseSignJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(SigninActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
				},RequestUtil.getRequestMap(jsonObject));
		// 将请求添加到请求队列中执行
		
		SingleRequestQueue.getInstance(SigninActivity.this).add(jsonObjectPostRequest);
	}

	/**
	 * Handles the save-sign reply. Code 1038 only shows its mapped message; 1001 and 1011 mark the
	 * day that the reply names.
	 */
	private void paseSignJson(JSONObject response) {
		try {
			String code = response.getString("code");
			if(!StringUtils.isEmpty(code) && (code.equals("1001")||code.equals("1038")||"1011".equals(code))){
				if ("1011".equals(code)) {
					loginDialog();
				}
				if (code.equals("1038")) {
					Toast.makeText(SigninActivity.this, SingleCodeMap.getInstance().get("1038"), Toast.LENGTH_SHORT).show();
				}else{
					Long currentTime = response.getJSONObject("message").getLong("timeStamp");
					// A grid drawn from the device clock is redrawn from the server time first, so
					// the returned day lands in the server's month. Redrawing clears earlier
					// marks.
					if (status == 0 && currentTime > 0) {
						initCalendar(currentTime);
					}
					// Uses the same start + day - 2 cell mapping as the list reply.
					setTextViewBg(textViews[response.getJSONObject("message").getInt("day") + start - 2]);
					
				}
				
			}else{
				Toast.makeText(SigninActivity.this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the boolean stored under the given date key in the "singin" preferences, or false if
	 * none is stored.
	 */
	private boolean getSingin (String date){
		SharedPreferences preferences = getSharedPreferences("singin", Context.MODE_PRIVATE);
		return preferences.getBoolean(date, false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
            // Replaces the default exit animation with the slide pair; it must come right after
            // finish.
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.signin_button1://签到
			saveSingin();
			break;
		case R.id.go_score_textview://我的积分
			UiController.toMyScoreActivity(this);
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Left empty because this screen builds its views in onCreate.
	 */
	@Override
	protected void initViews() {
		
	}
	/**
	 * Left empty because data loading happens in onStart through initData.
	 */
	@Override
	protected void initDatas() {
		
	}
}
