/*
 * Shows one push message's detail page in a WebView, built from HttpCode.URL, push/detail and the
 * id in the "notification_id" extra. Only the title-bar back button clears state before leaving:
 * it drops session cookies and clears the WebView's cache, history and form data.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.internet.HttpCode;
import com.obdemex.wine.utils.MyWebChromeClient;

/**
 * 一条推送消息的详情页
 * 
 */
public class NotificationWebView extends BaseActivity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_webview_layout);
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		Button centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setText("消息详情");
		Button backeButton = (Button) findViewById(R.id.back_button);
		backeButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.notification_webview);
	}

	@Override
	protected void initDatas() {
		String id = getIntent().getStringExtra("notification_id");
		webView.setWebChromeClient(new MyWebChromeClient(this));
		// A missing extra makes id null, and string concatenation then puts the text "null" into
		// the query.
		webView.loadUrl(HttpCode.URL + "push/detail?id=" + id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// CookieSyncManager must be created before getInstance, which throws otherwise.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
			webView = null;
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		default:
			break;
		}
	}
}
