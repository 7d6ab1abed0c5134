/*
 * Checks the store list on MainActivity's buy-wine tab against stores seeded around the position
 * SingleBDLocation reports. Stores are placed at known distances north of that position, so the
 * expected nearest-first order is known, and seven stores are one more than the six rows of a
 * first page. The tests also cover the tab's buttons, a place changed in ChangeLocationActivity,
 * and a second page that fails once before it loads.
 */
package com.obdemex.wine.shop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.ChangeLocationActivity;
import com.obdemex.wine.android.activity.MainActivity;
import com.obdemex.wine.android.activity.MapViewActivity;
import com.obdemex.wine.android.activity.SearchGoodsListActivity;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.javabean.StoreBean;

/** The buy-wine tab: the stores near the current place, a page at a time, and its buttons. */
public class BuyWineJobTest extends ShopTestBase {

	@Test
	public void tabListsNearbyStoresPagedAndOpensItsScreens() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		double lat = SingleBDLocation.getLatitude();
		// Stores are added farthest first, from 7 down to 1, so that sorting by distance differs
		// from insertion order: store 1, 0.001 degrees north, must lead the list.
		for (int i = 7; i >= 1; i--) {
			state.addStore("酒行" + i, "成都市", "02880000001", lat + i * 0.001, SingleBDLocation.getLongitude(),
					"images/store1.png", "20");
		}
		main.findViewById(R.id.buy_wine_layout).performClick();
		// The list view exists only once the tab is opened, so it is waited for before it is read.
		waitUntil(() -> main.findViewById(R.id.shop_listview) != null);
		ListView list = (ListView) main.findViewById(R.id.shop_listview);
		waitUntil(() -> rows(list) == 6);
		assertEquals("酒行1", ((StoreBean) own(list).getItem(0)).getName());
		assertEquals(SingleBDLocation.getStreet(), text(main, R.id.place_button));

		main.findViewById(R.id.search_goods_imagebutton).performClick();
		started(main, SearchGoodsListActivity.class);
		((Button) main.findViewById(R.id.map_button)).performClick();
		started(main, MapViewActivity.class);
		main.findViewById(R.id.place_button).performClick();
		started(main, ChangeLocationActivity.class);

		// The button taps above only start activities, so the list is still on its first page.
		// Scrolling to the end loads the seventh and farthest store.
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 7);
		assertEquals("酒行7", ((StoreBean) own(list).getItem(6)).getName());
	}

	@Test
	public void comingBackWithAnotherPlaceListsTheStoresAroundIt() {
		store("春熙酒行", "02880000001");
		// The second store lies at the coordinates the changed place will carry. Both stores are
		// listed either way, so only the order shows which place the list used.
		state.addStore("三里屯酒行", "北京市朝阳区", "01080000001", 39.92, 116.44, "images/store1.png", "20");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = controller.get();
		main.findViewById(R.id.buy_wine_layout).performClick();
		waitUntil(() -> main.findViewById(R.id.shop_listview) != null);
		ListView list = (ListView) main.findViewById(R.id.shop_listview);
		waitUntil(() -> rows(list) == 2 && "春熙酒行".equals(((StoreBean) own(list).getItem(0)).getName()));

		main.findViewById(R.id.place_button).performClick();
		Intent change = started(main, ChangeLocationActivity.class);
		// The tab is paused and stopped while ChangeLocationActivity is in front, changePlace
		// hands back the chosen place, and the restart makes the tab list the stores around that
		// place.
		controller.pause().stop();
		changePlace(change, "三里屯", "39.92", "116.44");
		controller.restart().start().resume();

		assertEquals("三里屯", text(main, R.id.place_button));
		waitUntil(() -> rows(list) == 2 && "三里屯酒行".equals(((StoreBean) own(list).getItem(0)).getName()));
	}

	@Test
	public void aPageThatFailedLoadsAgain() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 1; i <= 7; i++) {
			state.addStore("酒行" + i, "成都市", "02880000001", SingleBDLocation.getLatitude() + i * 0.001,
					SingleBDLocation.getLongitude(), "images/store1.png", "20");
		}
		main.findViewById(R.id.buy_wine_layout).performClick();
		waitUntil(() -> main.findViewById(R.id.shop_listview) != null);
		ListView list = (ListView) main.findViewById(R.id.shop_listview);
		waitUntil(() -> rows(list) == 6);
		// The store/list path fails for one request, and the seventh row must still arrive
		// afterwards.
		scrollToEndFailingOnce(list, "store/list");
		waitUntil(() -> rows(list) == 7);
		assertEquals("酒行7", ((StoreBean) own(list).getItem(6)).getName());
	}
}
