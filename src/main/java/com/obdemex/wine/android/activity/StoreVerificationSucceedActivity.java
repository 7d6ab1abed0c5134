/*
 * Shows the confirmation screen opened after a successful shop verification submit. The back
 * button and the experience button both just finish the screen with the same slide animation, and
 * initDatas does nothing.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.obdemex.tea.android.activity.R;

public class StoreVerificationSucceedActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.score_verification_succeed_layout);
		initViews();
	}

	@Override
	protected void initViews() {
		Button backButton = (Button) findViewById(R.id.back_button);
		Button centerButton = (Button) findViewById(R.id.center_button);
		Button experienceButton = (Button) findViewById(R.id.go_experience_button);
		experienceButton.setText("立即体验");
		experienceButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		centerButton.setText("店铺验证");
	}
	@Override
	protected void initDatas() {
		
	}
	/**
	 * Both buttons close the screen identically; any other view falls to default and nothing
	 * happens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.go_experience_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		default:
			break;
		}
	}

}
