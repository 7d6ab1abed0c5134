/*
 * Checks NearbyActivity's list of businesses around the position SingleBDLocation reports, and the
 * web page a row opens. The seeded offsets fix both the range and the order: a business a degree
 * away in each direction is left out, and the nearer of two close ones comes first. The second
 * test seeds seven businesses, one more than a page of six, and fails the first request for the
 * next page once.
 */
package com.obdemex.wine.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.NearbyActivity;
import com.obdemex.wine.android.activity.NearbyDetailsActivity;
import com.obdemex.wine.android.service.SingleBDLocation;

/** Nearby: the businesses around the current position, nearest first, and a business's page. */
public class NearbyJobTest extends ShopTestBase {

	@Test
	public void nearbyListsBusinessesAroundAndOpensOnesPage() {
		double lat = SingleBDLocation.getLatitude();
		double lng = SingleBDLocation.getLongitude();
		state.shop.addBusiness("老码头火锅", "85", "images/business1.png", lat + 0.005, lng, "成都市锦江区", "02880000003");
		state.shop.addBusiness("宽窄茶馆", "40", "images/business1.png", lat + 0.001, lng, "成都市青羊区", "02880000004");
		// This business is one degree off in both latitude and longitude and falls outside the
		// list, so two rows are expected.
		state.shop.addBusiness("山城火锅", "90", "images/business1.png", lat - 1, lng + 1, "重庆市渝中区", "02380000005");

		Activity act = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.nearby_list);
		waitUntil(() -> rows(list) == 2);
		// Row 0 is the business 0.001 degrees away, even though it was added second. Its price is
		// shown behind a label.
		View row = row(list, 0);
		assertEquals("宽窄茶馆", text(row, R.id.shop_name_textview));
		assertEquals("均价:40", text(row, R.id.average_price_textview));
		assertEquals("老码头火锅", text(row(list, 1), R.id.shop_name_textview));

		row.performClick();
		// The row passes its page's URL as an extra, and the details activity built from that
		// intent must load exactly that URL into its WebView.
		Intent details = started(act, NearbyDetailsActivity.class);
		String url = details.getStringExtra("details_url");
		Activity page = Robolectric.buildActivity(NearbyDetailsActivity.class, details).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.nearby_webview)).getLastLoadedUrl());
	}

	@Test
	public void aFailedPageOfBusinessesLoadsAgain() {
		for (int i = 1; i <= 7; i++) {
			state.shop.addBusiness("茶馆" + i, "40", "images/business1.png", SingleBDLocation.getLatitude() + i * 0.001,
					SingleBDLocation.getLongitude(), "成都市青羊区", "0288000000" + i);
		}
		Activity act = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.nearby_list);
		waitUntil(() -> rows(list) == 6);
		// The first request for the next page fails, and scrolling must still bring in the seventh
		// business.
		scrollToEndFailingOnce(list, "nearby/list");
		waitUntil(() -> rows(list) == 7);
		assertEquals("茶馆7", text(row(list, 6), R.id.shop_name_textview));
	}
}
