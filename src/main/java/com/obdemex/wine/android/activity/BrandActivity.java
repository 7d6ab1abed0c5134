/*
 * Shows a title-less screen whose body is a WebView loading a fixed brand page from the app's
 * server, with a back button in the title bar. onCreate removes the window title, applies the
 * entry slide animation, inflates the layout and then runs initViews followed by initDatas.
 * Leaving uses the reverse slide animation.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.obdemex.tea.android.activity.R;

public class BrandActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.brand_layout);
		initViews();
		initDatas();
	}

	@Override
	protected void initViews() {
		Button backeButton = (Button) findViewById(R.id.back_button);
		backeButton.setOnClickListener(this);
		Button mButton = (Button) findViewById(R.id.center_button);
		mButton.setText("关于");
	}

	@Override
	protected void initDatas() {
		// The URL is assembled from a server base and a resource path, and the page is fetched as
		// soon as the screen is created.
		WebView webView = (WebView) this.findViewById(R.id.brand_webview);
		StringBuilder URL = new StringBuilder();
		URL.append("http://www.server.example:10000/Wine/");
		URL.append("resource/brand");
		webView.loadUrl(URL.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			// Called right after finish so that the exit uses this slide pair instead of the
			// default transition.
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		}
	}
}
