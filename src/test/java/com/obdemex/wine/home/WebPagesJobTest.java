/*
 * Robolectric job test for the four screens that show a server page in a WebView. For each screen
 * it checks the title button, then fetches the WebView's last loaded URL over real HTTP from the
 * stub server and checks that the page's title matches. For all screens but the first, it feeds
 * progress to the WebChromeClient by hand and checks the shared progress bar with id pb.
 */
package com.obdemex.wine.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.BrandActivity;
import com.obdemex.wine.android.activity.StoreNoticeActivity;
import com.obdemex.wine.android.activity.UserAgreementActivity;
import com.obdemex.wine.android.activity.UserPrivacyActivity;

public class WebPagesJobTest extends HomeTestBase {

	@Test
	public void eachPageLoadsTheServersPageWithItsProgressBar() throws Exception {
		Class<?>[] screens = { BrandActivity.class, UserAgreementActivity.class, UserPrivacyActivity.class,
				StoreNoticeActivity.class };
		String[] titles = { "关于", "用户服务协议", "用户隐私", "商户须知" };
		// The three arrays are parallel: index i gives the screen, its expected title and the id
		// of its WebView.
		int[] webViews = { R.id.brand_webview, R.id.user_privacy_webview, R.id.user_privacy_webview,
				R.id.store_notice_webview };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			Activity page = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
			assertEquals(titles[i], ((Button) page.findViewById(R.id.center_button)).getText().toString());
			WebView web = (WebView) page.findViewById(webViews[i]);
			// Robolectric's WebView loads nothing, so the URL it was given is fetched directly to
			// prove that the server serves the page.
			String body = get(shadowOf(web).getLastLoadedUrl());
			// The body is passed as the failure message, so a mismatch shows what the server
			// returned.
			assertTrue(body, body.contains("<title>" + titles[i] + "</title>"));

			WebChromeClient chrome = shadowOf(web).getWebChromeClient();
			ProgressBar pb = (ProgressBar) page.findViewById(R.id.pb);
			// BrandActivity, at index 0, is left out of the progress checks.
			if (i == 0) {
				continue;
			}
			// Progress is driven by calling the chrome client directly: 40 must show the bar at
			// 40, and 100 must hide it with GONE.
			chrome.onProgressChanged(web, 40);
			assertTrue(shown(pb));
			assertEquals(40, pb.getProgress());
			chrome.onProgressChanged(web, 100);
			assertEquals(ProgressBar.GONE, pb.getVisibility());
		}
	}

	/** What the WebView would get: a GET of the page over the network. */
	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Anything other than 200 fails the test before the body is read.
		assertEquals(200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		// Reads the whole response and decodes it as UTF-8, so the Chinese titles compare
		// correctly.
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return body;
	}
}
