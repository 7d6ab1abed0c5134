/*
 * Hosts three swappable forms in one pager: customer registration, login and merchant
 * registration, with login shown first. Three tab buttons select a page through onClick, and the
 * page-change listener recolors the buttons so the selected one is highlighted. The constants are
 * page indexes and must match the order in which fragments are added to mFragmentList. The header
 * back button and the hardware back key both close the screen with the same reverse slide
 * animation.
 */
package com.obdemex.wine.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.fragment.CommonRegisterFragment;
import com.obdemex.wine.android.fragment.MerchantRegisterFragment;
import com.obdemex.wine.android.fragment.UserLoginFragment;
import com.obdemex.wine.weight.BanSlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends FragmentActivity implements OnClickListener{
	/**
	 * Page indexes, which correspond one-to-one with the add order in initViews: 0 customer
	 * register, 1 login, 2 merchant register.
	 */
	private static final int CUSTOMER_REGISTER = 0;
	private static final int LOGIN = 1;
	private static final int STORE_REGISTER = 2;
	List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private BanSlideViewPager viewPager;
	private Button common_register_button, user_login_button, merchant_register_button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the enter animation for this screen; the reverse pair is used on every exit path.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_register_layout);
		initViews();
	}

	protected void initViews() {

		viewPager = (BanSlideViewPager) findViewById(R.id.login_register_viewpager);
		user_login_button = (Button) findViewById(R.id.user_login_button);
		common_register_button = (Button) findViewById(R.id.common_register_button);
		merchant_register_button = (Button) findViewById(R.id.merchant_register_button);
		Button center_button = (Button) findViewById(R.id.center_button);
		center_button.setText("登录/注册");
		Button back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		user_login_button.setOnClickListener(this);
		common_register_button.setOnClickListener(this);
		merchant_register_button.setOnClickListener(this);

		// The add order defines page positions. Reordering these lines without changing the
		// constants would open the wrong form for each button.
		mFragmentList.add(new CommonRegisterFragment());
		mFragmentList.add(new UserLoginFragment());
		mFragmentList.add(new MerchantRegisterFragment());

		viewPager.setScanScroll(false);
		viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), mFragmentList));
		// The listener is attached before the pager moves to LOGIN, so that first selection change
		// reaches onPageSelected and highlights the login button.
		addListener();

		viewPager.setCurrentItem(LOGIN);
	}

	private void addListener() {
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

			// Resets all three buttons, then marks the selected page's button with white text on
			// the red background. Positions outside 0–2 leave every button in the reset style.
			@Override
			public void onPageSelected(int position) {
				setButtonBg();
				switch (position) {
				case CUSTOMER_REGISTER:
					common_register_button.setTextColor(Color.WHITE);
					common_register_button.setBackgroundColor(getResources().getColor(R.color.red_textcolor));
					break;
				case LOGIN:
					user_login_button.setTextColor(Color.WHITE);
					user_login_button.setBackgroundColor(getResources().getColor(R.color.red_textcolor));
					break;
				case STORE_REGISTER:
					merchant_register_button.setTextColor(Color.WHITE);
					merchant_register_button.setBackgroundColor(getResources().getColor(R.color.red_textcolor));
					break;

				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		};
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Gives every tab button the unselected style: red text on a transparent background.
	 * onPageSelected then restyles only the active one.
	 */
	private void setButtonBg() {
		user_login_button.setTextColor(getResources().getColor(R.color.red_textcolor));
		common_register_button.setTextColor(getResources().getColor(R.color.red_textcolor));
		merchant_register_button.setTextColor(getResources().getColor(R.color.red_textcolor));

		user_login_button.setBackgroundColor(Color.TRANSPARENT);
		common_register_button.setBackgroundColor(Color.TRANSPARENT);
		merchant_register_button.setBackgroundColor(Color.TRANSPARENT);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			LoginActivity.this.finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.common_register_button:
			viewPager.setCurrentItem(CUSTOMER_REGISTER);
			break;
		case R.id.user_login_button:
			viewPager.setCurrentItem(LOGIN);
			break;
		case R.id.merchant_register_button:
			viewPager.setCurrentItem(STORE_REGISTER);
			break;
		}
	}

	/**
	 * Serves the shared fragment list by position. With a null list, getCount returns 0, so the
	 * pager never asks for an item.
	 */
	class myPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList;

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			// An empty list yields null. Any other position is passed straight to List.get, so it
			// must lie within the list's size.
			return (fragmentList == null || fragmentList.size() == 0) ? null : fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

	/**
	 * Back is handled on key-down and consumed by returning true, so it closes with the custom
	 * animation instead of the default one. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			LoginActivity.this.finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
