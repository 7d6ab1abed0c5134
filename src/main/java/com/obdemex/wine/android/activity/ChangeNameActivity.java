/*
 * Edits the user's nickname. The launcher passes the current name under "user_name", and the field
 * is pre-filled with it. Saving returns the edited text under "name", while the back button and
 * the back key return an empty string instead. Every exit path calls resultActivity before finish,
 * so that the result is set before the activity closes.
 */
package com.obdemex.wine.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.obdemex.tea.android.activity.R;

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
	private EditText editText;
	private Bundle mBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_name_activity_layout);
		initViews();
	}

	@Override
	protected void initViews() {
		// getExtras returns null when the starting intent has no extras, so callers must supply a
		// bundle containing "user_name".
		mBundle = getIntent().getExtras();
		editText = (EditText) this.findViewById(R.id.change_name_editview);
		editText.setText(mBundle.getString("user_name"));
		Button backButton = (Button) this.findViewById(R.id.back_button);
		Button centerButton = (Button) this.findViewById(R.id.center_button);
		centerButton.setText("修改昵称");
		Button rightButton = (Button) this.findViewById(R.id.right_button);
		rightButton.setText("保存");
		rightButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
	}
	
	/**
	 * Reuses the launching intent as the result carrier and adds the name to it. Result code 1 is
	 * used for both save and cancel, so the caller tells them apart by the value of "name".
	 */
	private void resultActivity(String resultData) {
		Intent intent = getIntent();
		Bundle data = new Bundle();
		data.putString("name", resultData);
		intent.putExtras(data);
		setResult(1, intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			resultActivity("");
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.right_button:
			resultActivity(editText.getText().toString());
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button: returning an empty name and consuming the key stops the default
		// back handling from finishing the activity without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			resultActivity("");
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
