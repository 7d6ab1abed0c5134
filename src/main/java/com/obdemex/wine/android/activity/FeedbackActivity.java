/*
 * Shows a paged feedback conversation for the current login and posts new feedback entries.
 * initDatas reads the login id and type from preferences, then loadData posts a page query.
 * analysisJson merges the answer into mDataArrays, the same list mAdapter holds, and queryHandler
 * rebinds the list view. Pulling down asks for another page only while the last answer reported
 * one. Sending disables the button and posts the text; saveHandler appends the saved entry, while
 * a non-success code or a network error enables the button again.
 */
package com.obdemex.wine.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.DateUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.FeedbackAdapter;
import com.obdemex.wine.javabean.FeedbackBean;
import com.obdemex.wine.javabean.FeedbackMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.PullToRefreshListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used as a prefix for the log tag when a save fails.
	 */
	private String TAG = getClass().getSimpleName();

	private FeedbackAdapter mAdapter;
	private Button mBtnBack;
	private Button mBtnSend;
	private EditText mEditTextContent;

	/**
	 * Shared with mAdapter from initViews. analysisJson adds each page to this same list and
	 * returns it, so the adapter sees new entries without a new list being built.
	 */
	private LinkedList<FeedbackBean> mDataArrays = new LinkedList<FeedbackBean>();
	private PullToRefreshListView ptlv;

	private String loginType;
	private String loginId;

	/**
	 * Set from every successful query answer. onRefresh loads another page only while this is
	 * true.
	 */
	private boolean hasNextPage = false;

	// 当前请求的页数
	private int currentPage = 1;
	// 消息id
	private int parentId = -1;

	/**
	 * Cleared after the first query answer, so only that answer scrolls to the newest entry and
	 * later pages keep the user's position.
	 */
	private boolean isFirstLoad = true;

	/**
	 * A null obj (network error, non-1001 code or parse failure) keeps the current list but still
	 * ends the refresh spinner.
	 */
	private Handler queryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				mDataArrays = (LinkedList<FeedbackBean>) msg.obj;
			}
			// Setting the adapter again makes the list redraw with the entries analysisJson added.
			ptlv.setAdapter(mAdapter);
			ptlv.onRefreshComplete();
			if (isFirstLoad) {
				// 首次进入第一页跳转到最后一条信息
				ptlv.setSelection(ptlv.getCount() - 1);
				isFirstLoad = false;
			}

		}
	};

	/**
	 * Runs only for a save answered with code 1001. The new entry is appended without sorting
	 * because it is the latest. A failed save enables the send button again in sendMessage.
	 */
	private Handler saveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				FeedbackBean feedbackBean = PaseJsonUtils.paseJson(msg.obj.toString(), FeedbackBean.class);
				mDataArrays.addLast(feedbackBean);
				mAdapter.notifyDataSetChanged();
				mEditTextContent.setText("");
				mBtnSend.setEnabled(true);
				// Jumps to the end, where the entry just sent was added.
				ptlv.setSelection(ptlv.getCount() - 1);
				ptlv.onRefreshComplete();

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_layout);
		// initDatas runs before initViews but only queues the query; Volley delivers the answer on
		// the main thread after onCreate returns, so ptlv and mAdapter exist by the time
		// queryHandler runs.
		initDatas();
		initViews();
	}

	@Override
	protected void initViews() {
		mBtnBack = (Button) findViewById(R.id.back_button);
		mBtnBack.setOnClickListener(this);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		ptlv = (PullToRefreshListView) findViewById(R.id.feedback_listview);

		Button button = (Button) findViewById(R.id.center_button);
		button.setText("意见反馈");
		ptlv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull raises currentPage by one and queries that page. The sort in
				// analysisJson then places the new entries by their timestamps.
				if (hasNextPage) {
					currentPage += 1;
					loadData();
				} else {
					ptlv.onRefreshComplete("已加载所有数据！");
				}
			}
		});
		mAdapter = new FeedbackAdapter(this, mDataArrays);
		ptlv.setAdapter(mAdapter);
	}

	@Override
	protected void initDatas() {
		loginType = SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file",
				Context.MODE_PRIVATE, "user_type");
		loginId = SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file",
				Context.MODE_PRIVATE, "current_id");
		// The Android ID and the type mobile_unknown are used only when both stored values are
		// empty. If just one is empty, the other is sent as it is.
		if (StringUtils.isEmpty(loginId) && StringUtils.isEmpty(loginType)) {
			loginId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			loginType = "mobile_unknown";
		}
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;

		case R.id.btn_send:
			String content = mEditTextContent.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(this, "请先输入要反馈的内容~~", Toast.LENGTH_SHORT).show();
			} else {
				// Stays disabled until the save answer arrives, so a second tap cannot post the
				// same text twice.
				mBtnSend.setEnabled(false);
				sendMessage();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the login id, type and currentPage to feedBack/query. On success, analysisJson's
	 * result goes to queryHandler; on error, an empty message is sent so the spinner still stops.
	 */
	private void loadData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_id", loginId);
			jsonObject.put("mobile_login_type", loginType);
			jsonObject.put("mobile_page_no", currentPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(this, "feedBack/query", false, null, Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Message msg = queryHandler.obtainMessage();
						msg.obj = analysisJson(response);
						queryHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a pull raises the page past 1; the failed page is asked for again by
						// the next pull.
						if (currentPage > 1) {
							currentPage -= 1;
						}
						queryHandler.sendMessage(queryHandler.obtainMessage());
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);

	}

	/**
	 * Sends the untrimmed edit text along with parentId. onClick has already checked that the
	 * trimmed text is not empty.
	 */
	private void sendMessage() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_id", loginId);
			jsonObject.put("mobile_login_type", loginType);
			jsonObject.put("mobile_parent_id", parentId);
			jsonObject.put("mobile_content", mEditTextContent.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(this, "feedBack/save", false, null, Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							String code = response.getString("code");
							// Success only when code is the string "1001". Any other code just
							// enables the button again, with no message to the user.
							if (!StringUtils.isEmpty(code) && code.equals(String.valueOf(1001))) {
								Message msg = saveHandler.obtainMessage();
								msg.obj = response.getJSONObject("message");
								saveHandler.sendMessage(msg);
							} else {
								mBtnSend.setEnabled(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG+"保存意见反馈信息失败", error.getMessage(), error);
						mBtnSend.setEnabled(true);
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);

	}

	/**
	 * Returns mDataArrays with the page merged in. It returns null on a null response, on any
	 * exception, or on a non-1001 code, after showing the text SingleCodeMap gives for that code.
	 * An entry whose foreignId or uuid equals loginId gets msgType false; every other entry gets
	 * true.
	 */
	private List<FeedbackBean> analysisJson(JSONObject response) {
		try {
			if (response != null) {
				String code = response.getString("code");
				if (!StringUtils.isEmpty(code) && code.equals("1001")) {
					JSONObject jsonObject = response.getJSONObject("message");
					FeedbackMessageBean feedbackMessageBean = PaseJsonUtils.paseJson(jsonObject.toString(), FeedbackMessageBean.class);
					hasNextPage = feedbackMessageBean.isHasNextPage();
					List<FeedbackBean> feedbackBeans = feedbackMessageBean.getList();
					int size = feedbackBeans.size();
					for (int i = 0; i < size; i++) {
						FeedbackBean feedbackBean = feedbackBeans.get(i);
						if ((feedbackBean.getForeignId() != null && feedbackBean.getForeignId().equals(loginId))
								|| (feedbackBean.getUuid() != null && feedbackBean.getUuid().equals(loginId))) {
							feedbackBean.setMsgType(false);
						} else {
							feedbackBean.setMsgType(true);
						}
						// Insertion order does not matter here, because the sort below reorders
						// the whole list by time.
						mDataArrays.addFirst(feedbackBean);
					}

					// Sorts by time ascending, parsed as yyyy-MM-dd HH:mm:ss. For example, 10:00
					// comes before 10:05, so the newest entry ends up last, where the first load
					// and each save scroll to. The sort is stable, so equal times keep their
					// insertion order.
					Collections.sort(mDataArrays, new Comparator<FeedbackBean>() {
						@Override
						public int compare(FeedbackBean obj1, FeedbackBean obj2) {
							Date date1 = DateUtils.parseStringDateToDate(obj1.getTime(), "yyyy-MM-dd HH:mm:ss");
							Date date2 = DateUtils.parseStringDateToDate(obj2.getTime(), "yyyy-MM-dd HH:mm:ss");

							if (date1.after(date2)) {
								return 1;
							} else if (date1.before(date2)) {
								return -1;
							}
							return 0;
						}
					});
					return mDataArrays;
				} else {
					Toast.makeText(this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG)
							.show();
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
