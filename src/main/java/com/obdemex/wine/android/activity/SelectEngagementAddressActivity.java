/*
 * Lets the user choose an address on a map and hands it back to the screen that opened this one.
 * The map is centred either on the last stored device location or on a point the user taps. Each
 * time, setInfoWindow moves the map, starts an asynchronous reverse geocode and shows the shared
 * popup view at the point. The geocoder callback then fills the popup label and the two editable
 * address fields. Saving copies the current text of those fields into the launching Intent.
 * initViews must run before initDatas, because setInfoWindow needs mBaiduMap, the popup and the
 * geocoder.
 */
package com.obdemex.wine.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.service.SingleBDLocation;

@SuppressWarnings("deprecation")
public class SelectEngagementAddressActivity extends BaseActivity implements
		OnGetGeoCoderResultListener, View.OnClickListener {
	private EditText address_value_textview;
	private EditText address_details_value_textview;
	private TextView engagement_address_textview;
	private ImageView location_icon_image;
	private ProgressBar location_pb;
	private RelativeLayout location_tips_layout;
	private String address;
	private String address_details;
	private String details_address;
	/**
	 * Inflated once and reused for every InfoWindow, so each tap only updates its text view rather
	 * than building a new view.
	 */
	private LinearLayout location_popup_layou;

	MapView mMapView;
	BaiduMap mBaiduMap;

	/**
	 * Created in initDatas and destroyed in onDestroy; setInfoWindow calls it, so no location may
	 * be shown before initDatas has run.
	 */
	GeoCoder mSearch = null;

	// 是否首次定位
	boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_eng_addr_activity_layout);
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		Button centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setText("选择地址");
		centerButton.setOnClickListener(this);
		Button righButton = (Button) findViewById(R.id.right_button);
		righButton.setText("保存");
		righButton.setOnClickListener(this);

		// Inflated without a parent because the map displays it as an InfoWindow; it is never
		// attached to this activity's layout.
		location_popup_layou = (LinearLayout) getLayoutInflater().inflate(R.layout.location_popup_layout, null);
		engagement_address_textview = (TextView) location_popup_layou.findViewById(R.id.engagement_address_textview);
		address_value_textview = (EditText) findViewById(R.id.address_value_textview);
		address_details_value_textview = (EditText) findViewById(R.id.address_details_value_textview);

		location_tips_layout = (RelativeLayout) findViewById(R.id.location_tips_layout);
		location_tips_layout.setOnClickListener(this);
		location_icon_image = (ImageView) findViewById(R.id.location_icon_image);
		location_pb = (ProgressBar) findViewById(R.id.location_pb);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置地图点击监听
		mBaiduMap.setOnMapClickListener(listener);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

	}

	@Override
	protected void initDatas() {
		mSearch = GeoCoder.newInstance();
		// 设置地址信息搜索监听者
		mSearch.setOnGetGeoCodeResultListener(this);
		// The location comes from a static field filled elsewhere; if it is still null, the map
		// keeps its default view and only a toast is shown.
		if (SingleBDLocation.location != null) {
			setBaiduMap(SingleBDLocation.location);
		} else {
			Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void setBaiduMap(BDLocation location) {
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		setInfoWindow(ll);
	}

	/**
	 * Called both for the stored location and for map taps. The popup appears right away with
	 * whatever text it last held, and the new address replaces it once the geocode callback fires;
	 * a y offset of 0 anchors the popup exactly at the point.
	 */
	private void setInfoWindow(LatLng point) {
		Log.i("定位到的坐标======", "经度=" + point.longitude + "纬度=" + point.latitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mBaiduMap.animateMapStatus(u);

		// Asynchronous: the result arrives later in onGetReverseGeoCodeResult, not as a return
		// value here.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));

		// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
		InfoWindow mInfoWindow = new InfoWindow(location_popup_layou, point, 0);
		// 显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);

	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		mMapView.onDestroy();
		// Cleared after the map is destroyed, so the map objects are not reused after this point.
		mMapView = null;
		mBaiduMap = null;
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Builds the region as province + city + district (for example "A" + "B" + "C" gives
		// "ABC") and the detail as street + street number. If reading a part throws, the fields
		// set before that point keep their new values.
		if (result != null) {
			try {
				engagement_address_textview.setText(result.getAddress());
				address = result.getAddressDetail().province + result.getAddressDetail().city + result.getAddressDetail().district;
				address_value_textview.setText(address);
				address_details = result.getAddressDetail().street + result.getAddressDetail().streetNumber;
				address_details_value_textview.setText(address_details);
				details_address = result.getAddress();
			} catch (Exception e) {
			}
		}
	}

	private void saveButton() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.right_button:
			// Returns the field text, which the user may have edited, rather than the geocoded
			// strings. The caller must check for result code 2 to read the "address" and
			// "details_address" extras.
			Intent intent = getIntent();
			Bundle data = new Bundle();
			data.putString("address", address_value_textview.getText().toString());
			data.putString("details_address", address_details_value_textview.getText().toString());
			intent.putExtras(data);
			setResult(2, intent);
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		// Re-centres on the stored device location, discarding any point the user tapped.
		case R.id.location_tips_layout:
			if (SingleBDLocation.location != null) {
				setBaiduMap(SingleBDLocation.location);
			} else {
				Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A field initializer, so it already exists when initViews registers it inside onCreate.
	 */
	BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
		/**
		 * 地图单击事件回调函数
		 * 
		 * @param point
		 *            点击的地理坐标
		 */
		public void onMapClick(LatLng point) {
			setInfoWindow(point);
		}

		/**
		 * 地图内 Poi 单击事件回调函数
		 * 
		 * @param poi
		 *            点击的 poi 信息
		 */
		public boolean onMapPoiClick(MapPoi poi) {
			// Taps on map POIs do not change the selection; only plain map taps reach
			// setInfoWindow.
			return false;
		}
	};
}
