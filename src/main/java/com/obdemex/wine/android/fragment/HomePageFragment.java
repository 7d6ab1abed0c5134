/*
 * Builds the home screen: a store list under two header rows, one holding an auto-scrolling image
 * carousel with dot indicators and one holding shortcut links and a new-post marker. onViewCreated
 * wires the list and headers, which starts the carousel request, and then asks for the first store
 * page. Each store response is parsed in the Volley callback and passed through handler, which
 * replaces the list for what 0 and appends for what 1. Later pages are requested only when
 * AutoListView calls onLoad and the last parsed page set hasNextPage. Each onStart separately asks
 * the server about new posts and shows or hides the marker.
 */
package com.obdemex.wine.android.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obdemex.wine.android.adapter.StoreListViewAdapter;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.HomePageShufflingFigureBean;
import com.obdemex.wine.javabean.StoreBean;
import com.obdemex.wine.javabean.StoreMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;
import com.obdemex.wine.weight.AutoScrollViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, AutoListView.OnLoadListener,
		ViewPager.OnPageChangeListener {

	private ImageView wine_talk_status_imageview;
	/**
	 * Set only from a store response that parsed with code 1001. It starts false, so onLoad does
	 * nothing until the first page says more exist, and a rejected or unparsable response leaves
	 * the earlier value in place.
	 */
	private boolean hasNextPage;
	private ViewGroup group;
	private AutoScrollViewPager viewPager;
	/**
	 * One dot per carousel image, filled by addTips; setImageBackground highlights the dot whose
	 * index matches the selected page.
	 */
	private ImageView[] tips;
	/**
	 * Carousel pages built in initHeaderImage, in the server's image order; MyAdapter is given
	 * this same array.
	 */
	private ImageView[] mImageViews;
	/**
	 * The page number sent by the next store-list request. It starts at 1 and is advanced after
	 * every request, including the first, and stepped back when a request fails.
	 */
	private int currentPage = 1;
	private AutoListView mStoreListview;
	private StoreListViewAdapter adapter;
	/**
	 * Backing list given to adapter once: handler changes it in place and then notifies the
	 * adapter, so it must remain the same object while the view exists.
	 */
	private List<StoreBean> mStoreBeanList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_page_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list must exist before initListView hands it to the adapter; the store request
		// started by initData fills it later.
		mStoreBeanList = new ArrayList<StoreBean>();
		// Header setup already sends the carousel request, so it and the first store request are
		// in flight together and may return in either order.
		initListView(view);
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The body carries the stored user type and id, which default to an empty string and "0"
		// when nothing has been saved.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_type", SharedPreferencesUtils.getDatasFromSharedPreferences(getActivity(),
					"user_login_file", Context.MODE_PRIVATE, "user_type", ""));
			jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences(getActivity(),
					"user_login_file", Context.MODE_PRIVATE, "current_id", "0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(getActivity(), "mobile/bbs/status", true, "user_login_file",
				Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// message 为 1 时有新帖子，为 2 时没有
				Log.i("获取到的是否有新茶话的json字符串", response.toString());
				try {
					// Only code 1001 is acted on; message 1 shows the marker, 2 hides it, and any
					// other value leaves its visibility unchanged.
					if (response.getString("code").equals("1001")) {
						switch (response.getInt("message")) {
						case 1:
							wine_talk_status_imageview.setVisibility(View.VISIBLE);
							break;
						case 2:
							wine_talk_status_imageview.setVisibility(View.GONE);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("HomePageFragment", error.getMessage(), error);
			}
		}, RequestUtil.getRequestMap(jsonObject));
		// Sent on every onStart, so coming back to this screen refreshes the marker.
		SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
	}

	/**
	 * 初始化首页代码
	 */
	private void initData() {
		// The first load uses what 0, so handler replaces the list; it sends page 1 and leaves
		// currentPage at 2.
		loadStoreData(0);
	}

	/**
	 * 初始化listveiw控件
	 * 
	 * @param view
	 */
	private void initListView(View view) {
		mStoreListview = (AutoListView) view.findViewById(R.id.store_listview);
		View header = View.inflate(getActivity(), R.layout.home_page_header, null);
        // Added before header1, so the carousel sits above the shortcut row.
        mStoreListview.addHeaderView(header);
        loadHeadImage(header);
        View header1 = View.inflate(getActivity(), R.layout.home_page_header1, null);
        // Kept in a field because the response handled in onStart toggles it.
        wine_talk_status_imageview = (ImageView) header1.findViewById(R.id.wine_talk_status_imageview);
        mStoreListview.addHeaderView(header1);
		adapter = new StoreListViewAdapter(getActivity(), mStoreBeanList);
		mStoreListview.setAdapter(adapter);
		// Reaching the end of the list calls onLoad through this listener.
		mStoreListview.setOnLoadListener(this);
		setListener(view);
	}

	/**
	 * 加载点击事件
	 * 
	 * @param view
	 */
	private void setListener(View view) {
		TextView signinText = (TextView) view.findViewById(R.id.signin_text);
		TextView shakeText = (TextView) view.findViewById(R.id.shake_text);
		TextView nearbyText = (TextView) view.findViewById(R.id.nearby_text);
		TextView wineTalk = (TextView) view.findViewById(R.id.wine_talk);
		signinText.setOnClickListener(this);
		shakeText.setOnClickListener(this);
		nearbyText.setOnClickListener(this);
		wineTalk.setOnClickListener(this);
	}

	/**
	 * 加载店铺数据
	 * 
	 * @param what
	 *            0代表刷新 1代表加载
	 */
	private void loadStoreData(final int what) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", "wine");
			// Coordinates are read from the shared location holder at the moment the request is
			// built.
			jsonObject.put("longitude", SingleBDLocation.getLongitude());
			jsonObject.put("latitude", SingleBDLocation.getLatitude());
			// Post-increment: the request carries the current value and the field moves on, e.g.
			// the first call sends 1 and leaves 2, the next onLoad sends 2 and leaves 3.
			jsonObject.put("currentPage", currentPage++);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(getActivity(), "store/list", false, null, Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Message msg = handler.obtainMessage();
				msg.what = what;
				// analysisJson runs here, before the message is sent, so any error toast and the
				// hasNextPage update happen in the response callback; a null result becomes an
				// empty list in handler.
				msg.obj = analysisJson(response);
				handler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("获取店铺列表失败", error.getMessage(), error);
				// The failed page is asked for again by the next onLoad.
				currentPage--;
				// Called whichever value of what the request carried.
				mStoreListview.onLoadComplete();
			}
		}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
	}

	/**
	 * 加载头部图片
	 * 
	 * @param header
	 */
	private void loadHeadImage(final View header) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Carousel images are requested with the same fixed code as the store list.
			jsonObject.put("code", "wine");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(getActivity(), "store/image/list", false, null, Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				showHeadImage(header, response);
			}
		}, new Response.ErrorListener() {
			// A failed request is dropped without logging, leaving the carousel with no adapter
			// and no dots.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
	}

	private void showHeadImage(final View header, JSONObject response) {
		viewPager = (AutoScrollViewPager) header.findViewById(R.id.home_header_manage_viewPager);
		group = (ViewGroup) header.findViewById(R.id.viewGroup);
		if (response != null) {
			try {
				String code = response.getString("code");
				// A non-1001 code shows the mapped message but, unlike analysisJson, does not
				// return: parsing still runs and yields whatever images the message array holds.
				if (StringUtils.isEmpty(code) || !code.equals("1001")) {
					Toast.makeText(getActivity(), SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG)
							.show();
				}
				List<HomePageShufflingFigureBean> list = analysisImageData(response); // 解析json
				// The list size sets the page count and the dot count, which keeps pages, dots and
				// adapter in step.
				mImageViews = new ImageView[list.size()];
				initHeaderImage(mImageViews, list); // 加载头部图片
				addTips(list.size());
				// Must come after initHeaderImage, because MyAdapter takes the array once it has
				// been filled.
				initViewPager(list.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private List<HomePageShufflingFigureBean> analysisImageData(JSONObject response) {
		List<HomePageShufflingFigureBean> list = new ArrayList<HomePageShufflingFigureBean>();
		try {
			// If message is missing or not an array this throws at once and an empty list is
			// returned; if a later element fails, the items parsed before it are kept.
			JSONArray jsonArr = response.getJSONArray("message");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.getJSONObject(i);
				HomePageShufflingFigureBean bean = PaseJsonUtils.paseJson(obj.toString(), HomePageShufflingFigureBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析Json字符串
	 * 
	 * @param response
	 * @return
	 */
	private List<StoreBean> analysisJson(JSONObject response) {
		// Stays null for a null response, a non-1001 code or a parse exception; handler treats
		// null as an empty page.
		List<StoreBean> list = null;
		if (response != null) {
			try {
				String code = response.getString("code");
				if (StringUtils.isEmpty(code) || !code.equals("1001")) {
					Toast.makeText(getActivity(), SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG)
							.show();
					return list;
				}
				JSONObject jsonObject = response.getJSONObject("message");
				StoreMessageBean storeMessageBean = PaseJsonUtils.paseJson(jsonObject.toString(), StoreMessageBean.class);
				// Updated only here, after the code check, so the next onLoad follows the latest
				// accepted page.
				hasNextPage = storeMessageBean.isHasNextPage();
				list = storeMessageBean.getList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Default empty list: with what 0 a null result clears the shown stores, with what 1
			// it appends nothing.
			List<StoreBean> result = new ArrayList<StoreBean>();
			if (msg.obj != null) {
				result = (List<StoreBean>) msg.obj;
			}
			switch (msg.what) {
			case 0:
				mStoreBeanList.clear();
				mStoreBeanList.addAll(result);
				break;
			case 1:
				// Only the load-more branch ends the list's loading state here; a failed request
				// does the same in loadStoreData's error listener.
				mStoreListview.onLoadComplete();
				mStoreBeanList.addAll(result);
				break;
			}
			// The page size is reported after either branch, e.g. a rejected response reports 0.
			mStoreListview.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signin_text:
			// 签到
			UiController.toSigninActivity(getActivity());
			break;
		case R.id.shake_text:
			// 摇一摇
			UiController.toShakeActivity(getActivity());
			break;
		case R.id.nearby_text:
			// 附近
			UiController.toNearbyActivity(getActivity());
			break;
		case R.id.wine_talk:
			// 茶话 
			UiController.toWineTalkActivity(getActivity(),false);
			break;
		}
	}

	@Override
	public void onLoad() {
		// When the last accepted page reported no next page, nothing is requested and currentPage
		// stays as it is.
		if (hasNextPage) {
			loadStoreData(1);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 初始化viewPager
	 * 
	 * @param size
	 */
	private void initViewPager(int size) {
		viewPager.setAdapter(new MyAdapter(mImageViews));
		viewPager.setOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(2);// 指定前和后的左边要被保留的view的数目。
		viewPager.setCurrentItem(0);
		viewPager.startAutoScroll();
		viewPager.setInterval(6500); // 设置切换延迟时间
		viewPager.setSlideBorderMode(0);
	}

	/**
	 * 加载头部图片
	 * 
	 * @param mImageViews
	 */
	private void initHeaderImage(ImageView[] mImageViews, List<HomePageShufflingFigureBean> list) {
		// One pass per array slot; showHeadImage sized the array to list, so list.get(i) is always
		// in range.
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			HomePageShufflingFigureBean bean = list.get(i);
			mImageViews[i] = imageView;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imgUrl = bean.getImgUrl();
			// Each image loads asynchronously from a fixed base address plus the bean's relative
			// path; a failed load shows app_icon instead.
			Picasso.with(getActivity()).load("http://images.example:10000/" + imgUrl).error(R.drawable.app_icon)
					.into(mImageViews[i]);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The modulo maps the selected page onto a dot index; because getCount equals the array
		// length, position is already in range.
		setImageBackground(position % mImageViews.length);
	}

	/**
	 * 广告轮播加载顺序导航图标
	 * 
	 * @param size
	 */
	private void addTips(int size) {
		tips = new ImageView[size];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			// LinearLayout.LayoutParams takes raw pixels, so each dot is 10 by 10 px with an 8 px
			// left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.setMargins(8, 0, 0, 0);
			imageView.setLayoutParams(params);
			tips[i] = imageView;
			// The first dot starts highlighted to match setCurrentItem(0) in initViewPager.
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageView);
		}
	}

	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	public class MyAdapter extends PagerAdapter {
		/**
		 * The page count is fixed when the adapter is built, from the array length.
		 */
		int mCount = 0;
		int lastPosition = 0;
		ImageView[] imageViews = null;

		public MyAdapter(ImageView[] mImageViews) {
			imageViews = mImageViews;
			mCount = imageViews.length;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViews[position % imageViews.length]);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Positions run from 0 to mCount - 1, so the modulo returns position unchanged, e.g.
			// page 2 of 3 images gives index 2.
			int currPostion = position % imageViews.length;
			((ViewPager) container).addView(imageViews[currPostion], 0);
			return imageViews[currPostion];
		}
	}
}
