/*
 * Goods screen with three fragment pages in a ViewPager, kept in step with three text tabs.
 * Tapping a tab moves the pager. Swiping fires onPageSelected, which recolours the tabs, so both
 * paths end in setTabSelected. The title bar's right button opens the seller-center screen through
 * UiController with null, and back finishes with a slide animation.
 */
package com.obdemex.wine.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.fragment.StoreAllGoodsFragment;
import com.obdemex.wine.android.fragment.StoreInSellingGoodsFragment;
import com.obdemex.wine.android.fragment.StoreSoldOutGoodsFragment;
import com.obdemex.wine.controller.UiController;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品管理：全部、在售、已下架三页，标题栏右侧添加商品
 */
public class GoodsManageActivity extends FragmentActivity implements View.OnClickListener {

	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	private TextView[] mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_manage_layout);
		initViews();
	}

	protected void initViews() {
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		Button centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setText("商品管理");
		Button rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setText("添加商品");
		rightButton.setOnClickListener(this);

		mTabs = new TextView[] { (TextView) findViewById(R.id.text1),
				(TextView) findViewById(R.id.text2), (TextView) findViewById(R.id.text3) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}

		// The order of addition sets the page mapping: index 0, 1 and 2 belong to text1, text2 and
		// text3, which onClick relies on.
		mFragmentList.add(new StoreAllGoodsFragment());
		mFragmentList.add(new StoreInSellingGoodsFragment());
		mFragmentList.add(new StoreSoldOutGoodsFragment());

		mViewPager = (ViewPager) findViewById(R.id.store_manage_viewPager);
		mViewPager.setAdapter(new GoodsPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTabSelected(position);
			}
		});
		// The page listener does not fire for the initial page, so tab 0 is highlighted
		// explicitly.
		setTabSelected(0);
	}

	/**
	 * 标记当前页的标签
	 */
	private void setTabSelected(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			// Only the tab at position gets the highlight colour and the rest turn gray; for
			// example, position 1 colours text2 and grays text1 and text3.
			mTabs[i].setTextColor(i == position ? Color.parseColor("#8B1A1A") : Color.GRAY);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.right_button:
			UiController.toNewSellerCenterActivity(this, null);
			break;
		case R.id.text1:
			// setCurrentItem fires onPageSelected when the page changes, which updates the tab
			// colours, so no direct call is needed here.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.text2:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.text3:
			mViewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Non-static inner class, so that it can read the enclosing activity's mFragmentList.
	 */
	class GoodsPagerAdapter extends FragmentPagerAdapter {

		public GoodsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance; FragmentPagerAdapter calls getItem only when no
			// fragment exists yet for a position, and reuses it afterwards.
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}
}
