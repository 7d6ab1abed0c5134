/*
 * Shows the shopping-points screen. initViews sets the title and info texts, attaches a
 * ShoppingScoreAdapter to the list, and gives the back button its own listener that finishes with
 * a slide transition. initDatas and onClick are empty, so no data is loaded here beyond what the
 * adapter supplies.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.adapter.ShoppingScoreAdapter;

public class ShoppingScoreActivity extends BaseActivity implements
	OnClickListener{
	
	private TextView totalTv;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_score_detail_layout);
		
		initViews();
		
	}

	@Override
	protected void initViews() {
		totalTv = (TextView) findViewById(R.id.shopping_total_score_textview);//积分总数
		listView = (ListView) findViewById(R.id.shopping_score_detail_listview);
		Button centerButton = (Button) findViewById(R.id.center_button);
		Button backButton = (Button) findViewById(R.id.back_button);
		TextView shoppingTv = (TextView) findViewById(R.id.shopping_score_info_textview);
		shoppingTv.setText("购物消耗总积分");
		centerButton.setText("购物消耗积分");
		// Built with no arguments, so the rows come entirely from ShoppingScoreAdapter.
		ShoppingScoreAdapter adapter=new ShoppingScoreAdapter();
		listView.setAdapter(adapter);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishes first, so the slide animation applies to the closing transition.
				ShoppingScoreActivity.this.finish();
				ShoppingScoreActivity.this.overridePendingTransition(
						R.anim.left_to_right, R.anim.right_to_left);
				
			}
		});
		
	}

	@Override
	protected void initDatas() {
		
		
	}

	@Override
	public void onClick(View arg0) {
		
		
	}

}
