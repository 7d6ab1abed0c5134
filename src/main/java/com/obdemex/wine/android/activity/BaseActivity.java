package com.obdemex.wine.android.activity;

import android.app.Activity;

/**
 * Base of the app's screens. It sets no content view: subclasses call requestWindowFeature after
 * super.onCreate, then set their own layout and call initViews() and initDatas().
 */
public abstract class BaseActivity extends Activity {

	/**
	 * 初始化控件
	 */
	protected abstract void initViews();

	/**
	 * 初始化数据
	 */
	protected abstract void initDatas();
}
