/*
 * Shows a paged list of engagements from a server, filtered by area, distance and time range. Each
 * of the three filter labels opens one shared popup. A choice there sets the label's text, and for
 * distance and time a numeric tag first. The TextWatcher then calls appendSerchRule, which
 * rebuilds the criteria and decides whether to restart at page one, followed by getEngagementList.
 * Every request goes through postRequest; search replies pass through analysisData, which updates
 * the paging fields, and reach mainHandler, which replaces or extends the adapter's list. Area
 * names are read from a local SQLite database at each popup step.
 */
package com.obdemex.wine.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.BasicNumberUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.EngagementAdapter;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.db.ProvinceDBManager;
import com.obdemex.wine.javabean.EngagementBean;
import com.obdemex.wine.javabean.EngagementMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EngagementFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request kinds passed to postRequest, whose reply switch picks the follow-up for each;
	 * POST_APPOINTMENTS is also handed to the right button's activity.
	 */
	private static final int POST_SEARCH=1;
	private static final int POST_ATTENTION=2;
	private static final int POST_APPOINTMENTS=3;
	private static String TAG=EngagementFragment.class.getSimpleName();
	/**
	 * Sent as appointment_address when no area has been chosen or the "所有" entry was picked.
	 */
	private static final String DEFAULT_ADDRESS = "address_all";
	/**
	 * Rows of the distance and time popups; their click handlers turn each row into the numeric
	 * tag that appendSerchRule reads.
	 */
	private static final String[] distanceStrArr = {"附近","5km","10km","15km","20km"};
	private static final String[] timeSectionStrArr = {"全部","一天内","三天内","一周内","一月内"};
	private Button appointmentButton;
	private Button subscribleButton;
	private AutoListView listView;
	private EngagementAdapter adapter;
	private List<EngagementBean> list;
	private Button centerButton;
	private TextView mDistrictTextView;
	private TextView mDistanceTextView;
	private TextView mTimeSectionTextView;
	private View districtCascadeView;
	/**
	 * Static, so the chosen area is shared by every instance of this fragment in the process and
	 * kept across recreation.
	 */
	private static String province;
	private static String city;
	private static String county;
	/**
	 * Created in getProvince and reused by getCityByProvince and getDistrictByCity, so the
	 * province list must be loaded before either of them runs.
	 */
	private static ProvinceDBManager dbm;
	private SQLiteDatabase db;
	private List<String> provinceList;
	private List<String> cityList;
	private List<String> districtList;
	private Map<String,String> provinceMap;
	private Map<String,String> cityMap;
	private PopupWindow translucencePopup;
	/**
	 * Last page number reported by the server, or 0 before any reply and after a reset; each
	 * search asks for currentPage+1.
	 */
	private int currentPage=0;
	private boolean hasNextPage=false;
	/**
	 * Tells mainHandler to replace the list instead of appending to it.
	 */
	private boolean isResetLoad=false;
	private long currentLoginId;
	private String currentLoginType=null;
	private ProgressDialog progressDialog;
	/**
	 * Address filter sent with each search; appendSerchRule rebuilds it only when a province is
	 * set, otherwise the previous value stays.
	 */
	StringBuffer district=new StringBuffer(DEFAULT_ADDRESS);
	/**
	 * Distance in metres and time range in days, copied from the label tags by appendSerchRule.
	 */
	private int distance=0;
	private int timeSection=0;
	/**
	 * Concatenated criteria of the last search, compared with the new ones to detect a change of
	 * filter.
	 */
	private StringBuffer lastChangeStr=new StringBuffer();
	/**
	 * Fallback coordinates, replaced by the located (or chosen) position in initViews and onStart.
	 */
	private double longitude=104.072227;
	private double latitude=30.663456;
	
	/**
	 * Bound to the looper of the thread that creates the fragment; postRequest sends it each
	 * parsed page.
	 */
	private Handler mainHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {  
			// Null when analysisData could not parse the reply; then the list and its loading
			// state stay as they are.
			List<EngagementBean> currList=(List<EngagementBean>) msg.obj;
			if (currList!=null) {
				// After a reset the old rows are dropped; otherwise the new page is appended to
				// the ones already shown.
				if (isResetLoad) {
					list=new ArrayList<EngagementBean>();
				}
				list.addAll(currList);
				adapter.updateList(list);
				listView.onLoadComplete();
				adapter.notifyDataSetChanged();
				//根据是否有下一页设置列表的加载状态
				if (hasNextPage) {
					listView.setResultSize(7);
				}
				else {
					listView.setResultSize(5);
				}
			}
		}
	};
	
    /**
     * Every text change on a filter label starts a search, and the popups change the labels with
     * setText, so this is the path from a popup choice to a request.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        public void afterTextChanged(Editable s) {
        	// With false, changed criteria still restart at page one, but unchanged criteria keep
        	// currentPage, so the next page is requested and appended.
        	appendSerchRule(false);
            getEngagementList(district.toString(),distance,timeSection);
        }
    };
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here, since the framework attaches the returned view itself.
		View view=inflater.inflate(R.layout.engagement_layout, container,false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Widgets are bound here so they exist before onStart, which calls initData and reads the
		// label tags.
		initViews(view);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Street and coordinates are read again on every start, so values updated while the
		// fragment was stopped are used in the next search.
		centerButton.setText(SingleBDLocation.getStreet());//获取地址信息
		longitude=SingleBDLocation.getLongitude();
		latitude=SingleBDLocation.getLatitude();
		String loginId=SharedPreferencesUtils.getDatasFromSharedPreferences(getActivity(), 
				"user_login_file", Context.MODE_PRIVATE, "current_id");
		// An empty id leaves currentLoginId as it was (0 at first); getEngagementList then sends
		// no login fields.
		if (!StringUtils.isEmpty(loginId)) {
			currentLoginId=BasicNumberUtils.parseNumber(loginId, Long.class);
		}
		currentLoginType=SharedPreferencesUtils.getDatasFromSharedPreferences(getActivity(),
				"user_login_file", Context.MODE_PRIVATE, "user_type");
		// Runs on each start, so coming back to the fragment always fetches page one and replaces
		// the list.
		initData();
		
	}
	
	/**
	 * 初始化控件
	 * @param view
	 */
	private void initViews(View view){
		Button backeButton=(Button) view.findViewById(R.id.back_button);
		backeButton.setText("发起");
		backeButton.setOnClickListener(this);
		centerButton=(Button) view.findViewById(R.id.center_button);
		centerButton.setText(SingleBDLocation.getStreet());
		centerButton.setOnClickListener(this);
		Button rightButton=(Button) view.findViewById(R.id.right_button);
		rightButton.setText("晒约");
		rightButton.setOnClickListener(this);
		longitude=SingleBDLocation.getLongitude();
		latitude=SingleBDLocation.getLatitude();
		mDistrictTextView=(TextView) view.findViewById(R.id.engagement_province_textview);
		mDistanceTextView=(TextView) view.findViewById(R.id.engagement_distance_textview);
		mTimeSectionTextView=(TextView) view.findViewById(R.id.engagement_time_section_textview);
		appointmentButton=(Button) view.findViewById(R.id.engagement_appointments_button);
		subscribleButton=(Button) view.findViewById(R.id.engagement_attention_button);
		listView=(AutoListView) view.findViewById(R.id.engagement_listview);
		list=new ArrayList<EngagementBean>();
		// The list asks for more only when the last reply said another page exists; isResetLoad is
		// cleared first, but appendSerchRule sets it again if the criteria changed meanwhile.
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if (hasNextPage) {
					isResetLoad=false;
					appendSerchRule(false);
					getEngagementList(district.toString(),distance,timeSection);
				}
			}
		});
		// The fragment itself is passed in, giving the adapter access to the public appointment
		// and attention methods.
		adapter=new EngagementAdapter(list, getActivity(),this);
		listView.setAdapter(adapter);
		
		mDistrictTextView.setOnClickListener(this);
		mDistanceTextView.setOnClickListener(this);
		mTimeSectionTextView.setOnClickListener(this);
		
		// Listeners go on after the click handlers; nothing calls setText on these labels during
		// setup, so no search starts before initData.
		mDistrictTextView.addTextChangedListener(textWatcher);
		mDistanceTextView.addTextChangedListener(textWatcher);
		mTimeSectionTextView.addTextChangedListener(textWatcher);
	}
	
	private void initData(){
		// true forces page one and a fresh list even when the criteria match the last search.
		appendSerchRule(true);
		getEngagementList(district.toString(),distance,timeSection);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			UiController.toLaunchEngagementActivity(getActivity());
			break;
		case R.id.center_button:
			UiController.toChangeLocationActivity(getActivity());
			break;
		case R.id.right_button:
			UiController.toMyEngagementActivity(getActivity(),POST_APPOINTMENTS);
			break;
		case R.id.engagement_province_textview:
			onProvinceTextViewClick();
			break;
		case R.id.engagement_distance_textview:
			onDistanceClick();
			break;
		case R.id.engagement_time_section_textview:
			onTimeSectionClick();		
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新加载数据
	 */
	private void reloadData(){
		// hasNextPage is cleared so the list's onLoad does nothing until the new first page
		// arrives.
		isResetLoad=true;
		hasNextPage=false;
		currentPage=0;
		appendSerchRule(true);
		getEngagementList(district.toString(),distance,timeSection);
	}
	
	/**
	 * 追加搜索条件，请求参数
	 */
	private void appendSerchRule(boolean reload){
		// Builds the change key from the same parts as district; with province "A", city "B", a
		// 5000 m distance tag and a 3 day tag it becomes "AB50003".
		StringBuffer currChangeStr=new StringBuffer();
		if (!StringUtils.isEmpty(province)) {
			district=new StringBuffer();
			// The "所有" entry resets district to DEFAULT_ADDRESS and adds nothing to the key, so it
			// compares equal to having no area at all.
			if ("所有".equals(province)) {
				district.append(DEFAULT_ADDRESS);
			}else {
				district.append(province);
				currChangeStr.append(province);
			}
		}
		if (!StringUtils.isEmpty(city)) {
			district.append(city);
			currChangeStr.append(city);
		}
		if (!StringUtils.isEmpty(county)) {
			district.append(county);
			currChangeStr.append(county);
		}
		// Tags are set as Integer by the popups and parsed back from their text; a label with no
		// tag yet keeps the previous field value, 0 at first.
		if (mDistanceTextView.getTag()!=null&&!StringUtils.isEmpty(mDistanceTextView.getTag().toString())) {
			distance= Integer.valueOf(mDistanceTextView.getTag().toString());
			currChangeStr.append(distance);
		}
		if (mTimeSectionTextView.getTag()!=null&&!StringUtils.isEmpty(mTimeSectionTextView.getTag().toString())) {
			timeSection= Integer.valueOf(mTimeSectionTextView.getTag().toString());
			currChangeStr.append(timeSection);
		}
		//如果搜索条件改变则更新列表数据
		if (!currChangeStr.toString().equals(lastChangeStr.toString())) {
			lastChangeStr=currChangeStr;
			isResetLoad=true;
			currentPage=0;
		}else {//没有改变则需要判断用户是否主动刷新界面
			if (reload) {
				isResetLoad=reload;
				currentPage=0;
			}else {
				isResetLoad=false;
			}	
		}
	}
	
	/**
	 * 获取约列表
	 * @param appointment_address 需要搜索的地址
	 * @param appointment_distance 需要搜索的约地点的距离
	 * @param appointment_days	需要搜索的时间区域
	 */
	private void getEngagementList(String appointment_address,int appointment_distance,int appointment_days) {
		// The blocking dialog appears only for a first page; later pages rely on the list's own
		// footer.
		if (currentPage==0) {
			progressDialog=ProgressDialog.show(getActivity(), 
					getResources().getString(R.string.app_name), "正在加载数据", true);
			progressDialog.setCancelable(true);
		}		
		// Built without the login-file arguments that appointment and attention pass.
		String url=RequestUtil.getRequestUrl(getActivity(), "appointment/search/list", false, null, Context.MODE_PRIVATE);
		JSONObject json=new JSONObject();
		try {
			// Login fields are sent only when both id and type are known, so a guest search
			// carries neither.
			if (currentLoginId!=0&&!StringUtils.isEmpty(currentLoginType)) {
				json.put("mobile_id", currentLoginId);
				json.put("mobile_type", currentLoginType);
			}		
			// Example: after a reply with currentPage 2 this asks for page 3; after a reset it
			// asks for page 1.
			json.put("current_page", currentPage+1);
			json.put("appointment_address", appointment_address);
			json.put("appointment_distance", appointment_distance);
			json.put("appointment_days", appointment_days);
			json.put("longitude",longitude);
			json.put("latitude",latitude);
		} catch (JSONException e) {
			// A failed put is only logged; the request still goes out with the fields set so far.
			e.printStackTrace();
		}
		postRequest(url, RequestUtil.getRequestMap(json),POST_SEARCH);
	}
	
	/**
	 * 约操作
	 * @param appointment_id 需要操作的约块id
	 * @param appointment_person_status 操作状态
	 */
	public void appointment(int appointment_id,int appointment_person_status) {			
		// Sends the stored id and type even when absent; a reply with code 1011 makes postRequest
		// open the login dialog, and success reloads the list from page one.
		String url=RequestUtil.getRequestUrl(getActivity(), "mobile/appointment/person/update-status", true, "user_login_file", Context.MODE_PRIVATE);
		JSONObject json=new JSONObject();
		try {
			json.put("mobile_id", currentLoginId);
			json.put("mobile_type", currentLoginType);
			json.put("appointment_id", appointment_id);
			json.put("appointment_person_status", appointment_person_status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest(url, RequestUtil.getRequestMap(json),POST_APPOINTMENTS);
	}
	
	/**
	 * 关注操作
	 * @param appointment_id 需要关注的约块的id
	 * @param appointment_subscribe_status 关注状态
	 */
	public void attention(int appointment_id,int appointment_subscribe_status) {		
		// Same flow as appointment: on success postRequest calls reloadData so the new subscribe
		// state is shown.
		String url=RequestUtil.getRequestUrl(getActivity(), "mobile/appointment/subscribe", true, "user_login_file", Context.MODE_PRIVATE);
		JSONObject json=new JSONObject();
		try {
			json.put("mobile_id", currentLoginId);
			json.put("mobile_type", currentLoginType);
			json.put("appointment_id", appointment_id);
			json.put("appointment_subscribe_status", appointment_subscribe_status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest(url, RequestUtil.getRequestMap(json),POST_ATTENTION);
	}
	
	/**
	 * 省份点击事件
	 */
	private void onProvinceTextViewClick() {
		if (districtCascadeView==null) {
			districtCascadeView=View.inflate(getActivity(), R.layout.district_cascade_layout, null);
		}
		// Shows only the province panel of the shared popup view.
		new setPopupWindowShow(getActivity(),districtCascadeView).setShowPLLayout();
		final ListView provinceListView=(ListView) districtCascadeView.findViewById(R.id.province_listview);
		final ListView cityListView=(ListView) districtCascadeView.findViewById(R.id.city_listview);
		final ListView districtListView=(ListView) districtCascadeView.findViewById(R.id.district_listview);
		//获取省份信息
		getProvince();
		//设置省份信息
		final ArrayAdapter<String> provinceAdapter=new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, provinceList);
		provinceListView.setAdapter(provinceAdapter);
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Per-listener memory of the last tapped row and time, used to tell a quick second tap
			// from a first one.
			private long lastClickId;
			private long lastMillis;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The area is set only once it is chosen (this province, or one of its cities or
				// counties), with the lower levels cleared, so a new province never carries an old
				// city or county into the district string, and a popup closed after a tap that only
				// opened the cities leaves the area that the label shows.
				final String tapped=(String) provinceListView.getAdapter().getItem(position);
				if ("所有".equals(tapped)) {
					province=tapped;
					city=null;
					county=null;
					mDistrictTextView.setText(province);
					translucencePopup.dismiss();
				}else {
					String code=provinceMap.get(tapped);
					// A second tap on the same row within 1000 ms selects the province; e.g. taps
					// at 0 and 600 ms select it, while a second tap at 1500 ms only reloads its
					// cities.
					if (provinceListView.getAdapter().getItemId(position)==lastClickId
							&&System.currentTimeMillis()-lastMillis<1000) {
						// Cleared so a third quick tap counts as a new first tap.
						lastMillis=0;
						lastClickId=0;
						province=tapped;
						city=null;
						county=null;
						mDistrictTextView.setText(province);
						translucencePopup.dismiss();
					}else {
						lastMillis=System.currentTimeMillis();
						lastClickId=provinceListView.getAdapter().getItemId(position);
						// Fills cityList and cityMap for the tapped province's code before the
						// adapter is built from them.
						getCityByProvince(code);			
						ArrayAdapter<String> cityAdapter=new ArrayAdapter<String>(getActivity(), 
								android.R.layout.simple_list_item_1, cityList);
						cityListView.setAdapter(cityAdapter);
						cityListView.setVisibility(View.VISIBLE);
						cityListView.getBackground().setAlpha(220);
						// Hidden so counties of a previously opened city are not shown beside a
						// new province's cities.
						districtListView.setVisibility(View.GONE);
						cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							private long lastClickId;
							private long lastMillis;

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// A chosen city clears the county so only the chosen level and
								// above go into the district string. A quick second tap selects the
								// city itself.
								final String tappedCity=(String) cityListView.getAdapter().getItem(position);
								// Same 1000 ms rule as the province list, with this listener's own
								// fields; a new listener is installed on each province tap, so
								// timing starts over there.
								if (provinceListView.getAdapter().getItemId(position)==lastClickId
										&&System.currentTimeMillis()-lastMillis<1000) {
									lastMillis=0;
									lastClickId=0;
									province=tapped;
									city=tappedCity;
									county=null;
									mDistrictTextView.setText(city);
									translucencePopup.dismiss();
								}else {
									lastMillis=System.currentTimeMillis();
									lastClickId=provinceListView.getAdapter().getItemId(position);
									// The city's code, from cityMap, selects its counties.
									String pcode=cityMap.get(tappedCity);
									getDistrictByCity(pcode);									
									ArrayAdapter<String> districtAdapter=new ArrayAdapter<String>(getActivity(),
											android.R.layout.simple_list_item_1, districtList);
									districtListView.setAdapter(districtAdapter);
									districtListView.getBackground().setAlpha(200);
									districtListView.setVisibility(View.VISIBLE);
									districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Counties are the last level, so a single tap selects
											// one and closes the popup.
											province=tapped;
											city=tappedCity;
											county=(String) districtListView.getAdapter().getItem(position);
											// The label shows the lowest chosen level; its text
											// change starts the search through the watcher.
											mDistrictTextView.setText(county);
											translucencePopup.dismiss();
										}
									});
								}
							}
						});
					}
				}
			}
		});	
		// The popup opens below the area label after all list handlers are in place.
		initPop(mDistrictTextView,districtCascadeView);
	}
	
	/**
	 * 设置距离信息
	 */
	private void onDistanceClick() {
		// Distance and time reuse the same popup view as the area panels, switching which panel is
		// visible.
		if (districtCascadeView==null) {
			districtCascadeView=View.inflate(getActivity(), R.layout.district_cascade_layout, null);
		}
		new setPopupWindowShow(getActivity(),districtCascadeView).setShowDistanceLayout();
		final ListView distanceListView=(ListView) districtCascadeView.findViewById(R.id.distance_listview);		
		ArrayAdapter<String> distanceAdapter=new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, distanceStrArr);
		distanceListView.setAdapter(distanceAdapter);
		distanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row text becomes a metre tag: "10km" has "k" at index 2, giving 10 and a tag
				// of 10000; "附近" has no "k" and gives 0.
				String distance=(String) distanceListView.getAdapter().getItem(position);
				int lastIndex=distance.indexOf("k");
				if (lastIndex>0) {
					int distanceNum=Integer.valueOf(distance.substring(0, lastIndex));
					mDistanceTextView.setTag(distanceNum*1000);
				}else {
					mDistanceTextView.setTag(0);
				}
				// The tag is set before the text, since the text change starts the search that
				// reads it.
				mDistanceTextView.setText(distance);
				translucencePopup.dismiss();
			}
		});
		initPop(mDistanceTextView,districtCascadeView);
	}
	/**
	 * 设置时间区域
	 */
	private void onTimeSectionClick() {
		if (districtCascadeView==null) {
			districtCascadeView=View.inflate(getActivity(), R.layout.district_cascade_layout, null);
		}
		new setPopupWindowShow(getActivity(),districtCascadeView).setShowTimeSectionLayout();
		final ListView timeSectionListView=(ListView) districtCascadeView.findViewById(R.id.time_section_listview);		
		ArrayAdapter<String> timeSectionAdapter=new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, timeSectionStrArr);
		timeSectionListView.setAdapter(timeSectionAdapter);
		timeSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String timeSection=(String) timeSectionListView.getAdapter().getItem(position);
				// Each row maps to a day count (0, 1, 3, 7 or 30) stored as the label tag before
				// the text changes.
				switch (timeSection) {
				case "全部":
					mTimeSectionTextView.setTag(0);
					break;
				case "一天内":
					mTimeSectionTextView.setTag(1);
					break;
				case "三天内":
					mTimeSectionTextView.setTag(3);
					break;
				case "一周内":
					mTimeSectionTextView.setTag(7);
					break;
				case "一月内":
					mTimeSectionTextView.setTag(30);
					break;

				default:
					break;
				}
				mTimeSectionTextView.setText(timeSection);
				translucencePopup.dismiss();
			}
		});
		initPop(mTimeSectionTextView,districtCascadeView);
	}
	
	/**
	 * 提交请求
	 * @param url 需要提交并访问的url
	 * @param map 请求的参数信息
	 * @param type 请求类型
	 */
	private void postRequest(String url,Map<String, String> map,final int type) {
		// Every request is a JSON POST; the reply's code decides the follow-up, and any other code
		// than 1001 and 1011 shows the message SingleCodeMap returns for it.
		JsonObjectPostRequest jsonObjectPostRequest=new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject jsonObj) {	
						try {
							String code=String.valueOf(jsonObj.getInt("code"));
							// Only 1001 leads to the per-type handling below.
							if ("1001".equals(code)) {
								Message msg=new Message();
								switch (type) {
								case POST_ATTENTION:
									// Both status changes restart the list from page one so the
									// changed rows are fetched again.
									reloadData();
									break;
								case POST_APPOINTMENTS:
									reloadData();
									break;
								case POST_SEARCH:
									progressDialog.dismiss();
									// analysisData also updates hasNextPage and currentPage, so
									// mainHandler sees the values for the page it receives.
									msg.obj=analysisData(jsonObj);
									mainHandler.sendMessage(msg);
									break;
								default:
									break;
								}
							}else {
								// 1011 closes the dialog and asks whether to go to the login
								// screen.
								if (code.equals(String.valueOf(1011))) {
									progressDialog.dismiss();
									loginDialog();
								}else {
									progressDialog.dismiss();
									Toast.makeText(getActivity(), SingleCodeMap.getInstance().get(code), Toast.LENGTH_SHORT).show();
								}	
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "数据解析失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// As on a reply, the loading ends: the dialog goes and the list may ask again.
						progressDialog.dismiss();
						listView.onLoadComplete();
						Toast.makeText(getActivity(), "访问网络失败了，先检查一下网络吧！", Toast.LENGTH_SHORT).show();
					}
				}, map);
		// Added to the process-wide queue returned by SingleRequestQueue.
		SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
	}
	/**
	 * 解析返回的数据
	 * @param jsonObj
	 * @return list 返回的列表信息
	 * 
	 */
	private List<EngagementBean> analysisData(JSONObject jsonObj) {
		// Parses the reply's "message" field into the paging bean; on a parse error null is
		// returned and the paging fields keep their old values.
		EngagementMessageBean engagementMessageBean =null;
		try {
			engagementMessageBean =PaseJsonUtils.paseJson(jsonObj.get("message")
					.toString(), EngagementMessageBean.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<EngagementBean> list=null;
		if (engagementMessageBean!=null) {
			// Example: a bean with currentPage 2 and hasNextPage true makes the next onLoad
			// request page 3.
			hasNextPage=engagementMessageBean.isHasNextPage();
			currentPage=engagementMessageBean.getCurrentPage();
			list=engagementMessageBean.getList();
		}
		return list;
	}
	/**
	 * 登录显示对话框
	 */
	private void loginDialog(){
		// Confirm goes to the login activity; cancel only closes the dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setMessage("您还未登录，是否先进行登录？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UiController.toLoginActivity(getActivity());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
    /**
     * 构造PopupWindow
     *
     * @param view
     */
    private void initPop(final View view,View showView) {
		// All popups share districtCascadeView, so any open popup is dismissed before a new one
		// takes that view as its content.
		if (translucencePopup != null) {
			translucencePopup.dismiss();
		}
		// Fills the screen under the anchor with a half-transparent background around the panels.
		translucencePopup = new PopupWindow(showView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
        // PopupWindow是否可点击外部隐藏
        translucencePopup.setOutsideTouchable(false);
        // Focusable so the popup receives key events such as back.
        translucencePopup.setFocusable(true);
        translucencePopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_50));
        // 设置PopupWindow关闭监听
        translucencePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // 设置PopupWindow弹出位置
        translucencePopup.showAsDropDown(view,0, 0);
    }
	
	/**
	 * 获取省份信息
	 */
	private void getProvince() {
		// A new manager is made each time; its database is opened here and closed in finally.
		dbm = new ProvinceDBManager(getActivity());
		dbm.openDatabase();
		db = dbm.getDatabase();
		provinceList=new ArrayList<String>();
		provinceMap=new HashMap<String, String>();
		Cursor cursor=null;
		try {
			String sql="select * from province";
			cursor=db.rawQuery(sql, null);
			// Rows are read up to the last one in the loop and the last row after it; e.g. rows
			// R1, R2, R3 give R1 and R2 in the loop, then R3.
			if (cursor.moveToFirst()) {
				while (!cursor.isLast()) {
					String code=cursor.getString(cursor.getColumnIndex("code"));
					// The name is the third column, stored as GBK bytes and trimmed after
					// decoding.
					byte[] name=cursor.getBlob(2);
					String provinceName=new String(name, "gbk").trim();
					provinceList.add(provinceName);
					provinceMap.put(provinceName, code);
					cursor.moveToNext();
				}
				String code=cursor.getString(cursor.getColumnIndex("code"));
				byte[] name=cursor.getBlob(2);
				String provinceName=new String(name, "gbk").trim();
				provinceList.add(provinceName);
				provinceMap.put(provinceName, code);
				// "所有" is put first only when the table has rows; an empty table leaves the list
				// empty.
				provinceList.add(0, "所有");
			}
		} catch (Exception e) {
		}finally{
			try {
				cursor.close();
				db.close();
				dbm.closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 根据省份code获取城市信息
	 * @param proCode
	 */
	private void getCityByProvince(String proCode) {
		// Reopens the database through the dbm made by getProvince.
		dbm.openDatabase();
		db = dbm.getDatabase();
		cityList=new ArrayList<String>();
		cityMap=new HashMap<String, String>();
		Cursor cursor=null;
		try {
			String sql="select * from city where pcode=?";
			cursor=db.rawQuery(sql, new String[]{proCode});
			// No rows leaves cityList empty, so the city panel shows nothing for that province.
			if (cursor.moveToFirst()) {
				while (!cursor.isLast()) {
					String code=cursor.getString(cursor.getColumnIndex("code"));
					byte[] name=cursor.getBlob(2);
					String cityName=new String(name, "gbk").trim();
					cityList.add(cityName);
					cityMap.put(cityName, code);
					cursor.moveToNext();
				}
				String code=cursor.getString(cursor.getColumnIndex("code"));
				byte[] name=cursor.getBlob(2);
				String cityName=new String(name, "gbk").trim();
				cityList.add(cityName);
				cityMap.put(cityName, code);
			}else {
				//没有数据时只在finally中关闭
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				cursor.close();
				db.close();
				dbm.closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		dbm.closeDatabase();
		db.close();
	}
	
	/**
	 * 根据城市code获取区县信息
	 * @param pcode
	 */
	private void getDistrictByCity(String pcode) {
		// Counties need only names, as no lower level is queried, so no code map is kept.
		dbm.openDatabase();
		db = dbm.getDatabase();
		districtList=new ArrayList<String>();
		Cursor cursor=null;
		try {
			String sql="select * from district where pcode=?";
			cursor=db.rawQuery(sql, new String[]{pcode});
			if (cursor.moveToFirst()) {
				while (!cursor.isLast()) {
					byte[] name=cursor.getBlob(2);
					String cityName=new String(name, "gbk").trim();
					districtList.add(cityName);
					cursor.moveToNext();
				}
				byte[] name=cursor.getBlob(2);
				String cityName=new String(name, "gbk").trim();
				districtList.add(cityName);
			}else {
				//没有数据时只在finally中关闭
				return;
			}
		} catch (Exception e) {
		}finally{
			try {
				cursor.close();
				db.close();
				dbm.closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		dbm.closeDatabase();
		db.close();
	}
	
	/**
	 * Each click handler creates a new instance, so the three panels are looked up from the shared
	 * view every time.
	 */
	private class setPopupWindowShow{
		private LinearLayout PLlayout;
		private RelativeLayout distanceLayout;
		private RelativeLayout timeSectionLayout;
		
		public setPopupWindowShow(Activity activity,View districtCascadeView) {
			if (PLlayout==null||distanceLayout==null||distanceLayout==null) {
				PLlayout=(LinearLayout) districtCascadeView.findViewById(R.id.provincial_league_layout);
				distanceLayout=(RelativeLayout) districtCascadeView.findViewById(R.id.distance_layout);
				timeSectionLayout=(RelativeLayout) districtCascadeView.findViewById(R.id.time_section_layout);
			}	
		}
		
		/**
		 * Exactly one of the three panels is visible after each of these methods.
		 */
		public void setShowPLLayout() {
			PLlayout.setVisibility(View.VISIBLE);
			distanceLayout.setVisibility(View.GONE);
			timeSectionLayout.setVisibility(View.GONE);
		}
		
		public void setShowDistanceLayout() {
			PLlayout.setVisibility(View.GONE);
			distanceLayout.setVisibility(View.VISIBLE);
			timeSectionLayout.setVisibility(View.GONE);
		}
		
		public void setShowTimeSectionLayout() {
			PLlayout.setVisibility(View.GONE);
			distanceLayout.setVisibility(View.GONE);
			timeSectionLayout.setVisibility(View.VISIBLE);
		}
	}
	
}
