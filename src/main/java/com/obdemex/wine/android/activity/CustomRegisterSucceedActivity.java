/*
 * Shows a fixed registration-success screen whose only actions close it: the back button and the
 * try-now button both finish with the same slide animation.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obdemex.tea.android.activity.R;

/**
 * 会员注册成功Activity
 * 
 */
public class CustomRegisterSucceedActivity extends BaseActivity implements
        View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title bar is removed before setContentView, as Android requires.
        setContentView(R.layout.register_succeed_layout);
        initViews();
    }

    @Override
    protected void initViews() {
        Button centerButton = (Button) findViewById(R.id.center_button);
        centerButton.setText("会员注册成功");
        Button backeButton = (Button) findViewById(R.id.back_button);
        backeButton.setOnClickListener(this);
        Button experienceButton = (Button) findViewById(R.id.go_verification_button);
        experienceButton.setText("立即体验");
        experienceButton.setOnClickListener(this);
    }

    /**
     * The screen loads nothing, so this stays empty.
     */
    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            break;
        // Finishing just returns to the previous screen; nothing else is opened from here.
        case R.id.go_verification_button:
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            break;
        default:
            break;
        }
    }
}
