/*
 * Shows one shake result, chosen by the int 'type' extra. initDatas picks a background drawable,
 * fills in the name, distance, price or points text, loads any remote image with Picasso, and
 * keeps the id that the action button needs. onClick then switches on the same type to open the
 * store, goods, points, engagement or shake screen through UiController. initViews must run before
 * initDatas, because initDatas writes into the views it looks up.
 */
package com.obdemex.wine.android.activity;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.EngagementBean;
import com.obdemex.wine.javabean.GoodsBean;
import com.obdemex.wine.javabean.StoreBean;
import com.squareup.picasso.Picasso;

public class ShakeResultActivity extends BaseActivity implements
		OnClickListener {
	private ImageView imageView;// 各tip背景相同部分
	private ImageView mProductImageView;
	private ImageView mStoreImageView;
	private ImageView mEngagementImageView;
	private TextView mTextViewName;
	private TextView mTextViewDescription;
	private TextView mTextViewScore;

	private Button button;
	/**
	 * Set in initDatas only for the matching type; onClick reads just the one that type needs.
	 */
	private String storeId;
	private String goodId;
	private int appointmentId;
	/**
	 * Shared by initDatas and onClick, which switch on the same values 0 to 5.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake_result_layout);

		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		imageView = (ImageView) findViewById(R.id.shake_result_bg_image);
		mProductImageView = (ImageView) findViewById(R.id.shake_result_product_image);
		mStoreImageView = (ImageView) findViewById(R.id.shake_result_store_image);
		mEngagementImageView = (ImageView) findViewById(R.id.shake_result_engagement_image);

		mTextViewName = (TextView) findViewById(R.id.shake_result_attr_name);
		mTextViewDescription = (TextView) findViewById(R.id.shake_result_attr_description);
		mTextViewScore = (TextView) findViewById(R.id.shake_result_attr_score);

		button = (Button) findViewById(R.id.go_seeing);
		Button centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setText(R.string.have_tea);

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ShakeResultActivity.this.overridePendingTransition(
						R.anim.left_to_right, R.anim.right_to_left);
			}
		});
		button.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initDatas() {
		StringBuilder url = new StringBuilder();
		// getExtras() is used without a null check, so the Intent must carry extras. The beans are
		// read back with the same simple-class-name keys that ShakeActivity writes.
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when 'type' is absent, which shows the empty result.
		type = bundle.getInt("type");

		switch (type) {
		case 0:
			imageView.setImageDrawable(this.getResources().getDrawable(
					R.drawable.shake_result_null));
			button.setText("回去再摇一下吧");
			break;
		case 1:
			StoreBean storeBean = (StoreBean) bundle
					.getSerializable(StoreBean.class.getSimpleName());
			imageView.setImageDrawable(this.getResources().getDrawable(
					R.drawable.shake_result_store));
			mTextViewName.setText(storeBean.getName());
			mTextViewDescription.setText("距我" + storeBean.getDistance() + "m");
			// The URL is the fixed image-host prefix followed by the bean's relative image path.
			// Only one case appends, so the builder holds a single URL.
			url.append("http://images.example:10000/");
			url.append(storeBean.getStoreImage());
			Picasso.with(this).load(url.toString()).into(mStoreImageView);
			storeId = storeBean.getId();
			button.setText("查看店铺");
			break;
		case 2:
			GoodsBean goodsBean = (GoodsBean) bundle.getSerializable(GoodsBean.class
					.getSimpleName());
			// The price views are looked up only for goods results.
			TextView priceTextView = (TextView) findViewById(R.id.shake_result_attr_price);
			TextView nowPriceTextView = (TextView) findViewById(R.id.shake_result_attr_now_price);
			imageView.setImageDrawable(this.getResources().getDrawable(
					R.drawable.shake_result_product));
			mTextViewName.setText(goodsBean.getName());
			nowPriceTextView.setText("￥" + goodsBean.getProducePrice());
			priceTextView.setText("￥" + goodsBean.getPrice());
			// setFlags replaces all paint flags, so anti-aliasing is set again alongside the
			// strike-through on the original price.
			priceTextView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			url.append("http://images.example:10000/");
			url.append(goodsBean.getProductImage());
			Picasso.with(this).load(url.toString()).into(mProductImageView);
			goodId = goodsBean.getId();
			button.setText("查看商品");
			break;
		case 3:
			int increaseIntegral = bundle.getInt("increaseIntegral");
			imageView.setImageDrawable(this.getResources().getDrawable(
					R.drawable.shake_result_score));
			mTextViewScore.setText("恭喜你获得" + String.valueOf(increaseIntegral)+
					"积分");
			button.setText("查看积分");
			break;
		case 4:
			EngagementBean engagementBean = (EngagementBean) bundle
					.getSerializable(EngagementBean.class.getSimpleName());
			appointmentId = engagementBean.getId();
			imageView.setImageDrawable(this.getResources().getDrawable(
					R.drawable.shake_result_engagement));
			url.append("http://images.example:10000/");
			url.append(engagementBean.getAppointmentImgUrl());
			// Resized to 150 by 150 pixels before being placed in the engagement view.
			Picasso.with(this).load(url.toString()).resize(150, 150)
					.into(mEngagementImageView);
			mTextViewName.setText(engagementBean.getTheme());
			mTextViewDescription.setText("距我" + engagementBean.getDistanceStr());
			button.setText("去约会吧");
			break;
		// Nothing won: only the background is set, so the button keeps its layout text; pressing it
		// goes back to the shake screen.
		case 5:
			imageView.setImageDrawable(this.getResources().getDrawable(
					R.drawable.shake_result_null));
			break;
		// Unknown types look the same as type 0.
		default:
			imageView.setImageDrawable(this.getResources().getDrawable(
					R.drawable.shake_result_null));
			button.setText("回去再摇一下吧");
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_seeing:
			// For type 0 or an unknown type, the button does nothing, although its text invites
			// another shake.
			switch (type) {
			case 0:
				break;
			case 1:
				UiController.toStoreDetailsActivity(this, storeId);
				break;
			case 2:
				UiController.toGoodsDetailsActivity(this, goodId);
				break;
			case 3:
				UiController.toMyScoreActivity(this);
				break;
			case 4:
				UiController.toEngagementDetailActivity(this, appointmentId);
				break;
			case 5:
				UiController.toShakeActivity(this);
				break;
			}
			break;
		}
	}

}
