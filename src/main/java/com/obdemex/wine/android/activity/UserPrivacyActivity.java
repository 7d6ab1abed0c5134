/*
 * Shows the user privacy page in a WebView loaded from a fixed server path, using the same layout
 * as the agreement screen. The title button closes the screen with a slide animation, while the
 * hardware back key first steps back through the WebView's page history.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.utils.MyWebChromeClient;

public class UserPrivacyActivity extends BaseActivity implements View.OnClickListener{

	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_privacy_layout);
		
		initViews();
		initDatas();
	}
	
	@Override
	protected void initViews() {
		Button backButton = (Button)findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		Button centerButton = (Button)findViewById(R.id.center_button);
		centerButton.setText("用户隐私");
		
		webView = (WebView) findViewById(R.id.user_privacy_webview);
	}

	@Override
	protected void initDatas() {
		webView.setWebChromeClient(new MyWebChromeClient(this)) ;
		webView.loadUrl("http://www.app-server.example:10000/Wine/resource/secret");// 跳转隐私url地址
		
		// Handling each link by loading it here and returning true keeps navigation inside this
		// WebView rather than another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops WebView history while there is any. On the first page it falls through to the
		// default key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

}
