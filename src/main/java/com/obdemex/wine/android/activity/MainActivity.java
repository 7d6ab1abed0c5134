/*
 * Drives a five-tab bottom bar that swaps fragments inside R.id.content and shows two dots whose
 * state comes from the server. onCreate binds the views and starts the location service. It also
 * starts the push-registration service unless the stored push status is "no", then selects tab 2.
 * setTabSelection resets every tab's icon and text, hides each fragment that exists, and then adds
 * the chosen fragment on first use or shows it. fragmentStatus records the chosen index so
 * onResume can reapply it. onStart posts two requests whose replies go through parseInfoStatus to
 * show or hide the two dot images.
 */
package com.obdemex.wine.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.fragment.BuyWineFragment;
import com.obdemex.wine.android.fragment.EngagementFragment;
import com.obdemex.wine.android.fragment.HomePageFragment;
import com.obdemex.wine.android.fragment.MineFragment;
import com.obdemex.wine.android.fragment.SearchFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	private View mSearchLayout;		//搜索菜单对应的布局
	
	private View mDistinguishLayout;	//买酒菜单对应的布局
	
	private View mHomePageLayout;	//首页菜单对应的布局
	
	private View mBrandLayout;	//约茶菜单对应的布局
	
	private View mMineLayout;		//我的菜单对应的布局

	private ImageView mSearchImage;		//搜索菜单对应的布局图片

	private ImageView mByWineImage;			//买酒菜单对应的布局图片

	private ImageView mHomePageImage;		//首页菜单对应的布局图片

	private ImageView mEngagementImage;			//约茶菜单对应的布局图片

	private ImageView mMineImage;		//我的菜单对应的布局图片

	private TextView mSearchText;		//搜索菜单对应的布局名称

	private TextView mBuyWineText;			//买酒菜单对应的布局名称

	private TextView mHomePageText;		//首页菜单对应的布局名称

	private TextView mEngagementText;			//约茶菜单对应的布局名称

	private TextView mMineText;		//我的菜单对应的布局名称

	
	private SearchFragment mSearchFragment;		//用于搜索菜单页面的Fragment对象
	
	private BuyWineFragment mBuyWineFragment;		//用于买酒菜单页面的Fragment对象
	
	private HomePageFragment mHomePageFragment;		//用于首页菜单页面的Fragment对象
	
	private EngagementFragment mEngagementFragment;		//用于约茶菜单页面的Fragment对象
	
	private MineFragment mMineFragment;		//用于我的菜单页面的Fragment对象
	
	private FragmentManager fragmentManager;

	private ImageView push_status_imageview;		//新消息的提示圆点
	
	private ImageView wine_status_imageview;		// 约茶菜单处的提示圆点
	
	/**
	 * Index of the last chosen tab, using the setTabSelection numbering (0 to 4). onResume
	 * reapplies it and onSaveInstanceState checks it.
	 */
	private int fragmentStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws
		// an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initViews();
		startService(new Intent(this, com.obdemex.wine.android.service.LocationService.class));
		// The literal sits on the left of equals, so a null stored value also starts push
		// registration; only an explicit "no" skips it.
		if (!"no".equals(SharedPreferencesUtils.getDatasFromSharedPreferences(this, "device_push_status", Context.MODE_PRIVATE, "push_status"))) {
			startService(new Intent(this, com.obdemex.wine.android.service.RegisterPushService.class));
		}
		// fragmentManager has to be assigned before setTabSelection, which opens a transaction on
		// it.
		fragmentManager = getFragmentManager();
		setTabSelection(2);		//选取首页
		fragmentStatus = 2;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// 检查是否有新消息
		loadPushSrarus();
		
		// 检查是否有新约茶
		loadWineStatus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so tab 2 is applied twice on launch; the second
		// pass finds the home fragment already created and just shows it again.
		setTabSelection(fragmentStatus);
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		
	}
	
	
	/**
	 * 检查是否有新消息
	 */
	private void loadPushSrarus() {
		
		// Sends the stored push_token, or a blank default when none is stored, and routes the
		// reply to the push dot.
		JSONObject jsonObject = new JSONObject();
    	try {
			jsonObject.put("push_token", SharedPreferencesUtils.
					getDatasFromSharedPreferences(this, 
					"device_push_status", Context.MODE_PRIVATE,
    				"push_token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//获取服务器地址
		String url = RequestUtil.getRequestUrl(MainActivity.this, 
				"push/status", false, null, Context.MODE_PRIVATE);
		//封装请求参数
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest
    			(url, new Response.Listener<JSONObject>() {
					//成功时的回调
    					@Override
    					public void onResponse(JSONObject response) {
    	    				Log.i("获取到的是否有新消息的json字符串", response.toString());
    	    				parseInfoStatus(response, push_status_imageview);
    					}
    				}, 
    				//失败时的回调
    				new Response.ErrorListener() {

    					@Override
    					public void onErrorResponse(VolleyError error) {
    						// A failure is only logged, so the push dot keeps whatever visibility
    						// it had.
    						Log.i("MainActivity", error.getMessage(), error);
    					}
    				}, 
    	    		RequestUtil.getRequestMap(jsonObject));
    		//取得当前请求的队列
    		SingleRequestQueue.getInstance(MainActivity.this).
    	    		add(jsonObjectPostRequest);
	}
	
	
	/**
	 * 检查有无新约茶信息
	 */
	private void loadWineStatus() {
		// Identifies the user by the stored user_type and current_id, with current_id defaulting
		// to "0", and routes the reply to the engagement dot.
		JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("mobile_type", SharedPreferencesUtils.
    				getDatasFromSharedPreferences(this, "user_login_file", 
    						Context.MODE_PRIVATE, "user_type", ""));
			jsonObject.put("mobile_id", SharedPreferencesUtils.
					getDatasFromSharedPreferences(this, "user_login_file", 
							Context.MODE_PRIVATE, "current_id", "0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//获取服务器地址
		String url = RequestUtil.getRequestUrl(MainActivity.this, 
				"mobile/appointment/status", true, "user_login_file", Context.MODE_PRIVATE);
		//封装请求参数
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest
    			(url, new Response.Listener<JSONObject>() {
					//成功时的回调
    					@Override
    					public void onResponse(JSONObject response) {
    	    				Log.i("获取到的是否有新约茶的json字符串", response.toString());
    	    				parseInfoStatus(response, wine_status_imageview);
    					}
    				}, 
    				//失败时的回调
    				new Response.ErrorListener() {

    					@Override
    					public void onErrorResponse(VolleyError error) {
    						Log.i("MainActivity", error.getMessage(), error);
    					}
    				}, 
    	    		RequestUtil.getRequestMap(jsonObject));
    		//取得当前请求的队列
    		SingleRequestQueue.getInstance(MainActivity.this).
    	    		add(jsonObjectPostRequest);
	}
	
	/**
	 * 解析json返回包中的用于控制图标圆点是否显示的数据
	 * @param object
	 */
	private void parseInfoStatus(JSONObject object, ImageView show_status_imageview) {
		
		try {
			// The code only acts when "code" equals "1001": a message of 1 shows the dot, 2 hides
			// it, and any other number leaves it unchanged. A missing or non-numeric field throws
			// JSONException, which is caught, so the dot also stays as it is.
			if(object.getString("code").equals("1001")) {
				switch(object.getInt("message")) {
				case 1:
					// 设置显示图标
					show_status_imageview.setVisibility(View.VISIBLE);
					break;
				case 2:
					// 设置隐藏图标
					show_status_imageview.setVisibility(View.GONE);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击约茶图标时向服务器修改数据
	 */
	private void uploadingWineClick() {
		
    	// Posts the same fields as loadWineStatus to the update endpoint and ignores both the
    	// reply and any error. onClick hides the engagement dot locally whatever the outcome.
    	JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("mobile_type", SharedPreferencesUtils.
    				getDatasFromSharedPreferences(this, "user_login_file", 
    						Context.MODE_PRIVATE, "user_type", ""));
			jsonObject.put("mobile_id", SharedPreferencesUtils.
					getDatasFromSharedPreferences(this, "user_login_file", 
							Context.MODE_PRIVATE, "current_id", "0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//获取服务器地址
		String url = RequestUtil.getRequestUrl(this, 
				"mobile/appointment/status/update", true, "user_login_file", Context.MODE_PRIVATE);
		//封装请求参数
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest
    			(url, new Response.Listener<JSONObject>() {
					//成功时的回调
    					@Override
    					public void onResponse(JSONObject response) {

    					}
    				}, 
    				//失败时的回调
    				new Response.ErrorListener() {

    					@Override
    					public void onErrorResponse(VolleyError error) {

    					}
    				}, 
    	    		RequestUtil.getRequestMap(jsonObject));
    		//取得当前请求的队列
    		SingleRequestQueue.getInstance(MainActivity.this).
    	    		add(jsonObjectPostRequest);
		
	}
	
	@Override
	protected void initViews() {
		// initListener runs last because it needs the five layouts fetched here to be non-null.
		mSearchLayout = findViewById(R.id.search_layout);
		mDistinguishLayout = findViewById(R.id.buy_wine_layout);
		mHomePageLayout = findViewById(R.id.home_page_layout);
		mBrandLayout = findViewById(R.id.engagement_layout);
		mMineLayout = findViewById(R.id.mine_layout);
		
		mSearchImage = (ImageView) findViewById(R.id.search_image);
		mByWineImage = (ImageView) findViewById(R.id.buy_wine_imageview);
		mHomePageImage = (ImageView) findViewById(R.id.home_page_image);
		mEngagementImage = (ImageView) findViewById(R.id.engagement_iamgeview);
		mMineImage = (ImageView) findViewById(R.id.mine_image);
		
		mSearchText = (TextView) findViewById(R.id.search_text);
		mBuyWineText = (TextView) findViewById(R.id.bay_wine_text);
		mHomePageText = (TextView) findViewById(R.id.home_page_text);
		mEngagementText = (TextView) findViewById(R.id.engagement_text);
		mMineText = (TextView) findViewById(R.id.mine_text);
		push_status_imageview = (ImageView) findViewById(R.id.push_status_imageview);
		wine_status_imageview = (ImageView) findViewById(R.id.wine_status_imageview);
		initListener();
	}
	@Override
	protected void initDatas() {
		
	}
	
	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示买酒，1表示约茶，2表示首页，3表示搜索，4表示我的。
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上一次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Example: for index 1 on first use, all tabs are reset, the existing fragments are
		// hidden, and an EngagementFragment is created and added. A later call with 1 only shows
		// it again. An index outside 0 to 4 leaves every tab off and no fragment visible.
		switch (index) {
		case 0:
			// 当点击了买酒tab时，改变控件的图片和文字颜色
			mByWineImage.setImageResource(R.drawable.ic_buy_wine_on);
			mBuyWineText.setTextColor(getResources().getColor(R.color.
					home_page_index_on_textvolor));
			if (mBuyWineFragment == null) {
				// 如果mBuyWineFragment为空，则创建一个并添加到界面上
				mBuyWineFragment = new BuyWineFragment();
				transaction.add(R.id.content, mBuyWineFragment);
			} else {
				// 如果mBuyWineFragment不为空，则直接将它显示出来
				transaction.show(mBuyWineFragment);
			}
			break;
		case 1:
			// 当点击了约茶TAB时，改变控件的图片和文字颜色
			mEngagementImage.setImageResource(R.drawable.ic_engagement_on);
			mEngagementText.setTextColor(getResources().getColor(R.color.
					home_page_index_on_textvolor));
			if (mEngagementFragment == null) {
				// 如果mEngagementFragment为空，则创建一个并添加到界面上
				mEngagementFragment = new EngagementFragment();
				transaction.add(R.id.content, mEngagementFragment);
			} else {
				// 如果mEngagementFragment不为空，则直接将它显示出来
				transaction.show(mEngagementFragment);
			}
			break;
		case 2:
			// 当点击了首页TAB时，改变控件的图片和文字颜色
			mHomePageImage.setImageResource(R.drawable.ic_home_page_on);
			mHomePageText.setTextColor(getResources().getColor(R.color.
					home_page_index_on_textvolor));
			if (mHomePageFragment == null) {
				// 如果mHomePageFragment为空，则创建一个并添加到界面上
				mHomePageFragment = new HomePageFragment();
				transaction.add(R.id.content, mHomePageFragment);
			} else {
				// 如果mHomePageFragment不为空，则直接将它显示出来
				transaction.show(mHomePageFragment);
			}
			break;
		case 3:
			mSearchImage.setImageResource(R.drawable.ic_search_on);
			mSearchText.setTextColor(getResources().getColor(R.color.
					home_page_index_on_textvolor));
			if (mSearchFragment == null) {
				// 如果mSearchFragment为空，则创建一个并添加到界面上
				mSearchFragment = new SearchFragment();
				transaction.add(R.id.content, mSearchFragment);
			} else {
				// 如果mSearchFragment不为空，则直接将它显示出来
				transaction.show(mSearchFragment);
			}
			break;
		case 4:
			// 当点击了我的TAB时，改变控件的图片和文字颜色
			mMineImage.setImageResource(R.drawable.ic_mine_on);
			mMineText.setTextColor(getResources().getColor(R.color.
					home_page_index_on_textvolor));
			if (mMineFragment == null) {
				// 如果mMineFragment为空，则创建一个并添加到界面上
				mMineFragment = new MineFragment();
				transaction.add(R.id.content, mMineFragment);
			} else {
				// 如果mMineFragment不为空，则直接将它显示出来
				transaction.show(mMineFragment);
			}
			break;
		}
		// commit schedules the transaction on the main thread rather than running it immediately.
		transaction.commit();
	}
	
	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
			// Resets all five tabs to their off icon and off text color, so only the tab set
			// afterwards looks selected.
			mSearchImage.setImageResource(R.drawable.ic_search_off);
			mSearchText.setTextColor(getResources().getColor(R.color.
					home_page_index_off_textvolor));
			mByWineImage.setImageResource(R.drawable.ic_buy_wine_off);
			mBuyWineText.setTextColor(getResources().getColor(R.color.
					home_page_index_off_textvolor));
			mHomePageImage.setImageResource(R.drawable.ic_home_page_off);
			mHomePageText.setTextColor(getResources().getColor(R.color.
					home_page_index_off_textvolor));
			mEngagementImage.setImageResource(R.drawable.ic_engagement_off);
			mEngagementText.setTextColor(getResources().getColor(R.color.
					home_page_index_off_textvolor));
			mMineImage.setImageResource(R.drawable.ic_mine_off);
			mMineText.setTextColor(getResources().getColor(R.color.
					home_page_index_off_textvolor));
	}
	
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Each check is needed because fragments are created lazily, only when their tab is first
		// chosen.
		if (mSearchFragment != null) {
			transaction.hide(mSearchFragment);
		}
		if (mBuyWineFragment != null) {
			transaction.hide(mBuyWineFragment);
		}
		if (mHomePageFragment != null) {
			transaction.hide(mHomePageFragment);
		}
		if (mEngagementFragment != null) {
			transaction.hide(mEngagementFragment);
		}
		if (mMineFragment != null) {
			transaction.hide(mMineFragment);
		}
	}
	
	/**
	 * 移除所有已添加的Fragment并提交事务。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void removeFragments(FragmentTransaction transaction) {
		// Each removed fragment's field is nulled, so the next setTabSelection creates a new
		// instance. The method commits the transaction itself, so callers must not commit it
		// again.
		if (mSearchFragment != null && mSearchFragment.isAdded()) {
			transaction.remove(mSearchFragment);
			mSearchFragment = null;
		}
		if (mBuyWineFragment != null && mBuyWineFragment.isAdded()) {
			transaction.remove(mBuyWineFragment);
			mBuyWineFragment = null;
		}
		if (mHomePageFragment != null && mHomePageFragment.isAdded()) {
			transaction.remove(mHomePageFragment);
			mHomePageFragment = null;
		}
		if (mEngagementFragment != null && mEngagementFragment.isAdded()) {
			transaction.remove(mEngagementFragment);
			mEngagementFragment = null;
		}
		if (mMineFragment != null && mMineFragment.isAdded()) {
			transaction.remove(mMineFragment);
			mMineFragment = null;
		}
		transaction.commit();
	}
	
	protected void initListener() {
		// All five layouts share this activity's onClick, which tells them apart by view id.
		mSearchLayout.setOnClickListener(this);
		mDistinguishLayout.setOnClickListener(this);
		mHomePageLayout.setOnClickListener(this);
		mBrandLayout.setOnClickListener(this);
		mMineLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each case applies the tab and then records it in fragmentStatus, so onResume restores
		// that tab.
		switch (v.getId()) {
		case R.id.buy_wine_layout:		// 买酒
			setTabSelection(0);
			fragmentStatus = 0;
			break;
		case R.id.engagement_layout:		// 约茶
			setTabSelection(1);
			fragmentStatus = 1;
			// Choosing the engagement tab reports the view to the server and hides its dot at
			// once, without waiting for a reply.
			uploadingWineClick();
			wine_status_imageview.setVisibility(View.GONE);
			break;
		case R.id.home_page_layout:		// 首页
			setTabSelection(2);
			fragmentStatus = 2;
			break;
		case R.id.search_layout:		// 搜索
			setTabSelection(3);
			fragmentStatus = 3;
			break;
		case R.id.mine_layout:
			setTabSelection(4);
			fragmentStatus = 4;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On RESULT_OK, data is read without a null check, so the caller must return an Intent
		// with extras. The engagement tab is then selected and recorded, as onClick does, so the
		// onResume that follows keeps it.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			setTabSelection(1);
			fragmentStatus = 1;
		}
	}
	
	private void stopLocationService() {
		Intent stopIntent = new Intent(MainActivity.this, 
				com.obdemex.wine.android.service.LocationService.class);
		stopService(stopIntent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Unless the engagement tab is current, every added fragment is removed and its field
		// cleared before the state is saved. On tab 1 the fragments are kept.
		if(fragmentStatus != 1) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			removeFragments(transaction);
		}
		super.onSaveInstanceState(outState);
	}
	
	// 返回键的点击事件
	
	long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms gives a gap over 2000, so the toast shows and exitTime
            // becomes 10000. A press at 11500 (gap 1500) stops location and exits the process,
            // while one at 12500 only shows the toast again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
            	stopLocationService();	//停止定位服务
                finish();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default handling, which would finish
            // the activity, never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
}
