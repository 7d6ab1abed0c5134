/*
 * Searches products by name and shows the results in a paged list that loads more when the list
 * asks. A search click resets the page to 1, clears the list and requests with what 0. The list's
 * onLoad requests the next page with what 1, but only while the last good reply said more pages
 * exist. Replies are parsed into GoodsBean lists and passed through searchHandler, which replaces
 * the list for what 0 or appends to it for what 1. The handler then reports the result size to the
 * list and refreshes the adapter. currentPage, searchContent and hasNextPage hold the paging state
 * these calls share.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.SearchListViewAdapter;
import com.obdemex.wine.javabean.GoodsBean;
import com.obdemex.wine.javabean.GoodsMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchGoodsListActivity extends BaseActivity implements
		View.OnClickListener, AutoListView.OnLoadListener {

	private AutoListView mSearchListview;
	private SearchListViewAdapter adapter;
	private List<GoodsBean> goodsBeanList;

	/**
	 * Number of the next page to request; searchGoods sends it and then advances it.
	 */
	private int currentPage;
	private String searchContent;// 搜索内容
	/**
	 * Set only from a reply with code 1001. It is false before any search, so onLoad does nothing
	 * until a search succeeds.
	 */
	private boolean hasNextPage;

	private EditText editText;
	private Button sure_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_goods_activity_layout);
		// initDatas must run before initViews because the adapter is built around goodsBeanList.
		// Run the other way, the adapter would get null instead of the list the handler later
		// fills.
		initDatas();
		initViews();
	}

	@Override
	protected void initViews() {
		Button back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);

		Button center_button = (Button) findViewById(R.id.center_button);
		center_button.setText("产品搜索");

		editText = (EditText) findViewById(R.id.wine_search_input_textview);
		mSearchListview = (AutoListView) findViewById(R.id.search_goods_listview);
		adapter = new SearchListViewAdapter(this, goodsBeanList);
		mSearchListview.setAdapter(adapter);
		mSearchListview.setOnLoadListener(this);
		// The list stays hidden until a non-empty search is submitted.
		mSearchListview.setVisibility(View.GONE);

		sure_search = (Button) findViewById(R.id.sure_search_button);
		sure_search.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		goodsBeanList = new ArrayList<GoodsBean>();
	}

	private void searchGoods(String searchContent, final int what) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("productName", searchContent);
			// The two coordinates are constants, the same on every request.
			jsonObject.put("longitude", "104.072227");
			jsonObject.put("latitude", "30.663456");
			// Post-increment sends the current page and then advances it. After a new search sets
			// 1, the first request sends 1 and leaves 2 for the next load.
			jsonObject.put("currentPage", currentPage++);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(this, "product/list", false, null, MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The parsed list travels in msg.obj with the caller's what value, so the
						// handler knows whether to replace the list or append to it.
						Message msg = searchHandler.obtainMessage();
						msg.what = what;
						msg.obj = analysisJson(response);
						searchHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The failed page is asked for again on the next load.
						currentPage--;
						mSearchListview.onLoadComplete();
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
	}

	// 解析json，解析出message部分
	private List<GoodsBean> analysisJson(JSONObject response) {
		List<GoodsBean> list = null;
		if (response != null) {
			try {
				// Returns null for any code other than 1001, after showing its mapped message. It
				// also returns null when a missing field or a parse error throws, which is only
				// printed.
				String code = response.getString("code");
				if (!StringUtils.isEmpty(code)
						&& code.equals("1001")) {
					JSONObject jsonObject = response
							.getJSONObject("message");
					GoodsMessageBean goodsMessageBean = PaseJsonUtils.paseJson(
							jsonObject.toString(), GoodsMessageBean.class);
					// hasNextPage is updated here, before the handler runs, so the next onLoad
					// sees the newest value.
					hasNextPage = goodsMessageBean.getHasNextPage();
					list = goodsMessageBean.getList();

				} else {
					Toast.makeText(this,
							SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private Handler searchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			List<GoodsBean> result = new ArrayList<GoodsBean>();
			// A null result becomes an empty list, so a failed page still reports size 0 to the
			// list view.
			if (msg.obj != null) { // 处理后的返回结果
				result = (List<GoodsBean>) msg.obj;
			}

			switch (msg.what) {
			// what 0 comes from a new search and replaces the list; this case does not call
			// onLoadComplete.
			case 0:
				goodsBeanList.clear();// clear掉list中所有数据
				goodsBeanList.addAll(result);
				break;

			// what 1 comes from onLoad, so the list's loading state is ended before the new items
			// are appended.
			case 1:
				mSearchListview.onLoadComplete();
				goodsBeanList.addAll(result); // 在原来list中添加新的数据信息
				break;
			}

			mSearchListview.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right,
					R.anim.right_to_left);
			break;
		case R.id.sure_search_button:
			// An empty search shows a toast and sends nothing; the last search and its page stay.
			if (StringUtils.isEmpty(editText.getText().toString())) {
				Toast.makeText(this, "亲！搜索空内容会浪费资源滴！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			searchContent = editText.getText().toString();
			// The adapter is refreshed with the cleared list at once, so old results disappear
			// before the reply arrives.
			currentPage = 1;
			mSearchListview.setVisibility(View.VISIBLE);
			goodsBeanList.clear();
			adapter.notifyDataSetChanged();
			searchGoods(searchContent, 0);
			break;
		}

	}

	@Override
	public void onLoad() {
		// Without a next page the load request is ignored and nothing is sent.
		if (hasNextPage) {
			searchGoods(searchContent, 1);
		}
	}
}
