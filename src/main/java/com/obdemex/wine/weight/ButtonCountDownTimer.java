/*
 * Counts down on a button once the caller calls start(). Each tick makes the button unclickable,
 * turns it grey and shows the whole seconds left followed by mAfterClik. When the count finishes,
 * the button becomes clickable again with the red background and mTimeOver text.
 */
package com.obdemex.wine.weight;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.obdemex.tea.android.activity.R;

public class ButtonCountDownTimer extends CountDownTimer {
	
	private Button mButton;
	private String mAfterClik;
	private String mTimeOver;
	private Context mContext;
	private ButtonCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	
	public ButtonCountDownTimer(
			Context context,
			Button button
			,String afterClik,
			String timeOver,
			long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		mButton = button;
		mAfterClik = afterClik;
		mTimeOver = timeOver;
		mContext = context;
	}


	@Override
	public void onFinish() {
		mButton.setText(mTimeOver);
		mButton.setClickable(true);
		mButton.setBackgroundResource(R.drawable.red_button_bg);
	}
	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setClickable(false);
		mButton.setBackgroundColor(Color.parseColor("#B6B6D8"));
		// Integer division truncates, so 59500 ms remaining shows "59" followed by the suffix.
		mButton.setText(millisUntilFinished/1000 + mAfterClik);
	}
	

}
