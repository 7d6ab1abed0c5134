/*
 * Gives the shop job tests short helpers. The static ones read a ListView through its own adapter,
 * so row counts and positions ignore header and footer views. The instance ones add stores at
 * SingleBDLocation's current position to the stub server state. Tests combine rows() in their
 * waits with row() and text() to read one bound row, and scrollToEnd() to start the next page's
 * load.
 */
package com.obdemex.wine.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.JobTestBase;
import com.obdemex.wine.android.service.SingleBDLocation;

import stub.server.State;

/** The shop area's job tests: short ways to read a list's rows, tap and read a screen. */
public abstract class ShopTestBase extends JobTestBase {

	/** The list's own adapter (without its headers and footer). */
	static ListAdapter own(ListView list) {
		// Once a list has headers or footers, it wraps its adapter in HeaderViewListAdapter.
		// Unwrapping it means six goods count as 6, even if the wrapper also counts a footer.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int rows(ListView list) {
		// A list with no adapter yet counts as 0 rows, so a wait may start before the first reply.
		return list.getAdapter() == null ? 0 : own(list).getCount();
	}

	/** Row i as the list's adapter binds it, with its listeners. */
	static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new row that is not one of the list's
		// children. Its click listeners are the ones the adapter set, so tapping it acts on line
		// i.
		return own(list).getView(i, null, list);
	}

	/** Scrolls to the end of the list, as a user does to load the next page. */
	static void scrollToEnd(ListView list) {
		// getAdapter() is the wrapped adapter here, so its count includes headers and footers.
		// With six goods and one footer the count is 7 and the selection is 5, the last goods row.
		list.setSelection(list.getAdapter().getCount() - 2);
		// the next frame lays the list out, which tells AutoListView that its end is in view
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A goods list's next page fails once and the next load brings it: the first rows are the given goods, in order. */
	void failedPageLoadsAgain(String uri, ListView list, List<String> texts) {
		scrollToEndFailingOnce(list, uri);
		// Using >= lets more rows than expected load. Only the first texts.size() rows are
		// compared, in order.
		waitUntil(() -> rows(list) >= texts.size());
		for (int i = 0; i < texts.size(); i++) {
			assertEquals(texts.get(i), text(row(list, i), R.id.goods_name_textview));
		}
	}

	/** A store at the current position, owned by a logged-in seller. */
	State.Store sellersStore() {
		// The seller logs in with the STORE role. Setting accountId to that account's id makes the
		// store the seller's own.
		State.Account seller = login("13900001111", "abc123", State.STORE);
		State.Store s = store("春熙酒行", "13800000001");
		s.accountId = seller.id;
		return s;
	}

	/** A store at the current position. */
	State.Store store(String name, String phone) {
		// The store is placed at SingleBDLocation's current latitude and longitude, so it lies at
		// the device position.
		return state.addStore(name, "成都市锦江区春熙路1号", phone, SingleBDLocation.getLatitude(),
				SingleBDLocation.getLongitude(), "images/store1.png", "20");
	}
}
