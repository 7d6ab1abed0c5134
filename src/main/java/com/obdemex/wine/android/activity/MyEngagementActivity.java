/*
 * Shows one of three paged lists of the signed-in user's engagements, chosen by the want_show
 * extra, and offers public calls that cancel a sign-up or publish a show, after which the list
 * reloads. onStart and the list's load-more callback both call initDatas, which posts a page
 * request. postRequest's reply listener then either reruns initDatas from page one after a cancel
 * or show, or parses the page with analysisData and hands it to myHandler. myHandler fills the
 * list behind the adapter. currentPage, hasNextPage and isReLoad are shared by these steps:
 * isReLoad picks a fresh load or an append, and analysisData advances the paging fields from each
 * reply.
 */
package com.obdemex.wine.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.ShowEngagementAdapter;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.EngagementBean;
import com.obdemex.wine.javabean.EngagementMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEngagementActivity extends BaseActivity {

private static final String TAG = MyEngagementActivity.class.getSimpleName();
	
	// 消息标识（我的约酒）
	private static final int SHOW_MY_ENGAGEMNT = 1;
	
	// 消息标识（我的赴约）
	private static final int SHOW_MY_APPOINTMENT = 2;
	
	// 消息标识（我的晒约）
	private static final int SHOW_MY_SHOW_ENGAGEMNT = 3;
	
	// 消息标识（取消约酒或是赴约）
	private static final int POST_ENGAGEMENT_CANCEL = 4;
	
	// 消息标识(发布晒约)
	private static final int POST_SHOW_ENGAGEMENT = 5;
	
	/**
	 * Static, so every instance of this activity shares it and the most recent onCreate's value
	 * wins; it must be 1, 2 or 3 for initDatas to send any request, and it also sets the adapter's
	 * mode.
	 */
	private static int wantShow;
	/**
	 * Backing list handed to the adapter: myHandler fills it, and initDatas empties it when
	 * reloading.
	 */
	private List<EngagementBean> list;
	private ShowEngagementAdapter adapter;
	/**
	 * Created only for page-0 loads; later pages and the error path dismiss whichever dialog it
	 * last held.
	 */
	private ProgressDialog progressDialog;
	
	
	/**
	 * 布尔变量
	 * hasNextPage 	是否有下一页
	 */
	private boolean hasNextPage = false;
	
	/**
	 * 整型变量
	 * currentPage 	当前页
	 */
	private int currentPage = 0;
	
	/**
	 * 字符串变量
	 * currentId 	当前登录用户的id
	 * currentMobileType 当前用户的类型
	 */
	private String currentId , currentMobileType ;
	
	/**
	 * AutoListView
	 */
	private AutoListView autoListView;
	
	/**
	 * 布尔变量
	 * isReLoad 	是否为重新加载
	 */
	private boolean isReLoad = false;
	
	/**
	 * Created on the activity's main thread, so messages run there; because the list was already
	 * emptied by initDatas on a reload, appending a first page gives the same rows as replacing
	 * them.
	 */
	private Handler myHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// obj is the list from analysisData and may be null. Items show the list (again, after
			// an empty load). Null, or an empty page while no rows are shown, hides the list and
			// shows the empty layout. Id 0 replaces the items, and id 1 appends them and ends the
			// load-more state.
			List<EngagementBean> currList = (List<EngagementBean>) msg.obj;
			if (currList != null && currList.size() > 0) {
				autoListView.setVisibility(View.VISIBLE);
				findViewById(R.id.my_engagement_no_data_layout).setVisibility(View.GONE);
				switch (msg.what) {
					case 0:
						list.clear();
						list.addAll(currList);
						break;
							
					case 1:
						autoListView.onLoadComplete();
						list.addAll(currList);
						break;
							
					default:
						break;
					}
						
				adapter.notifyDataSetChanged();
						
			} else if (currList != null && !list.isEmpty()) {
				// A later page that held only dropped items: the rows shown stay, and the list may
				// load on.
				autoListView.onLoadComplete();
			} else {
				autoListView.setVisibility(View.GONE);
				LinearLayout layout = (LinearLayout) findViewById(R.id.my_engagement_no_data_layout);
				Button toEngagementButton = (Button) findViewById(R.id.to_engagement_button);
				layout.setVisibility(View.VISIBLE);
				toEngagementButton.setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View v) {
						// 跳转到发布约酒主页面
						UiController.toLaunchEngagementActivity(MyEngagementActivity.this);
					}
				});
			}
					
			// The result size depends on hasNextPage alone, not on how many rows this page
			// brought.
			if(hasNextPage){
				autoListView.setResultSize(7);
			} else {
				autoListView.setResultSize(5);
			}	
		}
	};
	
	// 我的约酒信息
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_engagement_layout);
		
		// Expects the launching intent to carry extras; a missing want_show reads as 0, which
		// matches no list in initDatas.
		wantShow = this.getIntent().getExtras().getInt("want_show");
		
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every return to the foreground reloads from page one, such as coming back from the login
		// or launch-engagement screens opened here.
		isReLoad = true;
		initDatas();
	}
	
	@Override
	protected void initViews() {
		list = new ArrayList<EngagementBean>();
		adapter = new ShowEngagementAdapter(this, list,wantShow);
		autoListView = (AutoListView) findViewById(R.id.show_engagement_listview);
		autoListView.setAdapter(adapter);
		
		/**
		 * 自定义监听器
		 */
		autoListView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				if (hasNextPage == true) {
					// Cleared so that initDatas keeps currentPage and the shown rows and asks for
					// the following page.
					isReLoad = false;
					initDatas();
				}
			}
		});
		
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyEngagementActivity.this.finish();
				MyEngagementActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			}
		});
	}

	@Override
	protected void initDatas() {
		// The rows are dropped here, but the adapter is only notified when myHandler handles the
		// reply.
		if(isReLoad){
			currentPage = 0;
			list.clear();
		}
		
		/**
		 * 设置进程框
		 */
		if (currentPage == 0) {
			// Only the first page shows a blocking dialog; load-more pages show none, and the user
			// may cancel it.
			progressDialog = ProgressDialog.show(
					this, 
					this.getResources().getString(R.string.app_name), 
					"正在加载数据", 
					true
					);
			progressDialog.setCancelable(true);
		}
		
		/**
		 * 根据显示的状态决定按钮显示的文本
		 */
		Button centerButton = (Button) findViewById(R.id.center_button);
		
		JSONObject jsonObj = new JSONObject();
		// The id and type are reread on each load and kept in fields because appointment() sends
		// them too, so it relies on an earlier initDatas, which onStart provides.
		currentId = SharedPreferencesUtils.getDatasFromSharedPreferences(
				this, 
				"user_login_file", 
				Context.MODE_PRIVATE, 
				"current_id"
				);
		
		currentMobileType = SharedPreferencesUtils.getDatasFromSharedPreferences(
				this, 
				"user_login_file", 
				Context.MODE_PRIVATE, 
				"user_type"
				);
		
		// 列表数据统一以消息标识 1 发送，由 handler 追加到列表
		try {
			// Each case asks for currentPage + 1: a reload sends 1, analysisData then stores the
			// server's page 1, and the next load-more sends 2. The last argument tells
			// analysisData which list it is parsing.
			switch (wantShow) {
				case SHOW_MY_ENGAGEMNT:
					centerButton.setText("我的约酒");
					String url1 = RequestUtil.getRequestUrl(
							this, 
							"mobile/appointment/summary-list", 
							true,
							"user_login_file",
							Context.MODE_PRIVATE
							);
					
					jsonObj
					.put("mobile_type", currentMobileType)
					.put("mobile_id", currentId)
					.put("current_page", currentPage + 1);
					this.postRequest(
							url1,
							RequestUtil.getRequestMap(jsonObj),
							1,
							SHOW_MY_ENGAGEMNT);
					break;

				case SHOW_MY_APPOINTMENT:
					centerButton.setText("我的赴约");
					String url2 = RequestUtil.getRequestUrl(
							this, 
							"mobile/appointment/person/list", 
							true,
							"user_login_file",
							Context.MODE_PRIVATE
							);
					
					jsonObj
					.put("mobile_type", currentMobileType)
					.put("mobile_id", currentId)
					.put("current_page", currentPage + 1);
					this.postRequest(url2,
							RequestUtil.getRequestMap(jsonObj),
							1,
							SHOW_MY_APPOINTMENT);
					break;

				case SHOW_MY_SHOW_ENGAGEMNT:
					centerButton.setText("我的晒约");
					String url3 = RequestUtil.getRequestUrl(
							this, 
							"mobile/appointment/timeout", 
							true,
							"user_login_file",
							Context.MODE_PRIVATE
							);
					
					jsonObj
					.put("mobile_type", currentMobileType)
					.put("mobile_id", currentId)
					.put("current_page", currentPage + 1);
					this.postRequest(url3,
							RequestUtil.getRequestMap(jsonObj),
							1,
							SHOW_MY_SHOW_ENGAGEMNT);
					break;
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 取消约约酒内容的报名
	 * @param appointment_id
	 * @param appointment_person_status
	 */
	public void appointment(long appointment_id,int appointment_person_status) {
			// The sign-up status update reuses the user fields from the last initDatas; on code
			// 1001 its reply reloads the whole list instead of sending a handler message.
			String url = RequestUtil.getRequestUrl(
					this,
					"mobile/appointment/person/update-status", 
					true, 
					"user_login_file", 
					Context.MODE_PRIVATE
					);
			
			JSONObject json = new JSONObject();
			try {
				json.put("mobile_id", currentId)
				.put("mobile_type", currentMobileType)
				.put("appointment_id", appointment_id)
				.put("appointment_person_status", appointment_person_status);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			this.postRequest(url, RequestUtil.getRequestMap(json), 
					POST_ENGAGEMENT_CANCEL,
					0);
	}
	
	/**
	 * 晒约晒的是已经结束的约酒，因此在这里要传递出约酒id
	 * @param appointmentId
	 */
	public void showEngagement(int appointmentId) {
		String url = RequestUtil.getRequestUrl(
				this,
				"mobile/appointment/show",
				true,
				"user_login_file",
				Context.MODE_PRIVATE
				);
		
		JSONObject json = new JSONObject();
		try {
			json.put("appointment_id", appointmentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Only the appointment id is sent, without the user fields the other posts carry; success
		// toasts and reloads from page one.
		this.postRequest(url, RequestUtil.getRequestMap(json),
				POST_SHOW_ENGAGEMENT, 0);
	}
	
	/**
	 * On code 1001, what picks the follow-up: the cancel and show posts rebuild the list from
	 * page 1, and any other value becomes the handler's message id. getData is forwarded to
	 * analysisData as the list type. Code 1011 asks for login, and other codes toast the mapped
	 * message.
	 */
	private void postRequest(String url,Map<String,String> map,final int what,final int getData){
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				try {
					// The code is read as an int and compared as its decimal text, so 1001 and
					// 1011 match; a missing or non-numeric code falls into the parse-failure
					// toast.
					String code = String.valueOf(jsonObj.getInt("code"));
					if("1001".equals(code)){
						switch (what) {
						case POST_ENGAGEMENT_CANCEL:
							isReLoad = true;
							MyEngagementActivity.this.initDatas();
							break;
						case POST_SHOW_ENGAGEMENT:
							isReLoad = true;
							Toast.makeText(MyEngagementActivity.this, "晒约成功", Toast.LENGTH_SHORT).show();
							MyEngagementActivity.this.initDatas();
							break;
						default:
							Message msg = new Message();
							Log.i(TAG, "MESSAGE:" + jsonObj.toString());
							// On a load-more page no new dialog was made, so this dismisses the
							// first page's dialog again.
							MyEngagementActivity.this.progressDialog.dismiss();
							msg.obj = MyEngagementActivity.this.analysisData(jsonObj,getData);
							msg.what = what;
							MyEngagementActivity.this.myHandler.sendMessage(msg);
							break;
						}
					} else if(code.equals(String.valueOf(1011))){
						// A login-required reply closes the loading dialog before prompting;
						// declining the prompt closes this activity.
						progressDialog.dismiss();
						loginDialog();
					} else
					{
						progressDialog.dismiss();
						Toast.makeText(MyEngagementActivity.this, SingleCodeMap.getInstance().get(code), Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					Toast.makeText(MyEngagementActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// As on a reply, the loading ends: the dialog goes and the list may load again.
				progressDialog.dismiss();
				autoListView.onLoadComplete();
				Toast.makeText(MyEngagementActivity.this, "访问网络失败了，先检查一下网络吧！", Toast.LENGTH_SHORT).show();
			}
		}, map);
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	/**
	 * 解析请求返回的JSON对象，得到约酒列表
	 * @param jsonObj
	 * @param show_my_engagemnt
	 * @return List<EngagementBean>
	 */
	private List<EngagementBean> analysisData(JSONObject jsonObj,int show_my_engagemnt) {
		EngagementMessageBean bean;
		try {
			// The message field is parsed from its string form; a page with no items returns null
			// and leaves hasNextPage and currentPage as they were.
			bean = PaseJsonUtils.paseJson(jsonObj.get("message").toString(), EngagementMessageBean.class);
			if(bean!=null && bean.getList().size()>0){
				if (show_my_engagemnt == SHOW_MY_ENGAGEMNT) {
					// 去掉状态为 6 的约酒
					List<EngagementBean> list2 = new ArrayList<EngagementBean>();
					// Matches are gathered first and removed afterwards, since removing during the
					// for-each would throw ConcurrentModificationException. For example, 10 items
					// with 2 in status 6 return 8, and 10 all in status 6 return an empty list
					// that myHandler treats as nothing to add.
					for (EngagementBean engagementBean : bean.getList()) {
						if (engagementBean.getStatus() == 6) {
							list2.add(engagementBean);
						} 
					}
					bean.getList().removeAll(list2);
				}
				// The paging fields are taken even when filtering emptied the page, so load-more
				// still moves past it.
				this.hasNextPage = bean.isHasNextPage();
				this.currentPage = bean.getCurrentPage();
				
				return bean.getList();
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 设置登录对话框
	 */
	private void loginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，是否先进行登录？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UiController.toLoginActivity(MyEngagementActivity.this);
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyEngagementActivity.this.finish();
				MyEngagementActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
				dialog.dismiss();
			}
		});
		
		// Fires for any key event, not only back, and consumes it, closing both the prompt and the
		// activity.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				dialog.dismiss();
				MyEngagementActivity.this.finish();
				return true;
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
}
