/*
 * Screen shown after merchant registration that carries the phone number from the "score_phone"
 * extra on to verification. Back just finishes. The verification button opens the
 * score-verification screen through UiController and then finishes.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.controller.UiController;

/**
 * 商家注册成功Activity
 * 
 */
public class RegisterSucceedActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 注册时填写的手机号，带到店铺认证页面
	 */
	private String score_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_succeed_layout);
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		Button centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setText("商家注册成功");
		Button backeButton = (Button) findViewById(R.id.back_button);
		backeButton.setOnClickListener(this);
		Button verificationButton = (Button) findViewById(R.id.go_verification_button);
		verificationButton.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// Null when the extra is absent, and passed on unchanged.
		score_phone = getIntent().getStringExtra("score_phone");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.go_verification_button:
			UiController.toScoreVerificationActivity(this, score_phone);
			// Finishing after starting the next screen removes this one from the back stack, so
			// pressing back from verification skips it.
			finish();
			break;
		default:
			break;
		}
	}
}
