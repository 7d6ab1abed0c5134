/*
 * Exercises a seller's GoodsManageActivity, whose view pager shows three lists of the store's
 * goods: all, on sale and off the shelf. As the assertions show, a goods' shelves field is 1 when
 * on sale and 2 when off, and each row's buttons toggle that field or delete the goods through the
 * server. Pages are found through the tags FragmentPagerAdapter gives its fragments, and the third
 * is waited for after its tab is tapped. The last test taps two rows before either reply comes and
 * checks that each reply changes its own goods.
 */
package com.obdemex.wine.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.GoodsManageActivity;
import com.obdemex.wine.android.activity.NewSellerCenterActivity;
import com.obdemex.wine.javabean.StoreGoodsBean;

import stub.server.ShopState;
import stub.server.State;

/**
 * A seller's goods: all, on-sale and off-shelf pages, taking off and putting on the shelf, deleting, editing; rows
 * changed before earlier replies come; a page that fails and loads again.
 */
public class GoodsManageJobTest extends ShopTestBase {

	/** The list of the pager's page, once the page is there. */
	private static ListView page(FragmentActivity act, int position) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>. Waiting
		// until the fragment also has a view makes the list lookup below safe from null.
		waitUntil(() -> {
			Fragment f = act.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.store_manage_viewPager + ":" + position);
			return f != null && f.getView() != null;
		});
		return (ListView) act.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.store_manage_viewPager + ":" + position).getView()
				.findViewById(R.id.store_manage_goods_listview);
	}

	@Test
	public void sellerManagesTheShelvesAndGoodsOfItsStore() {
		State.Account seller = login("13900001111", "abc123", State.STORE);
		State.Store s = store("春熙酒行", "13800000001");
		// The store is tied to the logged-in seller. Its two goods are listed, one of them on
		// sale, while the goods of the other store are not.
		s.accountId = seller.id;
		ShopState.Goods on = state.shop.addGoods(s.id, "白酒-五粮液-52度-500ml", 899, 999, "images/goods1.png");
		ShopState.Goods off = state.shop.addGoods(s.id, "白酒-茅台-53度-500ml", 1499, 1599, "images/goods2.png");
		off.shelves = 2;
		state.shop.addGoods(store("城北酒行", "13800000002").id, "红酒", 268, 300, "images/goods3.png");

		FragmentActivity act = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
		ListView all = page(act, 0);
		ListView selling = page(act, 1);
		waitUntil(() -> rows(all) == 2 && rows(selling) == 1);
		View row = row(all, 0);
		assertEquals("产品名称:白酒-五粮液-52度-500ml", text(row, R.id.goods_name_textview));
		Button shelf = (Button) row.findViewById(R.id.sold_out_button);
		assertEquals("下架", shelf.getText().toString());
		// Taking the goods off the shelf changes the button's label in place and sets shelves to 2
		// on the server.
		shelf.performClick();
		waitUntil(() -> "上架".equals(shelf.getText().toString()));
		assertEquals(2, on.shelves);

		row(all, 1).findViewById(R.id.delete_goods_button).performClick();
		waitUntil(() -> rows(all) == 1);
		assertNull(state.shop.goods(off.id));

		// A row tap opens the editor with that goods as a serialized extra. The right button of
		// the title bar opens it with no extras at all.
		row(all, 0).performClick();
		StoreGoodsBean bean = (StoreGoodsBean) started(act, NewSellerCenterActivity.class)
				.getSerializableExtra("StoreGoodsEdit");
		assertEquals(String.valueOf(on.id), bean.getId());
		act.findViewById(R.id.right_button).performClick();
		assertNull(started(act, NewSellerCenterActivity.class).getExtras());

		// text3 opens the third page. There, putting the off-shelf goods back on removes its row
		// and sets shelves back to 1.
		act.findViewById(R.id.text3).performClick();
		ListView soldOut = page(act, 2);
		waitUntil(() -> rows(soldOut) == 1);
		row(soldOut, 0).findViewById(R.id.sold_out_button).performClick();
		waitUntil(() -> rows(soldOut) == 0);
		assertEquals(1, on.shelves);
	}

	@Test
	public void aFailedPageOfEachListLoadsAgain() {
		State.Store s = sellersStore();
		List<String> all = new ArrayList<String>();
		List<String> selling = new ArrayList<String>();
		List<String> soldOut = new ArrayList<String>();
		// Fourteen goods alternate between on sale (odd i) and off (even i), so each filtered list
		// holds seven and the all list fourteen, against six rows a page.
		for (int i = 1; i <= 14; i++) {
			ShopState.Goods g = state.shop.addGoods(s.id, "白酒-" + i, 899, 999, "images/goods1.png");
			g.shelves = i % 2 == 0 ? 2 : 1;
			all.add("产品名称:" + g.name);
			(i % 2 == 0 ? soldOut : selling).add("产品名称:" + g.name);
		}
		FragmentActivity act = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
		ListView allList = page(act, 0);
		ListView sellingList = page(act, 1);
		waitUntil(() -> rows(allList) == 6 && rows(sellingList) == 6);
		// The all list is checked through its first two pages, twelve names. Each filtered list of
		// seven fits whole in two pages.
		failedPageLoadsAgain("mobile/store/product/new/list", allList, all.subList(0, 12));
		failedPageLoadsAgain("mobile/store/product/new/list", sellingList, selling);
		act.findViewById(R.id.text3).performClick();
		ListView soldOutList = page(act, 2);
		waitUntil(() -> rows(soldOutList) == 6);
		failedPageLoadsAgain("mobile/store/product/new/list", soldOutList, soldOut);
	}

	@Test
	public void rowsChangedBeforeEarlierRepliesComeTakeTheirOwnGoods() {
		State.Store s = sellersStore();
		String[] names = { "白酒-五粮液", "白酒-茅台", "红酒-拉菲", "红酒-长城", "红酒-张裕", "红酒-王朝" };
		for (int i = 0; i < names.length; i++) {
			// The first three goods are on sale and the last three off.
			state.shop.addGoods(s.id, names[i], 899, 999, "images/goods1.png").shelves = i < 3 ? 1 : 2;
		}
		FragmentActivity act = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
		ListView all = page(act, 0);
		ListView selling = page(act, 1);
		waitUntil(() -> rows(all) == 6 && rows(selling) == 3);
		// each pair tapped before the first of its replies comes
		row(selling, 0).findViewById(R.id.sold_out_button).performClick();
		row(selling, 1).findViewById(R.id.sold_out_button).performClick();
		// Rows 0 and 1 hold the first two goods when tapped, so once both replies are in, only the
		// third stays on sale.
		waitUntil(() -> rows(selling) == 1);
		assertEquals("产品名称:红酒-拉菲", text(row(selling, 0), R.id.goods_name_textview));
		row(all, 0).findViewById(R.id.delete_goods_button).performClick();
		row(all, 1).findViewById(R.id.delete_goods_button).performClick();
		// Deleting rows 0 and 1 removes the first two goods and leaves four, with the third at the
		// top.
		waitUntil(() -> rows(all) == 4);
		assertEquals("产品名称:红酒-拉菲", text(row(all, 0), R.id.goods_name_textview));

		act.findViewById(R.id.text3).performClick();
		ListView soldOut = page(act, 2);
		waitUntil(() -> rows(soldOut) == 3);
		row(soldOut, 0).findViewById(R.id.sold_out_button).performClick();
		row(soldOut, 1).findViewById(R.id.sold_out_button).performClick();
		// The off-shelf page starts with the fourth to sixth goods. Putting the first two back
		// leaves only the sixth.
		waitUntil(() -> rows(soldOut) == 1);
		assertEquals("产品名称:红酒-王朝", text(row(soldOut, 0), R.id.goods_name_textview));
	}
}
