/*
 * Shows a Baidu map with the my-location layer on. It is centred either on a point passed in the
 * launching Intent or on the fix held in SingleBDLocation.location. With extras, the latitude,
 * longitude, title and address fill an info window built from a popup layout inflated once in
 * onCreate. Without extras, the stored fix becomes the location data and the map animates to it
 * once. A button cycles the location display mode NORMAL, FOLLOWING, COMPASS, then back to NORMAL.
 * Lifecycle calls are forwarded to the MapView.
 */
package com.obdemex.wine.android.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.service.LocationService;
import com.obdemex.wine.android.service.SingleBDLocation;

public class MapViewActivity extends BaseActivity {
	// 定位相关
	private ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myBinder = (LocationService.MyBinder) service;
		}
	};
	private LocationService.MyBinder myBinder;
	
	// 地图相关
    MapView mMapView;
    BaiduMap mBaiduMap;
	/**
	 * Inflated with no parent and used as the InfoWindow's content; the two text views below are
	 * found inside it.
	 */
	private LinearLayout location_popup_layou;		// 显示地图标记的布局，
	private TextView infowindow_address_textview;	// 显示地址的控件
	private TextView location_textview;
	
    // 地图是否移动至当前位置
    boolean isFirstLoc = true; 
	
	// 地图模式相关
	private LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    Button requestLocButton;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_activity_layout);
		
		
		// Built before any map call so setInfoWindow can fill and show it.
		location_popup_layou = 
				(LinearLayout) getLayoutInflater().inflate(R.layout.location_popup_layout, null);	
		infowindow_address_textview = (TextView) location_popup_layou.
				findViewById(R.id.engagement_address_textview);
		location_textview = (TextView) location_popup_layou.
				findViewById(R.id.location_textview);
		
		
		// 初始化地图模式
		requestLocButton = (Button) findViewById(R.id.button1);
        // The map starts in NORMAL mode, and the button label always names the current mode.
        mCurrentMode = LocationMode.NORMAL;
        requestLocButton.setText("普通");
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves to the next mode and applies a new MyLocationConfiguration with
                // direction enabled and the current marker.
                switch (mCurrentMode) {
                case NORMAL:
                    requestLocButton.setText("跟随");
                    mCurrentMode = LocationMode.FOLLOWING;
                    mBaiduMap
                            .setMyLocationConfigeration(new MyLocationConfiguration(
                                    mCurrentMode, true, mCurrentMarker));
                    break;
                case FOLLOWING:
                    requestLocButton.setText("罗盘");
                    mCurrentMode = LocationMode.COMPASS;
                    mBaiduMap
                            .setMyLocationConfigeration(new MyLocationConfiguration(
                                    mCurrentMode, true, mCurrentMarker));
                    break;
                case COMPASS:
                    requestLocButton.setText("普通");
                    mCurrentMode = LocationMode.NORMAL;
                    mBaiduMap
                            .setMyLocationConfigeration(new MyLocationConfiguration(
                                    mCurrentMode, true, mCurrentMarker));
                    break;
                }
            }
        };
        requestLocButton.setOnClickListener(btnClickListener);
		
		// 地图初始化 
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
		
        // Bundle.getDouble returns 0.0 for a missing key, so extras without coordinates would
        // centre the map at 0, 0.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
        	
        	LatLng point = new LatLng(bundle.getDouble("latitude"), 
        			bundle.getDouble("longitude"));
        	// 初始化地图中心指定位置
        	setInfoWindow(bundle.getString("title"), point, bundle.getString("address"));
        } else {

        	// With no extras and no stored fix, only a toast appears and the map keeps its default
        	// view.
        	if(SingleBDLocation.location != null) {
        		// 初始化地图中心为当前位置
        		setBaiduMap(SingleBDLocation.location);
        	} else {
        		Toast.makeText(MapViewActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
        	}
        }
        
	}
	
    /**
     * Publishes the fix as location data with its radius as accuracy. It centres the map only
     * while isFirstLoc is still true, then clears the flag so later calls move just the marker.
     */
    private void setBaiduMap(BDLocation location) {
        MyLocationData locData = new MyLocationData.Builder()
        	.accuracy(location.getRadius())
            // 此处设置开发者获取到的方向信息，顺时针0-360
            .direction(100).latitude(location.getLatitude())
            .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        // 设置地图中心显示指定位置
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }
	
	/**
	 * Animates the map centre to the point and shows the popup there with a y offset of 0, filling
	 * the title and address views of the popup.
	 */
	private void setInfoWindow(String title, LatLng point, String address) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
        mBaiduMap.animateMapStatus(u);
        //创建一个 InfoWindow 
		InfoWindow mInfoWindow = new InfoWindow(location_popup_layou, point, 0);
		// 设置显示的标题
		location_textview.setText(title);
		// 显示一个 InfoWindow 
		mBaiduMap.showInfoWindow(mInfoWindow);
		// 修改显示的地址
		infowindow_address_textview.setText(address);
	}
	
	/**
	 * 启动定位服务
	 */
	private void startLocationService() {
		Intent startIntent = new Intent(MapViewActivity.this, 
				com.obdemex.wine.android.service.LocationService.class);
		startService(startIntent);
	}
	
	/**
	 * 停止定位服务
	 */
	private void stopLocationService() {
		Intent stopIntent = new Intent(MapViewActivity.this, 
				com.obdemex.wine.android.service.LocationService.class);
		stopService(stopIntent);
	}
	
	/**
	 * Binds with BIND_AUTO_CREATE, which creates the service if it is not running; the connection
	 * above then receives the binder.
	 */
	private void bindLocationService() {
		Intent bindIntent = new Intent(MapViewActivity.this, 
				com.obdemex.wine.android.service.LocationService.class);
		bindService(bindIntent, connection, BIND_AUTO_CREATE);
	}
	
	private void unbindLocationService() {
		// unbindService requires a prior successful bind on this connection; otherwise Android
		// throws IllegalArgumentException.
		unbindService(connection);
	}
	
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initDatas() {
		
	}
	
	@Override
	protected void onPause() {
		// The MapView is paused before the activity's own onPause, and in onResume it is resumed
		// before super.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mBaiduMap = null;
		super.onDestroy();
	}
}
