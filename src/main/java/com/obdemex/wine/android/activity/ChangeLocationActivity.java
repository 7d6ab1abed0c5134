/*
 * Switches between two pages in a pager: a location page and a page showing a geocoded address.
 * The first fragment reports a geocode result through ChangeLocationCallback, and
 * showGeoCoderFragment moves to page 1 and passes the address to the second fragment. The
 * currentItem field records which page this class last selected. Both the title-bar back button
 * and the hardware back key read it: page 1 steps back to page 0 and restores the title, while
 * page 0 closes the activity.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.fragment.ChangeLocationFragment;
import com.obdemex.wine.android.fragment.ChangeLocationGeoCoderFragment;
import com.obdemex.wine.weight.BanSlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class ChangeLocationActivity extends FragmentActivity implements
		View.OnClickListener, ChangeLocationFragment.ChangeLocationCallback {
	List<Fragment> mFragmentList = new ArrayList<Fragment>();
	
	private Button centerButton;
	private BanSlideViewPager viewPager;

	/**
	 * Holds only the index this class passes to setCurrentItem, with 0 for the location fragment
	 * and 1 for the geocoder fragment, so it is not updated by any other page change.
	 */
	private int currentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.change_location_layout);
		initViews();
	}

	private void initViews() {
		centerButton = (Button) this.findViewById(R.id.center_button);
		centerButtonText("切换位置");
		
		Button backButton = (Button) this.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		viewPager = (BanSlideViewPager) this
				.findViewById(R.id.change_location_viewpager);
		// Insertion order fixes the page indices, and showGeoCoderFragment relies on index 1 being
		// the ChangeLocationGeoCoderFragment when it casts the list element.
		mFragmentList.add(new ChangeLocationFragment());
		mFragmentList.add(new ChangeLocationGeoCoderFragment());
		viewPager.setScanScroll(false);
		viewPager.setAdapter(new ChangePagerAdapter(
				getSupportFragmentManager(), mFragmentList));
	}

	private void centerButtonText(String text) {
		centerButton.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Any value other than 0 or 1 falls through to the final break and does nothing.
			if (currentItem == 0) {
				finish();
				overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
				break;
			} else if (currentItem == 1) {
				currentItem = 0;
				viewPager.setCurrentItem(currentItem);
				centerButtonText("切换位置");
				break;
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so on page 1 the default handling does not also
		// finish the activity. Other keys and actions go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (currentItem == 0) {
				finish();
				overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
				return true;
			} else if (currentItem == 1) {
				currentItem = 0;
				viewPager.setCurrentItem(currentItem);
				centerButtonText("切换位置");
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shares the activity's fragment list by reference, so the pages are exactly the list entries.
	 * A null or empty list gives a count of 0.
	 */
	class ChangePagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;
		public ChangePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList == null
					|| fragmentList.size() == 0 ? null : fragmentList
					.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

	@Override
	public void showGeoCoderFragment(GeoCodeResult result) {
		// The page is switched before the cast, so element 1 must exist. The title text is left
		// unchanged here.
		currentItem = 1;
		viewPager.setCurrentItem(currentItem);
		((ChangeLocationGeoCoderFragment) mFragmentList.get(currentItem))
				.setShowTextViewText(result.getAddress());
	}
}
