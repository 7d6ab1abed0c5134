/*
 * Opens GoodsDetailsActivity for goods seeded in the shop state and checks what it shows, then
 * calls the store and goes to it. The store's phone field holds numbers separated by commas, which
 * the call popup lists as rows. Tapping a row either starts a dial intent or, for a number the
 * screen rejects, shows a toast and starts nothing.
 */
package com.obdemex.wine.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.GoodsDetailsActivity;
import com.obdemex.wine.android.activity.StoreDetailsActivity;
import com.obdemex.wine.controller.UiController;

import stub.server.ShopState;
import stub.server.State;

/** Goods details: the goods that product/detail returns, calling its store from the phone popup, going to it. */
public class GoodsDetailsJobTest extends ShopTestBase {

	/**
	 * Only the name is waited for. The tests then read the other fields at once.
	 */
	private Activity open(ShopState.Goods g) {
		Activity from = from();
		UiController.toGoodsDetailsActivity(from, String.valueOf(g.id));
		Activity act = next(from, GoodsDetailsActivity.class);
		waitUntil(() -> text(act, R.id.goods_name_textview).equals(g.name));
		return act;
	}

	/** Taps the call button and then the popup's number at that row. */
	private static void call(Activity act, int row) {
		act.findViewById(R.id.call_store).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView phones = (ListView) popup.findViewById(R.id.popupwindow_phone_listview);
		// A null view is passed, because the popup's item listener works from the row's position
		// and id.
		phones.performItemClick(null, row, row);
	}

	@Test
	public void detailsShowTheGoodsCallTheStoreAndGoToIt() {
		State.Store s = store("春熙酒行", "13800000001,028-80000001");
		ShopState.Goods g = state.shop.addGoods(s.id, "五粮液", 899, 999, "images/goods1.png");
		g.brandName = "五粮液";
		g.type = "浓香型";
		g.recommend = 1;
		g.commentScore = 4.5;

		Activity act = open(g);
		assertEquals("￥899", text(act, R.id.goods_now_price_textview));
		assertEquals("￥999", text(act, R.id.goods_price_textview));
		assertEquals("浓香型", text(act, R.id.flavor_content_textview));
		assertEquals("4.5", text(act, R.id.grade_score_textview));
		assertEquals("起送:20.0元", text(act, R.id.start_send_price));
		assertEquals("春熙酒行", text(act, R.id.store_name_textview));
		assertEquals(View.VISIBLE, act.findViewById(R.id.is_recommend_imageview).getVisibility());

		// Row 1 is the second number in the store's field, so the dial intent carries it with the
		// tel: scheme and no activity is started for the first.
		call(act, 1);
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:028-80000001", dial.getDataString());

		act.findViewById(R.id.go_store).performClick();
		assertEquals(String.valueOf(s.id), started(act, StoreDetailsActivity.class).getStringExtra("storeId"));
	}

	@Test
	public void aWrongNumberIsNotDialled() {
		// The five-digit entry comes first, so row 0 picks it. The test expects the toast and no
		// started activity.
		State.Store s = store("春熙酒行", "12345,13800000001");
		Activity act = open(state.shop.addGoods(s.id, "五粮液", 899, 999, "images/goods1.png"));
		call(act, 0);
		waitToast("商家号码有误");
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
