/*
 * Shows one store's page: a list of its goods under four header views that hold the store image,
 * the cart count, the phone order line and the address. The store id from the launching intent
 * drives two POST requests through the shared queue: the store detail request fills the headers
 * and then asks for the cart count, and the paged product request feeds its parsed rows to a
 * Handler. That Handler either replaces or extends the list behind the adapter. Tapping the phone
 * header opens a popup listing the store's numbers, and tapping one of them places a call.
 */
package com.obdemex.wine.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.common.ValidateUtils;
import com.obdemex.utils.device.DeviceUtills;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.StoreDetailsListviewAdapter;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.StoreGoodsBean;
import com.obdemex.wine.javabean.StoreGoodsMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @Title: StoreDetailsActivity.java
 * @Package com.obdemex.wine.android.activity
 * @Description: 店铺详情类
 */
public class StoreDetailsActivity extends BaseActivity implements View.OnClickListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener {
    /**
     * The header views are added to the list in the order head, head1, head2, head3. Their positions
     * count ahead of the goods rows.
     */
    private View head;// Listview头
    /**
     * Shows the cart count in shoppingNum; tapping it opens the shopping cart.
     */
    private View head1;// Listview头
    /**
     * Holds the phone order line; its click listener is attached only after the store details
     * arrive.
     */
    private View head2;// Listview头
    /**
     * Holds the address; tapping it opens the map with the stored latitude and longitude.
     */
    private View head3;// Listview头
    /**
     * 记录当前页
     */
    private int currentPage = 1;
    /**
     * 自定义下拉刷新Listview
     */
    private AutoListView mStoreDetailsListview;
    /**
     * 适配器
     */
    private StoreDetailsListviewAdapter adapter;
    /**
     * Backs the adapter, so it is changed only in place and is never replaced.
     */
    private List<StoreGoodsBean> mStoreGoodsBeanList;
    /**
     * 店铺ID
     */
    private String storeId;
    /**
     * 地址
     */
    private TextView address_textview;
    /**
     * 标题
     */
    private Button center_button;
    /**
     * 纬度
     */
    private double latitude;
    /**
     * 经度
     */
    private double longitude;
    /**
     * 电话号码集合
     */
    private List<String> tel;
    /**
     * 购物车数量
     */
    private TextView shoppingNum;
    /**
     * 是否还有下一页
     */
    private boolean hasNextPage;
    /**
     * popupwindow
     */
    private PopupWindow popupWindow;
    /**
     * Built once with the popup; the phone header's click handler animates it each time the popup
     * is shown.
     */
    View popupView;
    private ListView popupwindow_phone_listview;
    /**
     * Listview的适配器
     */
    private SimpleAdapter simpleAdapter;
    /**
     * 数据Bundle
     */
    private Bundle bundle;
    /**
     * handler
     */
    private Handler handler = new Handler() {
        // Receives the parsed page sent from loadData's response listener, with what set to 0 for
        // the first page and 1 for later pages.
        @Override
        public void handleMessage(Message msg) {
            // analysisJson returns null on a bad code or a parse failure, so this empty default
            // lets the rest run with a size of 0.
            List<StoreGoodsBean> result = new ArrayList<StoreGoodsBean>();
            if (msg.obj != null) {
                result = (List<StoreGoodsBean>) msg.obj;
            }
            switch (msg.what) {
                // A first load replaces any rows already held; clear and addAll keep the same list
                // object the adapter was given.
                case 0:// 第一次加载
                    mStoreGoodsBeanList.clear();
                    mStoreGoodsBeanList.addAll(result);
                    break;
                case 1:// 加载更多
                    // Ends the footer's loading state only for paged loads, because the first load
                    // never started it.
                    mStoreDetailsListview.onLoadComplete();
                    mStoreGoodsBeanList.addAll(result);
                    break;
                case 2:
                    shoppingNum.setText("哈哈");
                            break;
                default:
                    break;
            }
            // Passes the AutoListView the number of rows this response added.
            mStoreDetailsListview.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are built before data is requested, since both response paths write into the
        // header views and the adapter.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_details_layout);
        mStoreGoodsBeanList = new ArrayList<StoreGoodsBean>();
        initViews();
        initDatas();

    }

    @Override
    protected void initViews() {
        // 返回按钮
        Button back_button = (Button) findViewById(R.id.back_button);
        back_button.setOnClickListener(this);
        center_button = (Button) findViewById(R.id.center_button);
        mStoreDetailsListview = (AutoListView) findViewById(R.id.store_details_listview);

        // The four headers are added in a fixed order, which sets the on-screen order above the
        // goods rows; head3 is inflated and wired before it is added.
        head = View.inflate(this, R.layout.store_details_header, null);
        mStoreDetailsListview.addHeaderView(head);
        head1 = View.inflate(this, R.layout.store_details_header1, null);
        mStoreDetailsListview.addHeaderView(head1);
        head1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiController.toShoppingCartActivity(StoreDetailsActivity.this);
            }
        });
        shoppingNum = (TextView) head1.findViewById(R.id.shopping_cart_textview);
        head2 = View.inflate(this, R.layout.store_details_header2, null);
        mStoreDetailsListview.addHeaderView(head2);
        head3 = View.inflate(this, R.layout.store_details_header3, null);
        address_textview = (TextView) head3.findViewById(R.id.address_textview);

        head3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (address_textview.getText().toString() != null) {

                    UiController.toMapViewActivity(StoreDetailsActivity.this, "[店铺位置]", address_textview.getText().toString(), latitude, longitude);
                }

            }
        });
        mStoreDetailsListview.addHeaderView(head3);
        // The adapter gets shoppingHandler so it can post a new cart count (what 2) back to the
        // header.
        adapter = new StoreDetailsListviewAdapter(this, mStoreGoodsBeanList, shoppingHandler);
        mStoreDetailsListview.setAdapter(adapter);
        mStoreDetailsListview.setOnLoadListener(this);
    }

    @Override
    protected void initDatas() {
        // tel is created before any request starts, because setStoreDetails appends to it when the
        // detail response arrives.
        tel = new ArrayList<String>();
        bundle = getIntent().getExtras();
        // Throws if the intent has no extras, because getExtras then returns null; the caller must
        // pass "storeId".
        storeId = bundle.getString("storeId");
        // Starts the first product page (what 0) and the store detail request; the two responses
        // may arrive in either order.
        loadData(0);
        loadHeadData();
    }

    private void loadShoppingCartNum() {
        // The saved login id decides whether to ask for a count; with none, the header keeps the
        // "0" text set by setStoreDetails.
        String mobileId = SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file", Context.MODE_PRIVATE, "current_id");
        // 只有登录用户才有购物车
        if (StringUtils.isEmpty(mobileId)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_id", mobileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The true flag and the login preference file name are passed because this endpoint is
        // tied to the logged-in user, unlike the store and product endpoints.
        String url = RequestUtil.getRequestUrl(this, "mobile/shopping/get-count", true, "user_login_file", Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String code = response.getString("code");
                    // The code "1001" marks success in every response handled here; the count is
                    // read from "message".
                    if (!StringUtils.isEmpty(code) && code.equals("1001")) {
                        shoppingNum.setText("购物车共" + response.getString("message") + "件");
                    } else {
                        Toast.makeText(StoreDetailsActivity.this, "获取购物车数量失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("获取店铺详情失败", error.getMessage(), error);
            }
        }, RequestUtil.getRequestMap(jsonObject));
        SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
    }

    /**
     * Sends the store id to the detail endpoint; the response is handled entirely by
     * setStoreDetails on the main thread.
     */
    private void loadHeadData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storeId", storeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = RequestUtil.getRequestUrl(this, "store/detail", false, null, Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setStoreDetails(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("获取店铺详情失败", error.getMessage(), error);
            }
        }, RequestUtil.getRequestMap(jsonObject));
        SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
    }

    /**
     * Fills the headers from a detail response and wires the phone popup. Any missing field
     * throws, and the catch then leaves every later field unset.
     */
    private void setStoreDetails(JSONObject response) {
        ImageView headImage = (ImageView) head.findViewById(R.id.store_imageview);
        TextView phone_order_textview = (TextView) head2.findViewById(R.id.phone_order_textview);
        address_textview = (TextView) head3.findViewById(R.id.address_textview);
        try {
            if (response != null) {
                String code = response.getString("code");
                if (!StringUtils.isEmpty(code) && code.equals("1001")) {
                    JSONObject jsonObject = response.getJSONObject("message");
                    String imgRealPath = jsonObject.getString("imgRealPath");
                    Picasso.with(this).load("http://www.store-server.example:10000/" + imgRealPath).into(headImage);
                    center_button.setText(jsonObject.getString("name"));
                    shoppingNum.setTextColor(Color.RED);
                    // Shows a count of 0 first, then asks for the real count, so the header never
                    // stays empty while that request is pending.
                    shoppingNum.setText("购物车共0件");
                    loadShoppingCartNum();
                    address_textview.setText(jsonObject.getString("address"));
                    latitude = jsonObject.getDouble("lat");
                    longitude = jsonObject.getDouble("lng");
                    // For example, "a,,b" splits into ["a", "", "b"]; the empty piece is skipped,
                    // so tel becomes [a, b] and the header shows "a".
                    String[] phoneArr = jsonObject.getString("phone").split(",");
                    for (int i = 0; i < phoneArr.length; i++) {
                        if (!StringUtils.isEmpty(phoneArr[i])) {
                            tel.add(phoneArr[i]);
                        }
                    }
                    phone_order_textview.setText("电话订单:" + (tel.isEmpty() ? "" : tel.get(0)));
                    center_button.setText(jsonObject.getString("name"));
                    head2.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // Checks tel when clicked rather than when the listener is attached,
                            // so an empty phone field gives a toast instead of an empty popup.
                            if (tel.isEmpty() || StringUtils.isEmpty(tel.get(0))) {
                                Toast.makeText(StoreDetailsActivity.this, "商家号码有误", Toast.LENGTH_SHORT).show();
                            } else {
                                // The first call builds the popup with the numbers in tel at that
                                // moment; later calls dismiss the existing popup, and the lines
                                // below show it again.
                                getPopupWindowInstance();
                                // Slides the popup content up by 200 pixels over half a second as
                                // it opens.
                                Animation animation = new TranslateAnimation(0, 0, 200, 0);
                                animation.setDuration(500);
                                popupView.setAnimation(animation);
                                animation.startNow();
                                popupWindow.setAnimationStyle(R.style.popwin_anim_style);//动画
                                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                            }

                        }
                    });
                } else {
                    // Any other code is turned into a message through SingleCodeMap.
                    Toast.makeText(this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The what argument is handed back to the Handler so that it knows whether to replace or
     * append. currentPage is sent and then advanced: the first call sends 1 and leaves 2 for the
     * next onLoad.
     */
    private void loadData(final int what) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storeId", storeId);
            jsonObject.put("currentPage", currentPage++);
            // Sends an empty product name with every page request.
            jsonObject.put("productName", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = RequestUtil.getRequestUrl(this, "store/product/list", false, null, Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Parsing runs in the response listener, and the result goes through the Handler,
                // which applies it to the list and the adapter.
                Message msg = handler.obtainMessage();
                msg.what = what;// 加载标识
                msg.obj = analysisJson(response);
                handler.sendMessage(msg);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("获取店铺详情中商品列表失败", error.getMessage(), error);
                // The failed page is asked again by the next load.
                currentPage--;
                // Clears the footer's loading state so that another load can be triggered.
                mStoreDetailsListview.onLoadComplete();
            }
        }, RequestUtil.getRequestMap(jsonObject));
        SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
    }

    // 解析json
    private List<StoreGoodsBean> analysisJson(JSONObject response) {
        List<StoreGoodsBean> list = null;
        if (response != null) {
            try {
                String code = response.getString("code");
                if (!StringUtils.isEmpty(code) && code.equals("1001")) {
                    JSONObject jsonObject = response.getJSONObject("message");
                    StoreGoodsMessageBean storeGoodsMessageBean = PaseJsonUtils.paseJson(jsonObject.toString(), StoreGoodsMessageBean.class);
                    // onLoad reads this flag, so paging stops once the server reports no further
                    // page.
                    hasNextPage = storeGoodsMessageBean.isHasNextPage();
                    list = storeGoodsMessageBean.getList();
                } else {
                    Toast.makeText(this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;

    }

    @Override
    public void onLoad() {
        // Asks for another page only while the last successful response said one exists; otherwise
        // the scroll-triggered load does nothing.
        if (hasNextPage) {
            loadData(1);
        }
    }

    /**
     * Builds the popup on the first call only; a popup that already exists is dismissed instead.
     */
    private void getPopupWindowInstance() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            return;
        } else {
            initPopupWindow();
        }

    }

    private void initPopupWindow() {
        popupView = LayoutInflater.from(this).inflate(R.layout.goods_details_popupwindow_layout, null);
        // Fills the whole screen, so the dimmed area around the phone list belongs to the popup
        // view itself.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Integer.MIN_VALUE is 0x80000000, which as an ARGB color is half-transparent black behind
        // the list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        initPhoneListview(popupView);
        // A tap anywhere on the popup view, outside the list and the cancel button, closes it.
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Button cancelButton = (Button) popupView.findViewById(R.id.cancel_button);
        // The cancel button uses the activity's onClick, which dismisses the popup.
        cancelButton.setOnClickListener(this);


    }

    private void initPhoneListview(View popupView) {
        popupwindow_phone_listview = (ListView) popupView.findViewById(R.id.popupwindow_phone_listview);
        // Each row is a map whose "phoneNum" key SimpleAdapter binds to phone_textview.
        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < tel.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // tel holds no empty entries, because setStoreDetails already filtered them, so each
            // row position equals its index in tel.
            if (!StringUtils.isEmpty(tel.get(i))) {
                map.put("phoneNum", tel.get(i));
                listItem.add(map);
            }
        }
        simpleAdapter = new SimpleAdapter(this, listItem,
                R.layout.item_phone_listview,// listItem的XML实现
                new String[]{"phoneNum"},//动态数组项对应的键
                new int[]{R.id.phone_textview}//listItem的XML文件里面的TextView ID
        );//添加并保存数据
        popupwindow_phone_listview.setAdapter(simpleAdapter);
        popupwindow_phone_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from tel by row position, relying on the one-to-one order built above.
                String phone = tel.get(position);
                // Calls only numbers that pass the mobile or landline check; any other entry gets
                // the same toast as an empty list.
                if (!StringUtils.isEmpty(phone) && (ValidateUtils.isPhone(phone) || ValidateUtils.isLandline(phone))) {
                    DeviceUtills.callUp(StoreDetailsActivity.this, tel.get(position));
                } else {
                    Toast.makeText(StoreDetailsActivity.this, "商家号码有误", Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    /**
     * Receives cart count updates from the adapter; only what 2 is handled, with the new count in
     * obj.
     */
    private Handler shoppingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                               shoppingNum.setText("购物车共" + msg.obj.toString() + "件");
                            break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                // Runs the slide-back transition after finishing so the page leaves with the
                // custom animation.
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                break;
            case R.id.cancel_button:
                // popupWindow always exists here, since the cancel button belongs to the popup
                // layout.
                popupWindow.dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                break;
            default:
                break;
        }


    }
}
