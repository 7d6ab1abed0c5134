/*
 * Shows the user's points history for one earning category, chosen by the get_score_type extra (1
 * sign-in, 2 shake, 3 shopping), as a paged list under the category's total. loadData posts a
 * request for the next page. analysisJson parses the reply and also updates the total and
 * hasNextPage. scoreHandler then replaces or appends rows in scoreBeans behind the adapter. The
 * first page loads once from onCreate, and later pages load through onLoad while hasNextPage
 * holds.
 */
package com.obdemex.wine.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.obdemex.wine.android.adapter.ScoreDetailsListViewAdapter;
import com.obdemex.wine.javabean.ScoreBean;
import com.obdemex.wine.javabean.ScoreDetailsBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGetScoreActivity extends BaseActivity implements AutoListView.OnLoadListener,
		View.OnClickListener {

	private TextView score_category_textview, total_score_textview;
	private AutoListView mScoreListview;

	private ScoreDetailsListViewAdapter scoreDetailsListViewAdapter;
	private List<ScoreBean> scoreBeans;
	private Bundle bundle;

	/**
	 * Picks the labels, the adapter mode and the increase_type sent; values other than 1 to 3
	 * leave the labels unchanged and send no increase_type.
	 */
	private int type;
	/**
	 * Next page number to request.
	 */
	private int currentPage = 1;
	/**
	 * False until a reply says otherwise, so onLoad does nothing before the first page arrives.
	 */
	private boolean hasNextPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_get_score_activity_layout);

		bundle = getIntent().getExtras();
		type = bundle.getInt("get_score_type");
		
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {

		score_category_textview = (TextView) findViewById(R.id.score_category_textview);
		total_score_textview = (TextView) findViewById(R.id.total_score_textview);
		mScoreListview = (AutoListView) findViewById(R.id.score_details_listview);

		Button backButton = (Button) findViewById(R.id.back_button);
		Button centerButton = (Button) findViewById(R.id.center_button);

		backButton.setOnClickListener(this);

		switch (type) {
		case 1:
			score_category_textview.setText("每天签到获得总积分");
			centerButton.setText("签到获得积分");
			break;

		case 2:
			score_category_textview.setText("摇一摇获得总积分");
			centerButton.setText("摇一摇获得积分");
			break;

		case 3:
			score_category_textview.setText("购物获得总积分");
			centerButton.setText("购物获得积分");
			break;

		}
	 }

	@Override
	protected void initDatas() {
		scoreBeans = new ArrayList<ScoreBean>();
		scoreDetailsListViewAdapter = new ScoreDetailsListViewAdapter(this,
				scoreBeans,type);
		mScoreListview.setAdapter(scoreDetailsListViewAdapter);
		mScoreListview.setOnLoadListener(this);
		loadData(0);
	}

	/**
	 * what becomes the handler id: 0 replaces the rows on the first load, 1 appends them on
	 * load-more.
	 */
	private void loadData(final int what) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The post-increment sends the current page and advances the field before any reply:
			// the first call sends 1 and leaves 2.
			jsonObject
					.put("current_page", currentPage++)
					.put("mobile_type",
							SharedPreferencesUtils.getDatasFromSharedPreferences(
									this, "user_login_file",
									Context.MODE_PRIVATE, "user_type"))
					.put("mobile_id",
							SharedPreferencesUtils.getDatasFromSharedPreferences(
									this, "user_login_file",
									Context.MODE_PRIVATE, "current_id"));
			
			switch (type) {
			case 1:
				jsonObject.put("increase_type","increase_sign");
				break;
			case 2:
				jsonObject.put("increase_type","increase_wave");
				break;
			case 3:
				jsonObject.put("increase_type","increase_shopping");
				break;
			}
		} catch (Exception e) {
		}
		
		String url = RequestUtil.getRequestUrl(MyGetScoreActivity.this,
				"mobile/integral/increase/item", true,
				"user_login_file", Context.MODE_PRIVATE);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Parsing runs in the listener, so the total text and hasNextPage are
						// already updated when the handler receives the rows.
						Message msg = scoreHandler.obtainMessage();
						msg.what = what;
						msg.obj = analysisJson(response);
						scoreHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					// Network errors leave the list unchanged, end the load-more state and step
					// the page back, so the next onLoad asks for the failed page again.
					@Override
					public void onErrorResponse(VolleyError arg0) {
						currentPage--;
						mScoreListview.onLoadComplete();
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	private List<ScoreBean> analysisJson(JSONObject response) {
		List<ScoreBean> list = null;
		try {
			String code = response.getString("code");
			// An empty or non-1001 code toasts the mapped message and returns null, which
			// scoreHandler turns into an empty page.
			if(StringUtils.isEmpty(code) || !code.equals("1001")){
				Toast.makeText(MyGetScoreActivity.this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT).show();
			} else{
				ScoreDetailsBean scoreDetailsBean = PaseJsonUtils.paseJson(
						response.getJSONObject("message").toString(),
						ScoreDetailsBean.class);
				total_score_textview.setText(scoreDetailsBean.getTotalIntegral() + "分");
				hasNextPage = scoreDetailsBean.isHasNextPage();
				list = scoreDetailsBean.getlist();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onLoad() {
		// Ignored until a reply reports another page, and again once the last page has loaded.
		if (hasNextPage) {
			loadData(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
			break;

		default:
			break;
		}
	}

	private Handler scoreHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A null result becomes an empty list, so a failed reply with id 0 clears the rows,
			// and with id 1 appends nothing but still ends the load-more state.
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

			}
			// The list is given the size of this page only, not the running total.
			mScoreListview.setResultSize(result.size());
			scoreDetailsListViewAdapter.notifyDataSetChanged();
		}
	};
}
