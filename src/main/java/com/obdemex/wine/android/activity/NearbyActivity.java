/*
 * Lists merchants near the current location, fetched page by page from nearby/list through the
 * shared Volley queue. loadData posts latitude, longitude and a page number, advancing currentPage
 * as it sends. showBusinesses parses the reply, records hasNextPage, and either replaces the list
 * on the first load or appends to it on later ones. AutoListView calls onLoad when more rows are
 * wanted, and a page is requested only when the last reply said another exists. Each failed
 * request moves currentPage back by one, so the same page is asked for again.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.NearbyListAdapter;
import com.obdemex.wine.android.constants.MobileConstants;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.javabean.Businesses;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近：当前位置附近的商户，分页加载，点击一行打开商户详情
 */
public class NearbyActivity extends BaseActivity implements View.OnClickListener,
		AutoListView.OnLoadListener {

	private AutoListView mNearbyListview;
	private NearbyListAdapter mAdapter;
	private List<Businesses> mBusinesses = new ArrayList<Businesses>();
	/**
	 * Number of the next page to request; it starts at 1 and grows by one as each request is
	 * built.
	 */
	private int currentPage = 1;
	/**
	 * Set from the last successful reply. It stays false until then, so onLoad does nothing before
	 * the first page arrives.
	 */
	private boolean hasNextPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby_layout);
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		Button centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setText("附近");
		mNearbyListview = (AutoListView) findViewById(R.id.nearby_list);
		mAdapter = new NearbyListAdapter(this, mBusinesses);
		mNearbyListview.setAdapter(mAdapter);
		mNearbyListview.setOnLoadListener(this);
	}

	@Override
	protected void initDatas() {
		loadData(false);
	}

	/**
	 * 请求附近商户，more 为 true 时追加下一页
	 */
	private void loadData(final boolean more) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(MobileConstants.LATITUDE, SingleBDLocation.getLatitude());
			jsonObject.put(MobileConstants.LONGITUDE, SingleBDLocation.getLongitude());
			// The post-increment sends the current value and moves on: the first call sends 1 and
			// leaves 2 for the next load.
			jsonObject.put(MobileConstants.CURRENT_PAGE, currentPage++);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(this, "nearby/list", false, null, MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						showBusinesses(response, more);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("获取附近商户失败", error.getMessage(), error);
						// The failed page is asked for again by the next load.
						currentPage--;
						mNearbyListview.onLoadComplete();
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	private void showBusinesses(JSONObject response, boolean more) {
		List<Businesses> result = new ArrayList<Businesses>();
		try {
			String code = response.getString("code");
			if (MobileConstants.NORMAL.equals(code)) {
				JSONObject message = response.getJSONObject("message");
				hasNextPage = message.getBoolean("hasNextPage");
				JSONArray list = message.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					result.add(PaseJsonUtils.paseJson(list.getJSONObject(i).toString(), Businesses.class));
				}
			} else {
				Toast.makeText(this, SingleCodeMap.getInstance().get(code),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A paged load must tell the list view it has finished; the first load instead clears the
		// old rows before adding the new ones.
		if (more) {
			mNearbyListview.onLoadComplete();
		} else {
			mBusinesses.clear();
		}
		// When the code is not NORMAL or parsing fails, result is empty or partial, and whatever
		// it holds is still added and shown.
		mBusinesses.addAll(result);
		mNearbyListview.setResultSize(result.size());
		mAdapter.upDate(mBusinesses);
	}

	@Override
	public void onLoad() {
		// When the last reply had hasNextPage false, as after the final page, onLoad returns
		// without sending a request.
		if (hasNextPage) {
			loadData(true);
		}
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
}
