/*
 * Shows the merchant notice page in a WebView, loaded from a fixed server path when the activity
 * is created. The back button clears the WebView's session cookies, cache, history and form data
 * before closing, and the settings button opens the settings screen.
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
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.utils.MyWebChromeClient;

public class StoreNoticeActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_notice_activity_layout);
        // initViews also calls initDatas, so the page starts loading once the buttons are set up.
        initViews();


    }

    @Override
    protected void initViews() {
        Button setButton = (Button) findViewById(R.id.set_button);
        setButton.setOnClickListener(this);
        Button centerButton = (Button) findViewById(R.id.center_button);
        centerButton.setText("商户须知");
        Button backeButton = (Button) findViewById(R.id.back_button);
        backeButton.setOnClickListener(this);
        initDatas();

    }

    @Override
    protected void initDatas() {
        webView = (WebView) findViewById(R.id.store_notice_webview);
        StringBuilder URL = new StringBuilder();
        // The address is built from the server root plus the notice resource path.
        URL.append("http://www.store-server.example:10000/Wine/");
        URL.append("resource/merchants");
        // Page progress and title events go to MyWebChromeClient.
        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.loadUrl(URL.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // CookieSyncManager must be created before getInstance is called, and the session
                // cookies are then removed so nothing from this page outlives it.
                CookieSyncManager.createInstance(this);
                CookieSyncManager.getInstance().startSync();
                CookieManager.getInstance().removeSessionCookie();
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();
                // Cleared before finish; nothing else in this activity reads webView after this
                // point.
                webView = null;
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                break;
            case R.id.set_button:
                UiController.toSettingActivity(this);
                break;
            default:
                break;
        }

    }
}
