/*
 * Exercises three position screens against the map and geocoder stubs: the engagement address
 * picker, the change-location screen with its search and history, and the map viewer. The tests
 * call locate() so that SingleBDLocation holds the device fix before a screen that needs it opens.
 * map(a) reaches the BaiduMap behind bmapView to read its centre, info window and location
 * settings. SingleBDLocation's fields are static and shared across screens, so the second test
 * resets LOCATION_FLAG itself before it reuses the screen.
 */
package com.obdemex.wine.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.ChangeLocationActivity;
import com.obdemex.wine.android.activity.MapViewActivity;
import com.obdemex.wine.android.activity.SelectEngagementAddressActivity;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.controller.UiController;

public class LocationJobTest extends EngagementTestBase {

	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void aTappedPointsAddressFillsThePickerAndIsReturned() {
		locate();
		Activity a = Robolectric.buildActivity(SelectEngagementAddressActivity.class).setup().get();
		// The picker centres on the fix and fills an area line and a street line from it.
		waitUntil(() -> text(a, R.id.address_details_value_textview).equals("人民南路一段"));
		assertEquals(30.663456, map(a).getCenter().latitude, 1e-9);
		assertEquals("四川省成都市青羊区", text(a, R.id.address_value_textview));

		// Calls the map's click listener directly, as a tap would, at a point away from the fix.
		map(a).getOnMapClickListener().onMapClick(new LatLng(30.65, 104.08));
		// For a tapped point, the details text starts with its latitude to six places, so 30.65
		// reads 纬度30.650000.
		waitUntil(() -> text(a, R.id.address_details_value_textview).startsWith("纬度30.650000"));
		assertEquals(30.65, map(a).getInfoWindow().getPosition().latitude, 1e-9);
		((EditText) a.findViewById(R.id.address_details_value_textview)).setText("春熙路8号");
		a.findViewById(R.id.right_button).performClick();
		// On confirm the picker sets result code 2, with the area in the address extra and the
		// typed street in details_address.
		assertEquals(2, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("四川省成都市青羊区", result.getStringExtra("address"));
		assertEquals("春熙路8号", result.getStringExtra("details_address"));
	}

	@Test
	public void theCurrentPositionOrAConfirmedSearchBecomesTheLocationAndHistoryIsPickedAndCleared() {
		locate();
		Activity a = Robolectric.buildActivity(ChangeLocationActivity.class).setup().get();
		// The first click fills the current-location text from the fix. A second click on the
		// filled text picks that location and finishes the screen.
		a.findViewById(R.id.current_location_textview).performClick();
		assertEquals("四川省成都市青羊区人民南路一段", text(a, R.id.current_location_textview));
		a.findViewById(R.id.current_location_textview).performClick();
		assertTrue(a.isFinishing());
		// Picking the current position leaves LOCATION_FLAG at 0. A pick from history, below, sets
		// it to 1.
		assertEquals(0, SingleBDLocation.LOCATION_FLAG);

		// the geocoder stand-in finds a typed place at the device position: move it first
		System.setProperty("stub.location.lat", "30.657");
		System.setProperty("stub.location.lng", "104.081");
		// The search screen is built only after the stub position has moved.
		Activity search = Robolectric.buildActivity(ChangeLocationActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_location_input_textview)).setText("春熙路");
		search.findViewById(R.id.sure_search_button).performClick();
		// The result line appears once the geocoder answers. Clicking it picks that place, with
		// the latitude 30.657 set through the property above.
		waitUntil(() -> text(search, R.id.show_search_location_textview).equals("春熙路"));
		search.findViewById(R.id.show_search_location_textview).performClick();
		assertTrue(search.isFinishing());
		assertEquals("春熙路", SingleBDLocation.getStreet());
		assertEquals(30.657, SingleBDLocation.getLatitude(), 1e-9);

		// Cleared here so that the later check can see the history pick set the flag to 1.
		SingleBDLocation.LOCATION_FLAG = 0;
		Activity history = Robolectric.buildActivity(ChangeLocationActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.history_location_listview);
		// The confirmed search was saved to history, so it is the first row on a new screen.
		assertEquals("春熙路", ((TextView) row(list, 0).findViewById(R.id.city_name_textview)).getText());
		list.performItemClick(row(list, 0), 0, 0);
		waitUntil(() -> history.isFinishing());
		assertEquals(1, SingleBDLocation.LOCATION_FLAG);
		assertEquals("春熙路", SingleBDLocation.getStreet());

		Activity clear = Robolectric.buildActivity(ChangeLocationActivity.class).setup().get();
		// After clearing, a new screen sets no adapter at all rather than an empty one, so the
		// check expects null.
		clear.findViewById(R.id.delete_history_location_button).performClick();
		Activity again = Robolectric.buildActivity(ChangeLocationActivity.class).setup().get();
		assertEquals(null, ((ListView) again.findViewById(R.id.history_location_listview)).getAdapter());
	}

	@Test
	public void theMapShowsAGivenPlaceOrMyPositionAndTheModeButtonCycles() {
		Activity from = from();
		// Starts the viewer for a given place. next() builds the started activity, which centres
		// on that point and labels its info window with the title.
		UiController.toMapViewActivity(from, "约茶地址", "四川省成都市青羊区人民南路一段", 30.65, 104.08);
		Activity place = next(from, MapViewActivity.class);
		assertEquals(30.65, map(place).getCenter().latitude, 1e-9);
		TextView title = (TextView) map(place).getInfoWindow().getView().findViewById(R.id.location_textview);
		assertEquals("约茶地址", title.getText().toString());

		// Opened without a place, the viewer shows the device position, so the fix must be ready
		// first.
		locate();
		Activity mine = Robolectric.buildActivity(MapViewActivity.class).setup().get();
		// The location overlay takes the fix's longitude 104.072227, and the map centres on the
		// fix's latitude.
		assertEquals(104.072227, map(mine).getLocationData().longitude, 1e-9);
		assertEquals(30.663456, map(mine).getCenter().latitude, 1e-9);
		assertEquals("普通", text(mine, R.id.button1));
		// The mode button cycles through three modes. One press moves from normal (普通) to
		// following (跟随), and two more presses bring it back to normal.
		mine.findViewById(R.id.button1).performClick();
		assertEquals("跟随", text(mine, R.id.button1));
		assertEquals(LocationMode.FOLLOWING, map(mine).getLocationConfigeration().locationMode);
		mine.findViewById(R.id.button1).performClick();
		mine.findViewById(R.id.button1).performClick();
		assertEquals("普通", text(mine, R.id.button1));
		assertEquals(LocationMode.NORMAL, map(mine).getLocationConfigeration().locationMode);
	}
}
