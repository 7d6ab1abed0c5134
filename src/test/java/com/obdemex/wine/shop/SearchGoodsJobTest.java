/*
 * Drives SearchGoodsListActivity under Robolectric against the stub server state: each test adds
 * stores and goods to state.shop, types "五粮液" into the search field, taps the search button and
 * reads the results through ShopTestBase's rows, row and text helpers. A page shows six rows,
 * which is why the first page counts as loaded at rows == 6 and a scroll to the end is needed for
 * the seventh. searched() is the shared start for tests that begin with page 1 on screen. It must
 * be given an activity that is already set up, since it types into that activity's views.
 */
package com.obdemex.wine.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.GoodsDetailsActivity;
import com.obdemex.wine.android.activity.SearchGoodsListActivity;

import stub.server.ShopState;
import stub.server.State;

/** Goods search: the goods of all stores whose name matches, a page at a time; a row opens the goods. */
public class SearchGoodsJobTest extends ShopTestBase {

	/** Seven goods named 五粮液1..7 (two pages), and the search screen having searched them: page 1 shown. */
	private ListView searched(Activity act) {
		// All seven goods go to one store. aPageThatFailedLoadsAgain expects 五粮液7 as the seventh
		// row, so the rows must follow the order of adding.
		State.Store s = store("春熙酒行", "13800000001");
		for (int i = 1; i <= 7; i++) {
			state.shop.addGoods(s.id, "五粮液" + i, 899, 999, "images/goods1.png");
		}
		((EditText) act.findViewById(R.id.wine_search_input_textview)).setText("五粮液");
		act.findViewById(R.id.sure_search_button).performClick();
		ListView list = (ListView) act.findViewById(R.id.search_goods_listview);
		// Six rows marks page 1 as shown. Reading earlier could find no adapter, which rows counts
		// as 0.
		waitUntil(() -> rows(list) == 6);
		return list;
	}

	@Test
	public void searchListsMatchingGoodsPagedAndOpensOne() {
		State.Store a = store("春熙酒行", "13800000001");
		State.Store b = store("城北酒行", "13800000002");
		// Only this goods is kept, because the row click must carry its id.
		ShopState.Goods first = state.shop.addGoods(a.id, "五粮液52度", 899, 999, "images/goods1.png");
		for (int i = 2; i <= 7; i++) {
			state.shop.addGoods(b.id, "五粮液" + i, 899, 999, "images/goods1.png");
		}
		state.shop.addGoods(a.id, "茅台", 1499, 1599, "images/goods2.png");
		// The name matches the search, but with shelves = 2 this goods is left out: the final
		// count of 7 is 1 from store a plus 6 from store b, without it and 茅台.
		state.shop.addGoods(a.id, "五粮液下架", 899, 999, "images/goods1.png").shelves = 2;

		Activity act = Robolectric.buildActivity(SearchGoodsListActivity.class).setup().get();
		((EditText) act.findViewById(R.id.wine_search_input_textview)).setText("五粮液");
		act.findViewById(R.id.sure_search_button).performClick();
		ListView list = (ListView) act.findViewById(R.id.search_goods_listview);
		waitUntil(() -> rows(list) == 6);
		// The row is taken from page 1 before the scroll and clicked after it, so the id it opens
		// is the one bound when it was built.
		View row = row(list, 0);
		assertEquals("五粮液52度", text(row, R.id.wine_name_textview));
		// The price shown is the first price given to addGoods (899), not the second. The source
		// line names the store that owns the goods.
		assertEquals("￥899", text(row, R.id.wine_now_price_textview));
		assertEquals("来源:春熙酒行", text(row, R.id.wine_source_textview));
		scrollToEnd(list);
		// Seven rows is every match, so the second page adds exactly one row.
		waitUntil(() -> rows(list) == 7);

		row.performClick();
		// The detail screen gets the goods id as a string extra, for example 1 becomes "1".
		assertEquals(String.valueOf(first.id), started(act, GoodsDetailsActivity.class).getStringExtra("goodsId"));
	}

	@Test
	public void emptySearchIsRefused() {
		Activity act = Robolectric.buildActivity(SearchGoodsListActivity.class).setup().get();
		// Nothing is typed, so the click shows only a toast and the list stays GONE.
		act.findViewById(R.id.sure_search_button).performClick();
		waitToast("亲！搜索空内容会浪费资源滴！");
		assertEquals(View.GONE, act.findViewById(R.id.search_goods_listview).getVisibility());
	}

	@Test
	public void aPageThatFailedLoadsAgain() {
		Activity act = Robolectric.buildActivity(SearchGoodsListActivity.class).setup().get();
		ListView list = searched(act);
		// The first request for the next page to "product/list" fails. Seven rows can only come
		// from the list loading that page again.
		scrollToEndFailingOnce(list, "product/list");
		waitUntil(() -> rows(list) == 7);
		assertEquals("五粮液7", text(row(list, 6), R.id.wine_name_textview));
	}

	@Test
	public void aNewSearchTakesTheOldResultsOffTheList() {
		Activity act = Robolectric.buildActivity(SearchGoodsListActivity.class).setup().get();
		ListView list = searched(act);
		// With the server down, the new search never gets a reply. Any result row left after the
		// click would have to be an old one.
		server.setDown("product/list", true);
		act.findViewById(R.id.sure_search_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Old rows are gone within 100 ms of main-looper time, with no reply, so the list is
		// cleared when the search starts, not when results arrive.
		assertNull(list.findViewById(R.id.wine_name_textview));
	}
}
