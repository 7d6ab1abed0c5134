/*
 * Loads one product's details by the id passed in the intent, fills the detail screen, and lets
 * the user call the store or open it. initDatas posts product/detail. setGoodsDetails fills the
 * views, stores storeId and the phone list, and sets status to 1, while a network or JSON error
 * sets status to 2. The call button reads status: 0 shows a wait toast, 1 builds or reuses a popup
 * listing the numbers, and 2 shows a network failure toast. Tapping a listed number checks it
 * before dialing.
 */
package com.obdemex.wine.android.activity;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.common.ValidateUtils;
import com.obdemex.utils.device.DeviceUtills;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private Button call_store;
	
	//商店电话号码列表
	private List<String> phoneNums;
	private PopupWindow popupWindow;
	private ListView popupwindow_phone_listview;
	private SimpleAdapter simpleAdapter;
	/**
	 * Null until a successful details answer; the go_store click passes it on as it is.
	 */
	private String storeId;
	
	//状态 0为初始状态（数据加载中），1正常状态，2网络异常或数据解析失败
	private int status;

	/**
	 * Inflated once, together with popupWindow. onClick animates it each time the popup is shown.
	 */
	View popupView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_details_layout);
		initViews();
		// Views are looked up first here; the detail request only fills them later, when its
		// answer arrives.
		initDatas();
	}

	@Override
	protected void initViews() {
		call_store = (Button) findViewById(R.id.call_store);
		RelativeLayout go_store = (RelativeLayout) findViewById(R.id.go_store);
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		Button button = (Button) findViewById(R.id.center_button);
		button.setText("产品详情");
		call_store.setOnClickListener(this);
		go_store.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// Filled only by setGoodsDetails. The popup reads this list once, when it is first built.
		phoneNums=new ArrayList<String>();
		JSONObject jsonObject = new JSONObject();
		Bundle bundle=getIntent().getExtras();
		try {
			// The product id comes from the goodsId extra. Longitude and latitude are fixed
			// strings sent with every request, and the distanceText the server returns is shown as
			// given.
			jsonObject.put("productId", bundle.getString("goodsId"));
			jsonObject.put("longitude", "104.072227");
			jsonObject.put("latitude", "30.663456");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(this, "product/detail", false, null, MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setGoodsDetails(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("获取产品详情失败", error.getMessage(), error);
						Toast.makeText(GoodsDetailsActivity.this, "网络访问失败",
								Toast.LENGTH_SHORT).show();
						// Makes the call button show the network failure toast instead of the
						// popup.
						status = 2;
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(this)
				.add(jsonObjectPostRequest);
	}

	/**
	 * On code 1001, fills each view from the message object. On any other code, it shows the text
	 * SingleCodeMap gives for that code and leaves status unchanged, so the call button keeps
	 * reporting that data is loading.
	 */
	private void setGoodsDetails(JSONObject response) {
		try {
			String code=response.getString("code");
			if (!StringUtils.isEmpty(code)&&code.equals("1001")) {

				JSONObject jsonObject = response.getJSONObject("message");

				ImageView goodsImageView = (ImageView) findViewById(R.id.goods_details_imageview);
				StringBuilder imageUrl = new StringBuilder();
				// The image URL is a fixed host prefix followed by the imgRealPath the server
				// returned.
				imageUrl.append("http://www.shop.example:10000/");
				imageUrl.append(jsonObject.getString("imgRealPath"));
				Picasso.with(this).load(imageUrl.toString())
						.into(goodsImageView);

				
				storeId=jsonObject.getString("storeId");
				
				TextView goodsName = (TextView) findViewById(R.id.goods_name_textview);
				goodsName.setText(jsonObject.getString("name"));

				ImageView is_recommend_imageview = (ImageView) findViewById(R.id.is_recommend_imageview);
				// The recommend badge shows only when recommend equals 1.
				is_recommend_imageview.setVisibility((jsonObject
						.getInt("recommend") == 1) ? View.VISIBLE
						: View.GONE);

				TextView goodsNowPrice = (TextView) findViewById(R.id.goods_now_price_textview);
				goodsNowPrice.setText("￥"
						+ jsonObject.getString("producePrice"));

				TextView goodsPrice = (TextView) findViewById(R.id.goods_price_textview);
				goodsPrice.setText("￥" + jsonObject.getString("price"));
				// OR-ing in the strike-through flag keeps the paint's other flags and crosses out
				// the original price.
				goodsPrice.getPaint().setFlags(
						goodsPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				TextView brand = (TextView) findViewById(R.id.brand_name_textview);
				brand.setText(jsonObject.getString("brandName"));

				TextView flavor_content_textview = (TextView) findViewById(R.id.flavor_content_textview);
				flavor_content_textview.setText(jsonObject
						.getString("type"));
				
				RatingBar grade_ratingbar = (RatingBar) findViewById(R.id.grade_ratingbar);
				//评分
				grade_ratingbar.setRating((float) jsonObject.getDouble(("commentScore")));
				TextView grade_score_textview=(TextView) findViewById(R.id.grade_score_textview);
				grade_score_textview.setText(jsonObject.getDouble("commentScore")+"");
				
				TextView distance_textview = (TextView) findViewById(R.id.distance_textview);
				distance_textview.setText("距离:"+jsonObject.getString("distanceText"));
				
				TextView start_send_price=(TextView) findViewById(R.id.start_send_price);
				start_send_price.setText("起送:"+jsonObject.getDouble("minSend")+"元");
				// Empty pieces are skipped. For example, "x,,y" splits into x, an empty string and
				// y, and only x and y are added.
				String[] phone=jsonObject.getString("phone").split(",");
				for(int i=0;i<phone.length;i++){
					if(!StringUtils.isEmpty(phone[i])){
						phoneNums.add(phone[i]);
					}
				}
				// Set once phoneNums is complete. If a later field is missing, the JSONException
				// handler changes status to 2, but the numbers stay in the list.
				status=1;
				
				TextView storeName=(TextView)findViewById(R.id.store_name_textview);
				storeName.setText(jsonObject.getString("storeName"));
				
				TextView goodsDescribe=(TextView) findViewById(R.id.goods_describe_texview);
				goodsDescribe.setMovementMethod(ScrollingMovementMethod.getInstance());
				// Two ideographic spaces indent the first line of the description.
				goodsDescribe.setText("\u3000\u3000"+jsonObject.getString("introduction"));
				
			}else {
				Toast.makeText(this, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			status=2;
		}
	}

	/**
	 * Dismisses an existing popup, which onClick shows again right after, or builds the popup on
	 * first use. Because of this, the phone list is read into the popup only once.
	 */
	private void getPopupWindowInstance() {

		if (popupWindow != null) {

			popupWindow.dismiss();

		} else {

			initPopupWindow();

		}
	}

	private void initPopupWindow() {

		// 加载布局并设置宽高
		popupView = LayoutInflater.from(this).inflate(
				R.layout.goods_details_popupwindow_layout, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置背景颜色
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
		// 设置点击外部消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 初始化listView
		initPhoneListview(popupView);
		// 点击背景关闭
		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		Button cancelButton = (Button) popupView
				.findViewById(R.id.cancel_button);
		// Routed to the activity's onClick, where the cancel_button case dismisses the popup.
		cancelButton.setOnClickListener(this);
	}

	private void initPhoneListview(View popupView) {
		popupwindow_phone_listview = (ListView) popupView
				.findViewById(R.id.popupwindow_phone_listview);
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < phoneNums.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phoneNum", phoneNums.get(i));
			listItem.add(map);
		}
		// Each number is stored under the key phoneNum and bound to phone_textview in every row.
		simpleAdapter = new SimpleAdapter(this, listItem,
				R.layout.item_phone_listview, new String[] { "phoneNum" },
				new int[] { R.id.phone_textview });
		popupwindow_phone_listview.setAdapter(simpleAdapter);
		popupwindow_phone_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						//检测电话号码
						String phone=phoneNums.get(position); 
						// A number passes if ValidateUtils accepts it as either a mobile or a
						// landline number; otherwise the user sees a toast and no call is made.
						if((StringUtils.isEmpty(phone))||(!ValidateUtils.isPhone(phone)&&!ValidateUtils.isLandline(phone))){
							Toast.makeText(GoodsDetailsActivity.this, "商家号码有误",
									Toast.LENGTH_SHORT).show();
							return;
						}
						DeviceUtills.callUp(GoodsDetailsActivity.this, phoneNums.get(position));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right,
					R.anim.right_to_left);
			break;
		case R.id.go_store:
			UiController.toStoreDetailsActivity(this, storeId);
			break;
		case R.id.call_store:				
			// Status 0 covers both a request still pending and a non-1001 answer, since neither
			// one changes status.
			switch(status){
			case 0:
				Toast.makeText(this, "数据解析中，请稍等", Toast.LENGTH_SHORT).show();
				return;
			case 1:
				getPopupWindowInstance();
				// 添加动画
				int distance = 200 - 0;
				// Slides the popup content up from 200 pixels below its place to its place, over
				// 500 ms.
				TranslateAnimation animation = new TranslateAnimation(0, 0, distance, 0);
				animation.setDuration(500);
				popupView.setAnimation(animation);
				animation.startNow();
				popupWindow.setAnimationStyle(R.style.popwin_anim_style);
				popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				break;
			case 2:
				Toast.makeText(this, "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
			break;
		case R.id.cancel_button:
			// popupWindow exists here, because the cancel button is only inside the popup's own
			// layout.
			popupWindow.dismiss();
			break;
		}

	}

}
