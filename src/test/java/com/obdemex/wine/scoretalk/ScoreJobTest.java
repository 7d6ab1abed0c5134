/*
 * Robolectric job tests for the points screens. Points are seeded per account in the stub State,
 * and the totals screen is opened; detail screens are then reached through open, which clicks a
 * row and builds the started activity. Paged detail lists bring six rows per page and load more
 * when scrolled to the end, and failedPageLoadsAgain checks recovery from one failed page. The
 * last test counts Volley NetworkDispatcher threads to show that reopening the totals screen
 * reuses the existing queue.
 */
package com.obdemex.wine.scoretalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.MyGetScoreActivity;
import com.obdemex.wine.android.activity.MyScoreActivity;
import com.obdemex.wine.android.activity.MyScoreExchange;
import com.obdemex.wine.android.activity.MyScoreSpendActivity;
import com.obdemex.wine.javabean.ScoreBean;

import stub.server.State;

/** My points (MyScoreActivity), its detail lists and the exchange of points for shakes (MyScoreExchange). */
public class ScoreJobTest extends ScoreTalkTestBase {

	/** The points of the list's rows, top to bottom. */
	private static String integrals(ListView list) {
		// Joins the points with spaces and trims the trailing one, giving a string such as "8 7 6"
		// for an exact comparison.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++) {
			b.append(((ScoreBean) rows(list).getItem(i)).getIntegral()).append(' ');
		}
		return b.toString().trim();
	}

	/** Volley's network threads now running. */
	private static long networkThreads() {
		// Counts live threads that are Volley NetworkDispatcher instances; each new request queue
		// starts more of them.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** The detail screen's page 2 fails once; the footer leaves its loading state and the next load brings page 2. */
	private void failedPageLoadsAgain(Activity screen, String uri) {
		ListView list = (ListView) screen.findViewById(R.id.score_details_listview);
		waitUntil(() -> rows(list).getCount() == 6);
		// Makes the server fail requests for this uri until it is turned back on.
		server.setDown(uri, true);
		scrollToEnd(list);
		// The footer shows its loading state as soon as the end is reached.
		assertEquals(View.VISIBLE, list.findViewById(R.id.loading).getVisibility());
		// The "more" footer returning means the failed load has ended and the list is no longer
		// stuck in loading.
		waitUntil(() -> list.findViewById(R.id.more).getVisibility() == View.VISIBLE);
		server.setDown(uri, false);
		// AutoListView loads again only after the footer has left the view and come back, so a
		// plain second scrollToEnd is not enough.
		scrollUpAndBackToEnd(list);
		waitUntil(() -> rows(list).getCount() == 8);
		// The records were added with points 1 to 8 in that order and are listed newest first, so
		// the page-2 rows are 2 and 1.
		assertEquals("8 7 6 5 4 3 2 1", integrals(list));
	}

	@Test
	public void myPointsShowsTheTotalsAndPagedDetails() {
		State.Account me = login("13800000001", "123456", State.CUSTOMER);
		// Eight sign-ins of 5 points give the 40 asserted for sign-in.
		for (int i = 0; i < 8; i++) {
			state.addPoints(me.id, "increase_sign", 5, null);
		}
		state.addPoints(me.id, "increase_wave", 7, null);
		state.addPoints(me.id, "increase_shopping", 12, "DD0001");
		state.addPoints(me.id, "exchange_wave", 30, null);
		state.addPoints(me.id, "exchange_product", 20, "DH0001");

		MyScoreActivity my = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		// The total is earned minus spent: 40 + 7 + 12 − 30 − 20 = 9.
		waitUntil(() -> "9分".equals(text(my, R.id.total_score_textview))
				&& text(my, R.id.score_exchange_rule_textview).length() > 0);
		assertEquals("40分", text(my, R.id.sign_in_score_textview));
		assertEquals("7分", text(my, R.id.shake_score_textview));
		assertEquals("12分", text(my, R.id.shopping_score_textview));
		assertEquals("30分", text(my, R.id.shake_spend_score_textview));
		assertEquals("20分", text(my, R.id.exchange_spend_score_textview));

		MyGetScoreActivity signIn = open(my, R.id.sign_in_score_layout, MyGetScoreActivity.class);
		ListView list = (ListView) signIn.findViewById(R.id.score_details_listview);
		// Eight sign-in records, but the first page holds six; the scroll below brings the last
		// two.
		waitUntil(() -> rows(list).getCount() == 6);
		assertEquals("40分", text(signIn, R.id.total_score_textview));
		scrollToEnd(list);
		waitUntil(() -> rows(list).getCount() == 8);

		MyScoreSpendActivity spent = open(my, R.id.exchange_spend_score_layout, MyScoreSpendActivity.class);
		ListView spentList = (ListView) spent.findViewById(R.id.score_details_listview);
		// Of the two spending records, this screen lists only the product exchange, with its order
		// number DH0001 and 20 points.
		waitUntil(() -> rows(spentList).getCount() == 1);
		View row = rows(spentList).getView(0, null, spentList);
		assertEquals("DH0001", text(row, R.id.left_textview));
		assertEquals("20分", text(row, R.id.right_textview));
	}

	@Test
	public void pointsBuyThreeShakesUntilTheyAreTooFew() {
		State.Account me = login("13800000001", "123456", State.CUSTOMER);
		// Forty points are enough for one exchange but not two, so the exchange costs more than 20
		// and at most 40 points.
		state.addPoints(me.id, "increase_sign", 40, null);
		MyScoreActivity my = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		MyScoreExchange exchange = open(my, R.id.score_exchange_button, MyScoreExchange.class);

		exchange.findViewById(R.id.exchange_score_button).performClick();
		waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// One exchange adds three extra shakes.
		assertEquals(3, state.shakeTalk.extraShakes(me.id));

		exchange.findViewById(R.id.exchange_score_button).performClick();
		waitUntil(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		// The refused exchange changes neither the shakes nor the record count, which stays at one
		// exchange_wave record.
		assertEquals(3, state.shakeTalk.extraShakes(me.id));
		assertEquals(1, state.points(me.id, "exchange_wave").size());
	}

	@Test
	public void aFailedPageOfPointsLoadsOnTheNextScroll() {
		State.Account me = login("13800000001", "123456", State.CUSTOMER);
		// Each account gets eight earning records and eight product exchanges, with points 1 to 8,
		// so both detail screens need two pages.
		for (int i = 1; i <= 8; i++) {
			state.addPoints(me.id, "increase_wave", i, null);
			state.addPoints(me.id, "exchange_product", i, "DH000" + i);
		}
		MyScoreActivity my = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		failedPageLoadsAgain(open(my, R.id.shake_score_layout, MyGetScoreActivity.class), "mobile/integral/increase/item");
		failedPageLoadsAgain(open(my, R.id.exchange_spend_score_layout, MyScoreSpendActivity.class),
				"mobile/integral/reduce/item");
	}

	@Test
	public void openingMyPointsAgainStartsNoMoreNetworkThreads() {
		login("13800000001", "123456", State.CUSTOMER);
		ActivityController<MyScoreActivity> first = Robolectric.buildActivity(MyScoreActivity.class).setup();
		waitUntil(() -> text(first.get(), R.id.score_exchange_rule_textview).length() > 0);
		// The first screen is destroyed before the threads are counted, so its requests are
		// finished.
		first.pause().stop().destroy();
		long threads = networkThreads();
		MyScoreActivity again = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		waitUntil(() -> text(again, R.id.score_exchange_rule_textview).length() > 0);
		// A second screen must not add dispatcher threads, which holds only if it reuses the
		// existing request queue.
		assertTrue(networkThreads() <= threads);
	}
}
