/*
 * Shows a paged list of store goods requested with shelves_type 2, loading the first page on each
 * resume and more pages when the list view asks. initViews ties the list view, the adapter and a
 * single backing list together. loadData sends a page request to the shared queue; the response
 * listener parses it with analysisJson, which updates hasNextPage and totalPage, and posts the
 * goods to soldOutGoodsHandler. The handler replaces the list for a first load or appends for a
 * load-more, then refreshes the adapter. A failed request steps the page counter back and ends the
 * loading state.
 */
package com.obdemex.wine.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obdemex.wine.android.adapter.GoodsManageListViewAdapter;
import com.obdemex.wine.javabean.StoreGoodsBean;
import com.obdemex.wine.javabean.StoreGoodsMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 已售罄的商品管理
 */
public class StoreSoldOutGoodsFragment extends Fragment implements View.OnClickListener, AutoListView.OnLoadListener {

    private AutoListView mGoodsManageListview;                  //商品管理ListView
    /**
     * Held by the adapter and mutated in place only, never reassigned after initViews.
     */
    private List<StoreGoodsBean> mStoreGoodsBeanList;           //数据源
    private GoodsManageListViewAdapter adapter;                 //适配器
    /**
     * False until a response is parsed successfully, which keeps onLoad from sending anything
     * before the first page.
     */
    private boolean hasNextPage;                                //是否还有下一页
    /**
     * Page sent with the next request; loadData reads it and then increments it, so it stays one
     * ahead of the last page requested.
     */
    private int currentPage = 1;                                //当前页
    /**
     * Taken from the last successful response and read only in onStop.
     */
    private int totalPage;                                      //总页数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_manage_goods_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 重写onResume（）方法
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts over at page 1 with an empty list, so earlier pages are dropped.
        mStoreGoodsBeanList.clear();
        currentPage = 1;
        initDatas();
    }

    protected void initViews(View view) {
        mGoodsManageListview = (AutoListView) view.findViewById(R.id.store_manage_goods_listview);
        mStoreGoodsBeanList = new ArrayList<>();
        // Same construction as the in-selling fragment apart from the third argument, 3 instead of
        // 2.
        adapter = new GoodsManageListViewAdapter(getActivity(), mStoreGoodsBeanList, 3);
        mGoodsManageListview.setAdapter(adapter);
        // The list view's load-more now calls onLoad here.
        mGoodsManageListview.setOnLoadListener(this);
    }

    protected void initDatas() {
        // what 0 means a first load: the handler clears before adding.
        loadData(0);
    }

    /**
     * 加载数据
     *
     * @param what 0为首次加载，1为加载更多
     */
    private void loadData(final int what) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences(getActivity(), "user_login_file", Context.MODE_PRIVATE, "current_id"));
            // Example: after onResume sets 1 this sends page 1 and leaves currentPage at 2; an
            // error would step it back to 1.
            jsonObject.put("currentPage", currentPage++);
            // The only request field that differs from the in-selling fragment.
            jsonObject.put("shelves_type", 2);
        } catch (Exception e) {
            // A failed put still lets the request go out with the fields set so far.
            e.printStackTrace();
        }
        String url = RequestUtil.getRequestUrl(getActivity(), "mobile/store/product/new/list", true, "user_login_file", Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Message msg = soldOutGoodsHandler.obtainMessage();
                        // Carries loadData's what into the message, so the handler can choose
                        // between replacing and appending.
                        msg.what = what;
                        // Parsed here, so msg.obj is null when the code is not 1001 or parsing
                        // throws.
                        msg.obj = analysisJson(response);
                        soldOutGoodsHandler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("获取店铺详情中商品列表失败", error.getMessage(), error);
                        // The failed page is asked again by the next load.
                        currentPage--;
                        // Clears the loading state, since no handler message is sent on an error.
                        mGoodsManageListview.onLoadComplete();
                    }
                }, RequestUtil.getRequestMap(jsonObject));

        SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
    }

    /**
     * 解析响应结果
     *
     * @param response
     * @return
     */
    private List<StoreGoodsBean> analysisJson(JSONObject response) {
        // Returned as null unless the code matches and the message parses.
        List<StoreGoodsBean> list = null;
        if (response != null) {
            try {
                // Throws if code is missing; the catch below turns that into a null result.
                String code = response.getString("code");

                if (!StringUtils.isEmpty(code) && code.equals("1001")) {
                    JSONObject jsonObject = response.getJSONObject("message");
                    StoreGoodsMessageBean storeGoodsMessageBean = PaseJsonUtils.paseJson(jsonObject.toString(), StoreGoodsMessageBean.class);

                    // The paging fields are written here during parsing, so onLoad and onStop see
                    // the newest server values.
                    hasNextPage = storeGoodsMessageBean.isHasNextPage();
                    totalPage = storeGoodsMessageBean.getTotalPage();
                    list = storeGoodsMessageBean.getList();

                } else {
                    // Other codes are shown to the user through the text SingleCodeMap holds for
                    // them.
                    Toast.makeText(getActivity(), SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Example: totalPage 2 and currentPage 3 after page 2 is requested resets the counter to
        // 1.
        if (currentPage > totalPage) {
            currentPage = 1;
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoad() {
        // Sends nothing when the server has reported no further page.
        if (hasNextPage) {
            loadData(1);
        }
    }

    /**
     * Receives parsed pages from the response listener; it uses the looper of the thread that
     * constructs the fragment.
     */
    private Handler soldOutGoodsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Defaults to an empty list, so null results still pass through addAll and size.
            List<StoreGoodsBean> result = new ArrayList<>();
            if (msg.obj != null) {
                result = (List<StoreGoodsBean>) msg.obj;
            }

            switch (msg.what) {
                case 0:
                    mStoreGoodsBeanList.clear();
                    mStoreGoodsBeanList.addAll(result);
                    break;
                case 1:
                    // A load-more ends the loading footer and then appends the page.
                    mGoodsManageListview.onLoadComplete();
                    mStoreGoodsBeanList.addAll(result);
                    break;
            }

            // Reports this load's item count to the list view, 0 for a failed parse.
            mGoodsManageListview.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }
    };
}
