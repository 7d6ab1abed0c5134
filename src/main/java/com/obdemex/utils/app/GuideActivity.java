/*
 * Shows a first-run guide of three full-screen images in a ViewPager, with a row of indicator dots
 * built in code, one dot per image. onCreate builds both view arrays from imgIdArray. MyAdapter
 * serves the image views as pages, and onPageSelected repaints the dots. The guide ends through
 * goHome, either from the gohome_button or when onPageScrollStateChanged finds the user dragging
 * on the last page.
 */
package com.obdemex.utils.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.BaseActivity;
import com.obdemex.wine.controller.UiController;

/**
 * 新手引导界面
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Indicator dots, index-aligned with the pages; after each page change exactly one of them
	 * shows icon_dot.
	 */
	private ImageView[] tips; 
	
	/**
	 * Page views are created once in onCreate and reused by MyAdapter, which adds them to the
	 * pager and removes them again.
	 */
	private ImageView[] mImageViews; 
	
	private int[] imgIdArray;

	private ViewPager viewPager;
	private int lastIntoCount = 0;// 记录连续进入的次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_viewpager_layout);

		initViews();

		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup); 
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		imgIdArray = new int[] { R.drawable.logo1, R.drawable.logo2, R.drawable.logo3};

		tips = new ImageView[imgIdArray.length];
		for(int i = 0; i < tips.length; i++){   //循环加入点点图片组  
			ImageView imageView = new ImageView(this);  
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Sizes are raw pixels: each dot is 10 by 10 with 5 on each side, so three dots take
			// 60 pixels of width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);
			tips[i] = imageView;
			if(i == 0){  
				tips[i].setBackgroundResource(R.drawable.icon_dot);  //默认第一张选中样式
			}else{  
				tips[i].setBackgroundResource(R.drawable.icon_cirle);  //其他的未选中样式  
			}  

			group.addView(imageView);  

		} 

		mImageViews = new ImageView[imgIdArray.length];

		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			imageView.setBackgroundResource(imgIdArray[i]);
		}

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
		
		Button btn = (Button)findViewById(R.id.gohome_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initDatas() {
	}

	@SuppressLint("NewApi")
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;

		}

		/**
		 * Each view is reused, so it must be detached here, because adding a view that still has a
		 * parent throws. Positions run from 0 to length-1, so the modulo leaves them unchanged.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews[position]);

			return mImageViews[position];
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Counts idle states reached on the last page, and a settling state resets the count.
		// Trace: swiping onto page 3 goes settling (0) then idle (1), which does not leave. A
		// later idle there with no settling in between makes 2 and leaves.
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			if (viewPager.getCurrentItem() == mImageViews.length- 1) {
				lastIntoCount++;
			}
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			lastIntoCount = 0;
			break;
		default:
			break;
		}

		if (lastIntoCount > 1 && state == ViewPager.SCROLL_STATE_IDLE) {
			goHome();
		}
	}
	
	/**
	 * Opens the main screen through UiController and finishes this activity, so the guide is not
	 * left on the back stack.
	 */
	private void goHome(){
		UiController.toMainActivity(GuideActivity.this);
		finish();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageSelected(int position) { 
		position %= mImageViews.length; 
		setImageBackground(position);
	}

	/**
	 * Marks the dot at selectItems and clears the rest; e.g. selectItems 2 paints tips[2] with
	 * icon_dot and tips[0], tips[1] with icon_cirle.
	 */
	private void setImageBackground(int selectItems){  

		for(int i=0; i<tips.length; i++){  
			if(i == selectItems){  
				tips[i].setBackgroundResource(R.drawable.icon_dot);  

			}else{  
				tips[i].setBackgroundResource(R.drawable.icon_cirle);  

			}  
		}  
	}  
}
