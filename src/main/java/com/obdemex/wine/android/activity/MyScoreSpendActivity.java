/*
 * Shows a paged list of points spent in one category, chosen by the consume_score_type extra: 4
 * for shake exchanges and 5 for goods exchanges. loadData posts the page number and the category's
 * exchange_type. analysisJson turns the reply into ScoreBean rows and updates the total label. The
 * handler then replaces or appends those rows in the list the adapter shows. AutoListView calls
 * onLoad for more rows, and the next page is requested only while the last reply reported
 * hasNextPage.
 */
package com.obdemex.wine.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.ScoreDetailsListViewAdapter;
import com.obdemex.wine.javabean.ScoreBean;
import com.obdemex.wine.javabean.ScoreDetailsBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;
import com.obdemex.wine.weight.AutoListView.OnLoadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreSpendActivity extends BaseActivity implements OnLoadListener, OnClickListener {
	
	private TextView score_category_textview;
	private TextView total_score_textview;
	private AutoListView mScoreListview;

	/**
	 * The same list instance the adapter holds. The handler changes it in place and then notifies
	 * the adapter, so it must not be reassigned after initDatas.
	 */
	private List<ScoreBean> scoreBeans;
	/**
	 * Page number for the next request; loadData sends it and then increments it.
	 */
	private int currentPage = 1;
	private ScoreDetailsListViewAdapter scoreDetailsListViewAdapter;
	private boolean hasNextPage;
	private Bundle bundle;
	private int type;
	
	/**
	 * msg.what picks the mode. 0 replaces the rows (first load); 1 appends them and ends
	 * AutoListView's loading state. A null obj, which analysisJson returns on a non-1001 code or a
	 * parse error, counts as an empty page.
	 */
	private Handler scoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<ScoreBean> result = new ArrayList<ScoreBean>();
			if (msg.obj != null) {
				result = (List<ScoreBean>) msg.obj;
			}
			switch (msg.what) {
			case 0:
				scoreBeans.clear();
				scoreBeans.addAll(result);
				break;
			case 1:
				mScoreListview.onLoadComplete();
				scoreBeans.addAll(result);
				break;
			default:
				break;
			}
			// Tells AutoListView how many rows the last page held; for example, a rejected page
			// reports 0.
			mScoreListview.setResultSize(result.size());
			scoreDetailsListViewAdapter.notifyDataSetChanged();
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_get_score_activity_layout);
		bundle = this.getIntent().getExtras();
		// Requires the launching intent to carry extras. A type other than 4 or 5 leaves the
		// titles unset and sends no exchange_type.
		type = bundle.getInt("consume_score_type");
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		score_category_textview = (TextView)findViewById(R.id.score_category_textview);
		total_score_textview = (TextView)findViewById(R.id.total_score_textview);
		mScoreListview = (AutoListView)findViewById(R.id.score_details_listview);
		Button backButton = (Button)findViewById(R.id.back_button);
		Button center_button = (Button)findViewById(R.id.center_button);
		backButton.setOnClickListener(this);
		switch (type) {
		case 4:
			score_category_textview.setText("兑换摇一摇消耗总积分");
			center_button.setText("兑换摇一摇消耗积分");
			break;
		case 5:
			score_category_textview.setText("兑换商品消耗总积分");
			center_button.setText("兑换商品消耗积分");
			break;
		default:
			break;
		}
	}

	@Override
	protected void initDatas() {
		// Creates the list before the adapter so both share one instance, then loads the first
		// page in replace mode.
		scoreBeans = new ArrayList<ScoreBean>();
		scoreDetailsListViewAdapter = new ScoreDetailsListViewAdapter(MyScoreSpendActivity.this, scoreBeans, type);
		mScoreListview.setAdapter(scoreDetailsListViewAdapter);
		mScoreListview.setOnLoadListener(this);
		loadData(0);
	}
	
	private void loadData(final int what) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Post-increment: the first call sends 1 and leaves 2, the next onLoad sends 2, and so
			// on.
			jsonObject.put("current_page", currentPage ++);
			jsonObject.put("mobile_type", SharedPreferencesUtils.getDatasFromSharedPreferences
					(MyScoreSpendActivity.this, "user_login_file", Context.MODE_PRIVATE, "user_type"));
			jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences
					(MyScoreSpendActivity.this, "user_login_file", Context.MODE_PRIVATE, "current_id"));
			switch (type) {
			case 4:
				jsonObject.put("exchange_type", "exchange_wave");
				break;
			case 5:
				jsonObject.put("exchange_type", "exchange_product");
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		String url = RequestUtil.getRequestUrl(MyScoreSpendActivity.this, "mobile/integral/reduce/item", true, "user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Rows pass through the handler rather than going straight into the list. what is
				// captured from the call, so each reply is applied in the mode its caller asked
				// for.
				Message msg = scoreHandler.obtainMessage();
				msg.what = what;
				msg.obj = analysisJson(response);
				scoreHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			// Errors leave the list unchanged, end the load-more state and step the page back, so
			// the next onLoad asks for the failed page again.
			@Override
			public void onErrorResponse(VolleyError arg0) {
				currentPage --;
				mScoreListview.onLoadComplete();
			}
		}, RequestUtil.getRequestMap(jsonObject));
		RequestQueue mQueue = SingleRequestQueue.getInstance(this);
		mQueue.add(jsonObjectPostRequest);
	}
	
	/**
	 * Returns null on any code other than 1001 or on a JSONException. On success it also updates
	 * the total label and hasNextPage, which onLoad reads.
	 */
	private List<ScoreBean> analysisJson(JSONObject response) {
		List<ScoreBean> list = null;
		try {
			String code = response.getString("code");
			if (!StringUtils.isEmpty(code) && code.equals("1001")) {
				JSONObject jsonObject = response.getJSONObject("message");
				ScoreDetailsBean scoreDetailsBean = PaseJsonUtils.paseJson(jsonObject.toString(), ScoreDetailsBean.class);
				total_score_textview.setText(scoreDetailsBean.getTotalIntegral() + "分");
				hasNextPage = scoreDetailsBean.isHasNextPage();
				list = scoreDetailsBean.getlist();
			}else {
				Toast.makeText(MyScoreSpendActivity.this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoad() {
		// Once a reply reports no further page, onLoad sends nothing. For example, after page 3
		// says hasNextPage is false, later onLoad calls do nothing.
		if (hasNextPage)
			loadData(1);
	}
}
