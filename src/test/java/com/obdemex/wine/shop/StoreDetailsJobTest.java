/*
 * Opens StoreDetailsActivity through UiController.toStoreDetailsActivity from another activity
 * (from, then next), after putting a store and its goods into the stub server state. The store
 * name in center_button, the goods rows and the cart line "购物车共N件" fill in from replies, so each
 * test waits for them before acting or reading. The cart line counts the number of items across
 * the logged-in customer's cart lines. A visitor who is not logged in sees 0 and no error.
 */
package com.obdemex.wine.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.MapViewActivity;
import com.obdemex.wine.android.activity.ShoppingCartActivity;
import com.obdemex.wine.android.activity.StoreDetailsActivity;
import com.obdemex.wine.controller.UiController;

import stub.server.State;

/**
 * Store details: the store, its goods, the phone popup, the map of its address, adding a chosen number of a goods to
 * the cart (the cart line shows the count) and the cart line opening the cart; a page of goods that fails and loads
 * again.
 */
public class StoreDetailsJobTest extends ShopTestBase {

	@Test
	public void storeShowsItsGoodsAddsToTheCartAndOpensTheCart() {
		State.Account user = login("13800001111", "abc123", State.CUSTOMER);
		// The phone field holds two numbers, separated by a comma. The order line shows the first,
		// and the popup lists one row per number, so 2 rows.
		State.Store s = store("春熙酒行", "13800000001,028-80000001");
		// The cart starts with 五粮液 ×1, so the cart line first reads 购物车共1件.
		state.shop.addToCart(user.id, state.shop.addGoods(s.id, "五粮液", 899, 999, "images/goods1.png").id, 1);
		state.shop.addGoods(s.id, "茅台", 1499, 1599, "images/goods2.png");

		Activity from = from();
		UiController.toStoreDetailsActivity(from, String.valueOf(s.id));
		Activity act = next(from, StoreDetailsActivity.class);
		ListView list = (ListView) act.findViewById(R.id.store_details_listview);
		waitUntil(() -> "春熙酒行".equals(text(act, R.id.center_button)) && rows(list) == 2);
		assertEquals("电话订单:13800000001", text(act, R.id.phone_order_textview));
		waitUntil(() -> "购物车共1件".equals(text(act, R.id.shopping_cart_textview)));

		((View) act.findViewById(R.id.address_textview).getParent()).performClick();
		Intent map = started(act, MapViewActivity.class);
		assertEquals("成都市锦江区春熙路1号", map.getStringExtra("address"));
		assertEquals(s.lat, map.getDoubleExtra("latitude", 0), 1e-9);

		((View) act.findViewById(R.id.phone_order_textview).getParent()).performClick();
		ListView phones = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popupwindow_phone_listview);
		assertEquals(2, phones.getAdapter().getCount());

		View row = row(list, 1);
		row.findViewById(R.id.add_button).performClick();
		row.findViewById(R.id.add_button).performClick();
		row.findViewById(R.id.add_button).performClick();
		row.findViewById(R.id.minus_button).performClick();
		row.findViewById(R.id.add_shopping_cart_imagebutton).performClick();
		waitUntil(() -> "购物车共3件".equals(text(act, R.id.shopping_cart_textview)));
		assertEquals(2, state.shop.cart(user.id).get(1).number);
		// the row's view, bound again for the other goods, shows no count of its own
		assertEquals("", text(own(list).getView(0, row, list), R.id.count_edittext));

		((View) act.findViewById(R.id.shopping_cart_textview).getParent()).performClick();
		started(act, ShoppingCartActivity.class);
	}

	@Test
	public void aVisitorSeesTheStoreWithoutACartError() {
		State.Store s = store("春熙酒行", "13800000001");
		state.shop.addGoods(s.id, "五粮液", 899, 999, "images/goods1.png");
		Activity from = from();
		UiController.toStoreDetailsActivity(from, String.valueOf(s.id));
		Activity act = next(from, StoreDetailsActivity.class);
		waitUntil(() -> "春熙酒行".equals(text(act, R.id.center_button)));
		// The wait ends at the first toast or after 500 ms of wall time. A null toast afterwards
		// means none was shown for the visitor.
		long end = System.currentTimeMillis() + 500;
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || System.currentTimeMillis() > end);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("购物车共0件", text(act, R.id.shopping_cart_textview));
	}

	@Test
	public void aFailedPageOfGoodsLoadsAgain() {
		State.Store s = store("春熙酒行", "13800000001");
		List<String> names = new ArrayList<String>();
		// Twelve goods make two pages of six. failedPageLoadsAgain checks that all twelve names
		// are in order after the second page fails once and then loads.
		for (int i = 1; i <= 12; i++) {
			names.add(state.shop.addGoods(s.id, "白酒-" + i, 899, 999, "images/goods1.png").name);
		}
		Activity from = from();
		UiController.toStoreDetailsActivity(from, String.valueOf(s.id));
		Activity act = next(from, StoreDetailsActivity.class);
		ListView list = (ListView) act.findViewById(R.id.store_details_listview);
		waitUntil(() -> rows(list) == 6);
		failedPageLoadsAgain("store/product/list", list, names);
	}
}
