/*
 * Robolectric job tests for the store search tab of the main screen, run against the stub server
 * state that HomeTestBase provides. Each test seeds stores into that state, starts MainActivity,
 * taps the search tab and lets the main looper run. It then polls until the list adapter holds the
 * expected rows, because stores arrive through asynchronous requests. The second test makes one
 * page request fail and checks that a later scroll still brings that page.
 */
package com.obdemex.wine.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.MainActivity;
import com.obdemex.wine.android.activity.SearchGoodsListActivity;
import com.obdemex.wine.android.activity.SettingActivity;
import com.obdemex.wine.javabean.StoreBean;

public class SearchTabJobTest extends HomeTestBase {

	@Test
	public void theSearchTabListsTheStoresAndOpensGoodsSearchAndSettings() {
		// The stores are added in the opposite order to the one asserted below, so the assertions
		// check the list's own ordering and not the order of insertion.
		state.addStore("城北茶行", "成都市金牛区", "02880000002", 30.70, 104.10, "images/store2.png", "30");
		state.addStore("春熙茶馆", "成都市锦江区", "02880000001", 30.6636, 104.0724, "images/store1.png", "20");
		MainActivity main = startMain().get();
		main.findViewById(R.id.search_layout).performClick();
		// Runs the work posted by the tab click, so the search list exists before it is looked up.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) main.findViewById(R.id.search_listview);
		waitUntil(() -> rows(list) == 2);
		assertEquals("春熙茶馆", ((StoreBean) row(list, 0)).getName());
		assertEquals("城北茶行", ((StoreBean) row(list, 1)).getName());

		// The goods-search button is found through the list view, so it is a descendant of the
		// list.
		list.findViewById(R.id.search_goods_imagebutton).performClick();
		assertEquals(SearchGoodsListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.set_button).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedStorePageLoadsOnTheNextScroll() {
		addEightStores();
		MainActivity main = startMain().get();
		main.findViewById(R.id.search_layout).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) main.findViewById(R.id.search_listview);
		// Eight stores, but the first page brings only six rows.
		waitUntil(() -> rows(list) == 6);

		// Requests matching store/list fail once during this scroll; the wait below needs the
		// remaining two stores to arrive anyway.
		scrollToEndFailingOnce(list, "store/list");
		waitUntil(() -> rows(list) == 8);
		assertEquals("茶馆7", ((StoreBean) row(list, 6)).getName());
		assertEquals("茶馆8", ((StoreBean) row(list, 7)).getName());
	}
}
