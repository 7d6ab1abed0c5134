/*
 * Shows one merchant page in a WebView. Links open inside the same WebView. The hardware back key
 * walks back through the WebView history before leaving, while the title bar's back button leaves
 * at once.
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

/**
 * 附近详情：在 WebView 中打开商户页面（extra "details_url"）
 */
public class NearbyDetailsActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby_details_activity_layout);
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		Button centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setText("商户详情");
		webView = (WebView) findViewById(R.id.nearby_webview);
	}

	@Override
	protected void initDatas() {
		webView.setWebChromeClient(new MyWebChromeClient(this));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this view and returning true keeps navigation inside the app
				// instead of handing links to a browser.
				view.loadUrl(url);
				return true;
			}
		});
		// getExtras() must not be null, so this screen has to be started with the details_url
		// extra.
		webView.loadUrl(getIntent().getExtras().getString("details_url"));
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
		// Back pops one page of WebView history while any remains; only on the first page does it
		// fall through and close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
