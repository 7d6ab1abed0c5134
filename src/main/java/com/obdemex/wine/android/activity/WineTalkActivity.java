/*
 * Shows a paged list of talk posts: every post, or only the current user's when the launching
 * intent sets the mode flag. onStart resets paging, rebuilds the views and requests the first
 * page, and scrolling to the list end asks for the next page while the server reports more. Each
 * Volley response is parsed in analysisData, which also updates the paging fields, and the list is
 * posted through a Handler whose message code chooses between replacing (0) and appending (1). A
 * separate login check either opens the publishing screen or shows a dialog offering the login
 * screen.
 */
package com.obdemex.wine.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.obdemex.wine.android.adapter.WineTalkAdapter;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.WineTalkBean;
import com.obdemex.wine.javabean.WineTalkMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging fields, the mode flag and the adapter's backing list are shared between the request
 * callbacks and the handler.
 */
public class WineTalkActivity extends BaseActivity {

	/**
	 * Set from the launching intent in onCreate, so each instance of this screen keeps its own
	 * mode.
	 */
	private boolean isMyWineTalk = false;
	/**
	 * Static, so the 2000 ms throttle on the release button spans all instances of this
	 * screen.
	 */
	private static long lastMillis = 0;

	private AutoListView mAutoListView;// 滑动监听控件
	private List<WineTalkBean> WineTalkBeans;// 帖子数据
	private WineTalkAdapter adapter;
	/**
	 * Starts true so the first scroll load is allowed; after that it mirrors the server's has-next
	 * flag, and when false the load listener sends no request.
	 */
	private boolean hasNext = true;// 是否有下一页
	/**
	 * Holds the last page number the server reported; requests ask for currentPage + 1, so 0 means
	 * the next request fetches page 1.
	 */
	private int currentPage = 0;// 分页加载-当前页码，用于分页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.wine_talk_home_layout);
		// Requires the launching intent to carry extras; the flag decides both the title and
		// whether requests are filtered to the stored user.
		isMyWineTalk = getIntent().getExtras().getBoolean("isMyWineTalk");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paging is reset on every start, and with the fresh list from initViews and loadData(0)
		// the screen reloads page one each time it becomes visible again.
		currentPage = 0;
		initViews();
		loadData(0);
	}

	/**
	 * 初始化Views
	 * */
	@Override
	protected void initViews() {
		mAutoListView = (AutoListView) findViewById(R.id.wine_talk_home_listview);
		// The adapter below is built on this same list, so the handler's clear and addAll calls
		// show up after notifyDataSetChanged.
		WineTalkBeans = new ArrayList<WineTalkBean>();
		Button centerButton = (Button) findViewById(R.id.center_button);
		Button backButton = (Button) findViewById(R.id.back_button);
		Button releaseButton = (Button) findViewById(R.id.right_button);
		centerButton.setText(getResources().getString(R.string.tea_talk));
		if (isMyWineTalk) {
			centerButton.setText(R.string.my_tea);
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		releaseButton.setText("发布");
		releaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long currentMills = System.currentTimeMillis();
				// Only accepted presses move lastMillis: presses at 10000 and 11500 ms differ by
				// 1500, so the second only shows the toast; a press at 12100 differs by 2100 and
				// runs the login check.
				if ((currentMills - lastMillis) > 2000) {
					lastMillis = currentMills;
					checkedLogin();
				} else {
					Toast.makeText(WineTalkActivity.this, "请勿频繁操作！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		adapter = new WineTalkAdapter(this, WineTalkBeans);

		mAutoListView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				if (hasNext) {
					loadData(1);
				}
			}
		});
		mAutoListView.setAdapter(adapter);
	}

	@Override
	protected void initDatas() {
	}

	/**
	 * load Data
	 * */
	private void loadData(final int what) {
		JSONObject json = new JSONObject();
		String url = RequestUtil.getRequestUrl(this, "bbs/query-article-page",
				false, null, Context.MODE_PRIVATE);

		try {
			// In "my" mode the query is filtered by the stored user type and id, and a login check
			// is sent too; its success branch does nothing in this mode, so it only matters when
			// it brings up the login dialog.
			if (isMyWineTalk) {
				json.put("mobile_type", SharedPreferencesUtils
						.getDatasFromSharedPreferences(this, "user_login_file",
								Context.MODE_PRIVATE, "user_type"));
				json.put("bbs_publisher_id", SharedPreferencesUtils
						.getDatasFromSharedPreferences(this, "user_login_file",
								Context.MODE_PRIVATE, "current_id"));
				checkedLogin();
			} else {
				json.put("mobile_type", "");
				json.put("bbs_publisher_id", "");
			}
			// After page 2 arrives, analysisData sets currentPage to 2, so the next request asks
			// for page 3.
			json.put("bbs_page", currentPage + 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectPostRequest jsonPost = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObj) {
						try {
							int code = jsonObj.getInt("code");
							if (!StringUtils.isEmpty(code)) {
								// Only code 1001 leads to parsing; any other code is shown as the
								// text SingleCodeMap holds for it.
								if (code == 1001) {

									// analysisData has already updated hasNext and currentPage
									// here; msg.what carries this call's mode so handleMessage
									// knows whether to replace or append.
									Message msg = new Message();
									msg.obj = analysisData(jsonObj);
									msg.what = what;
									handler.sendMessage(msg);
								} else
									Toast.makeText(
											WineTalkActivity.this,
											SingleCodeMap.getInstance().get(
													String.valueOf(code)), Toast.LENGTH_SHORT)
											.show();
							} else
								Toast.makeText(WineTalkActivity.this,
										"获取数据失败了？再重新试试吧。",
										Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(WineTalkActivity.this, "解析数据失败。",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The list's loading ends, so the next load asks for the same page.
						mAutoListView.onLoadComplete();
						Toast.makeText(WineTalkActivity.this,
								"访问网络失败了？检查下网络设置吧。", Toast.LENGTH_SHORT)
								.show();
					}
				}, RequestUtil.getRequestMap(json));
		SingleRequestQueue.getInstance(this).add(jsonPost);
	}

	/**
	 * 解析数据
	 */
	private List<WineTalkBean> analysisData(JSONObject jsonObj) {
		// Returns null when the message cannot be parsed, which the handler treats like an empty
		// page and which leaves the paging fields unchanged.
		List<WineTalkBean> data = null;
		WineTalkMessageBean wineTalkMessageBean = null;
		try {
			wineTalkMessageBean = PaseJsonUtils.paseJson(jsonObj.get("message")
					.toString(), WineTalkMessageBean.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (wineTalkMessageBean == null)
			return data;
		hasNext = wineTalkMessageBean.isHasNextPage();
		currentPage = wineTalkMessageBean.getCurrentPage();
		data = wineTalkMessageBean.getList();
		return data;
	}

	/**
	 * 检测是否已经登录
	 * */
	private void checkedLogin() {
		String url = RequestUtil.getRequestUrl(WineTalkActivity.this,
				"common/config/setting", true, "user_login_file", Context.MODE_PRIVATE);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						try {
							String code = json.getString("code");
							// The code is compared as a string: 1001 opens the publishing screen
							// only outside "my" mode, 1011 opens the login dialog, and anything
							// else shows its mapped text.
							if (code.equals("1001")) {
								if (!isMyWineTalk) {
									// 如果已经登录了就直接跳转到发布界面。
									UiController
											.toWineTalkReleaseActivity(WineTalkActivity.this);
								}
							} else if (code.equals(String
									.valueOf(1011)))
								loginDialog();
							else
								Toast.makeText(
										WineTalkActivity.this,
										SingleCodeMap.getInstance().get(code),
										Toast.LENGTH_SHORT).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(WineTalkActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
				}, null);
		SingleRequestQueue.getInstance(this)
				.add(jsonObjectPostRequest);
	}

	/**
	 * 提示用户登录；在"我的"页面取消或返回时关闭页面。
	 * */
	private void loginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，是否先进行登录？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UiController.toLoginActivity(WineTalkActivity.this);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling closes the whole screen in "my" mode; in the full list only
						// the dialog closes.
						if (isMyWineTalk)
							finish();
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returns true only after finishing the activity in "my" mode; otherwise the back
				// key is left to the dialog's own handling.
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (isMyWineTalk) {
						finish();
						flag = true;
					}
				}
				return flag;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			List<WineTalkBean> noticeDatas = (List<WineTalkBean>) msg.obj;
			int what = msg.what;
			// A null or empty page only reports a result size of 0; the shown list is left as it
			// was.
			if (noticeDatas != null && noticeDatas.size() > 0) {
				switch (what) {
				// Mode 0 replaces the list with the fresh first page; mode 1 ends the list's
				// loading state and appends the next page.
				case 0:
					WineTalkBeans.clear();
					WineTalkBeans.addAll(noticeDatas);
					break;
				case 1:
					mAutoListView.onLoadComplete();
					WineTalkBeans.addAll(noticeDatas);
					break;
				default:
					break;
				}
				// Passes this page's item count, not the total list size, to the list view.
				mAutoListView.setResultSize(noticeDatas.size());
				adapter.notifyDataSetChanged();
			} else
				mAutoListView.setResultSize(0);
		}
	};
}
