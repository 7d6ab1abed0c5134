/*
 * Hosts the order-centre screen. onCreate sets up the title and back button, places a
 * ShoppingCartFragment in fragment_content_layout, and then calls initDatas. initDatas posts the
 * stored current_id to the browse-history endpoint on the shared request queue. setBrowseRecord
 * parses the reply's 'message' array into BrowseRecordBeans and shows them in a list with an
 * inflated header.
 */
package com.obdemex.wine.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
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
import com.obdemex.wine.android.adapter.BrowseRecordListviewAdapter;
import com.obdemex.wine.android.fragment.ShoppingCartFragment;
import com.obdemex.wine.javabean.BrowseRecordBean;
import com.obdemex.wine.utils.PaseJsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：订单中心
 * */
public class ShoppingCartActivity extends BaseActivity implements
		OnClickListener {
	private FragmentManager fragmentManager;
	private ShoppingCartFragment mShoppingCartFragment;// 购物车界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_cart_activity_layout);

		initViews();

		fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// On a newly created activity, the field is still null, so the fragment is added. The show
		// branch applies only if this code runs again on the same instance.
		if (mShoppingCartFragment == null) {
			mShoppingCartFragment = new ShoppingCartFragment();
			fragmentTransaction.add(R.id.fragment_content_layout,
					mShoppingCartFragment);
		} else {
			fragmentTransaction.show(mShoppingCartFragment);
		}
		fragmentTransaction.commit();

		initDatas();
	}

	@Override
	protected void initViews() {
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		Button centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setText("订单中心");
	}

	@Override
	protected void initDatas() {
		JSONObject jsonObject = new JSONObject();
		try {
			// current_id is the only field sent. Any exception here is printed, and the request is
			// still sent.
			String UUID = SharedPreferencesUtils.getDatasFromSharedPreferences(
					this, "user_login_file", MODE_PRIVATE,
					"current_id");
			jsonObject.put("mobile_id", UUID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = RequestUtil.getRequestUrl(this,
				"mobile/history/browse/list", true,
				"user_login_file", MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Volley calls this on the main thread, so the list can be built directly.
						setBrowseRecord(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("获取最近浏览失败", error.getMessage(), error);
					}
				}, RequestUtil.getRequestMap(jsonObject));

		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	private void setBrowseRecord(JSONObject response) {
		if (null != response) {
			try {
				String code = response.getString("code");
				// A code other than 1001 only shows a toast and parsing continues. A reply with no
				// 'message' array then throws into the catch, and the list is left without an
				// adapter.
				if (StringUtils.isEmpty(code) || !code.equals("1001")) {
					Toast.makeText(
							this,
							SingleCodeMap.getInstance().get(String.valueOf(code)),
							Toast.LENGTH_LONG).show();
				}
				JSONArray jsonArray = response.getJSONArray("message");
				List<BrowseRecordBean> browseRecordBeans = PaseJsonUtils
						.parseArray(jsonArray.toString());
				ListView browse_record_listview = (ListView) findViewById(R.id.browse_record_listview);
				// The header is added before setAdapter, which older Android versions require for
				// header views.
				View header = View.inflate(this,
						R.layout.browse_record_listview_header, null);
				browse_record_listview.addHeaderView(header);
				BrowseRecordListviewAdapter adapter = new BrowseRecordListviewAdapter(
						this, browseRecordBeans);
				browse_record_listview.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
		// Both buttons close the screen with the same slide transition.
		case R.id.go_on_shopping_button:
			finish();
			this.overridePendingTransition(R.anim.left_to_right,
					R.anim.right_to_left);
			break;
		}
	}
}
