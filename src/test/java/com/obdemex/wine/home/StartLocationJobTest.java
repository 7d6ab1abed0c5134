/*
 * Robolectric job test showing that the location service started with the app feeds the device's
 * position to the search list and the buy tab. The stub position comes from system properties. The
 * service is run by hand, and the test waits until the shared SingleBDLocation holds the stub
 * street. The After method resets that shared static and the properties, so later tests start with
 * no position.
 */
package com.obdemex.wine.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.MainActivity;
import com.obdemex.wine.android.service.LocationService;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.javabean.StoreBean;

public class StartLocationJobTest extends HomeTestBase {

	@After
	public void resetLocation() {
		// SingleBDLocation.location is static, so it is replaced with an empty location to keep
		// this position from leaking into other tests.
		SingleBDLocation.location = new BDLocation();
		System.clearProperty("stub.location.lat");
		System.clearProperty("stub.location.lng");
		System.clearProperty("stub.location.street");
	}

	@Test
	public void theLocationServiceStartedWithTheAppGivesTheListsTheDevicesPosition() {
		// These properties set the position that the stubbed location source reports, which is the
		// coordinates of the second store.
		System.setProperty("stub.location.lat", "30.70");
		System.setProperty("stub.location.lng", "104.10");
		System.setProperty("stub.location.street", "北站西路");
		state.addStore("春熙茶馆", "成都市锦江区", "02880000001", 30.6636, 104.0724, "images/store1.png", "20");
		state.addStore("城北茶行", "成都市金牛区", "02880000002", 30.70, 104.10, "images/store2.png", "30");
		MainActivity main = startMain().get();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so LocationService is built and started from
		// the recorded intent.
		Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
		waitUntil(() -> "北站西路".equals(SingleBDLocation.location.getStreet()));
		assertEquals(30.70, SingleBDLocation.getLatitude(), 1e-9);

		main.findViewById(R.id.search_layout).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) main.findViewById(R.id.search_listview);
		waitUntil(() -> rows(list) == 2);
		// 城北茶行 is added second but listed first with a distance of "0m", because its coordinates
		// equal the device's: the list is ordered by distance from the device.
		assertEquals("城北茶行", ((StoreBean) row(list, 0)).getName());
		assertEquals("0m", ((StoreBean) row(list, 0)).getDistanceText());

		main.findViewById(R.id.buy_wine_layout).performClick();
		ShadowLooper.idleMainLooper();
		// The buy tab's place button shows the street of the located position.
		assertEquals("北站西路", ((Button) main.findViewById(R.id.place_button)).getText().toString());
	}
}
