/*
 * Shows a paged list of nearby stores under a search header. onStart resets paging and loads page
 * one, and AutoListView's load callback asks for the next page while the last good reply said one
 * exists. Each request posts the coordinates and page number to store/list. The reply is parsed in
 * the response callback and passed through searchHandler, whose message code picks replace (0) or
 * append (1). currentPage and hasNextPage are the paging state shared by these steps.
 */
package com.obdemex.wine.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.StoreListViewAdapter;
import com.obdemex.wine.android.constants.MobileConstants;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.StoreBean;
import com.obdemex.wine.javabean.StoreMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Desc 我要买茶
 */
public class BuyWineFragment extends BaseFragment implements AutoListView.OnLoadListener,View.OnClickListener {

	/**
	 * Backing list shared with the adapter; it is changed in place so the adapter sees updates
	 * after notifyDataSetChanged.
	 */
	private List<StoreBean> mStoreBeanList;

	private StoreListViewAdapter adapter;

	/**
	 * Set only by a successful parse in analysisJson, and it gates onLoad.
	 */
	private boolean hasNextPage;

	private Button place_button;
	
	private AutoListView mStoreListview;
	
	/**
	 * Next page to request; loadData sends it and then advances it.
	 */
	private int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.shop_layout, container,
				false);
		return messageLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initListView(view);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The street label and the list (from page 1) are refreshed on every start so they follow
		// the current SingleBDLocation value.
		place_button.setText(SingleBDLocation.getStreet());
		currentPage = 1;
		// Code 0 tells searchHandler to replace the list rather than append to it.
		initDatas();
	}
	
	private void initDatas() {
		loadData(0);
	}

	private void initListView(View view) {
		Button setBtton = (Button) view.findViewById(R.id.map_button);
		setBtton.setOnClickListener(this);
		
		place_button = (Button) view.findViewById(R.id.place_button);
		place_button.setOnClickListener(this);
		
		View header = View.inflate(getActivity(), R.layout.search_header, null);
		ImageButton serach_goods_imagebutton =(ImageButton) header.findViewById(R.id.search_goods_imagebutton);
		serach_goods_imagebutton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UiController.toSearchGoodsListActivity(getActivity());
			}
		});
		
		
		mStoreListview = (AutoListView) view.findViewById(R.id.shop_listview);
		mStoreListview.addHeaderView(header);
		// The list and adapter are created here, so onStart, which runs after onViewCreated,
		// always has them to fill.
		mStoreBeanList = new ArrayList<StoreBean>();
		adapter = new StoreListViewAdapter(getActivity(), mStoreBeanList);
		mStoreListview.setAdapter(adapter);
		mStoreListview.setOnLoadListener(this);
	}

	/**
	 * what is passed back unchanged in the handler message. Example: after onStart sets page 1,
	 * this sends 1 and leaves currentPage at 2; the next onLoad sends 2 and leaves 3, and if that
	 * request fails the error listener steps it back to 2.
	 */
	private void loadData(final int what) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(MobileConstants.SHOP_CODE, "wine");
			jsonObject.put(MobileConstants.LONGITUDE,
					SingleBDLocation.getLongitude());
			jsonObject.put(MobileConstants.LATITUDE,
					SingleBDLocation.getLatitude());
			jsonObject.put(MobileConstants.CURRENT_PAGE,
					currentPage++);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(getActivity(),
				"store/list", false, null,
				Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Message msg = searchHandler.obtainMessage();
						msg.what = what;
						msg.obj = analysisJson(response);
						searchHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("获取店铺列表失败", error.getMessage(), error);
						// The failed page is asked for again on the next load.
						currentPage--;
						// Ends the list's loading state when a request fails.
						mStoreListview.onLoadComplete();
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
	}

	/**
	 * Returns null unless the reply's code equals NORMAL and its message object parses. For any
	 * other code it shows the text SingleCodeMap holds for that code; a parse exception is only
	 * logged.
	 */
	private List<StoreBean> analysisJson(JSONObject response) {
		List<StoreBean> list = null;
		if(response != null){
			try {
				String code = response.getString(MobileConstants.CODE);
				if(!StringUtils.isEmpty(code) && code.equals(MobileConstants.NORMAL)){
					JSONObject jsonObject = response.getJSONObject(MobileConstants.MESSAGE);
					StoreMessageBean storeMessageBean = PaseJsonUtils
							.paseJson(jsonObject.toString(),
									StoreMessageBean.class);
					hasNextPage = storeMessageBean.isHasNextPage();
					list = storeMessageBean.getList();
				}else{
					Toast.makeText(getActivity(), SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public void onLoad() {
		// With no next page, no request is made and onLoadComplete is not called here.
		if (hasNextPage) {
			loadData(1);
		}
	}

	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A null result, from a failed parse or another code, counts as an empty page.
			List<StoreBean> result = new ArrayList<StoreBean>();
			if(msg.obj != null){
				result = (List<StoreBean>) msg.obj;
			}
			switch (msg.what) {
			case 0:
				mStoreBeanList.clear();
				mStoreBeanList.addAll(result);
				break;

			case 1:
				// Only appends end the loading state; a refresh does not call it.
				mStoreListview.onLoadComplete();
				mStoreBeanList.addAll(result);
				break;
			}
			// Passes the number of rows just loaded, not the list total.
			mStoreListview.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.place_button:
			UiController.toChangeLocationActivity(getActivity());
			break;
		case R.id.map_button:
			UiController.toMapViewActivity(getActivity());
			break;
		}

	}

}
