/*
 * Base for Robolectric tests that run the app's screens against a StubServer. Before each test it
 * starts a new server and drops the app's static Volley queue; after each test it stops the server
 * and resets the static location holder. Helpers let a test move from screen to screen as a user
 * does (from, started, next) and wait for async replies by running the main looper (waitUntil).
 * login writes the login preferences directly, so screens treat the test as logged in.
 */
package com.obdemex.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.baidu.location.BDLocation;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.app.GuideActivity;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.activity.ChangeLocationActivity;
import com.obdemex.wine.android.service.SingleBDLocation;

import stub.server.State;
import stub.server.StubServer;

/**
 * A job test runs the app's screens in Robolectric against the server stand-in, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	protected StubServer server;
	/**
	 * The server's data, which tests read and change directly.
	 */
	protected State state;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		state = server.state();
	}

	/**
	 * A new app process has a new Volley queue. The app's queue is static and outlives a test, while the main
	 * looper does not: a reply still undelivered when a test ends never finishes its request, and Volley then holds
	 * back every later request to the same URL behind it.
	 */
	@Before
	public void freshRequestQueue() throws Exception {
		// mQueue is SingleRequestQueue's private static field; if that name changes, this throws
		// NoSuchFieldException and every test fails in setup.
		Field field = SingleRequestQueue.class.getDeclaredField("mQueue");
		field.setAccessible(true);
		RequestQueue old = (RequestQueue) field.get(null);
		if (old != null) {
			// Stopping the old queue ends its threads, so they cannot deliver into the next test.
			old.stop();
		}
		field.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The location holder's statics outlive a test: back to no fix and no chosen place. */
	@After
	public void resetLocation() {
		SingleBDLocation.location = new BDLocation();
		SingleBDLocation.result = null;
		SingleBDLocation.LOCATION_FLAG = 0;
		// These properties set the position that changePlace makes the search find; clearing them
		// keeps one test's place from leaking into the next.
		System.clearProperty("stub.location.lat");
		System.clearProperty("stub.location.lng");
	}

	/**
	 * Picks another place on the ChangeLocationActivity that the intent starts, as a user does: types the place, which
	 * the geocoder stand-in finds at the given position, and taps the result.
	 */
	protected static void changePlace(Intent change, String place, String lat, String lng) {
		// Set before the activity starts and before the search click below.
		System.setProperty("stub.location.lat", lat);
		System.setProperty("stub.location.lng", lng);
		Activity search = Robolectric.buildActivity(ChangeLocationActivity.class, change).setup().get();
		((EditText) search.findViewById(R.id.search_location_input_textview)).setText(place);
		search.findViewById(R.id.sure_search_button).performClick();
		// The search answers asynchronously, and the result row shows the place once the answer
		// has arrived.
		waitUntil(() -> text(search, R.id.show_search_location_textview).equals(place));
		search.findViewById(R.id.show_search_location_textview).performClick();
	}

	/**
	 * Scrolls a list to its end while the list's uri fails, waits until the failure has ended the list's loading, then,
	 * with the uri answering again, scrolls up and back down to the end, as a user tries again.
	 */
	protected void scrollToEndFailingOnce(ListView list, String uri) {
		server.setDown(uri, true);
		// Scrolls near the end so the footer comes into view and AutoListView starts a load that
		// fails.
		scrollTo(list, list.getAdapter().getCount() - 2);
		// The more footer comes back only after the failed load ended with onLoadComplete, which
		// is what lets the list load again.
		waitUntil(() -> list.findViewById(R.id.more).getVisibility() == View.VISIBLE);
		server.setDown(uri, false);
		// Scrolling to the top takes the footer out of view, which clears mWaitFooterOut; without
		// this step AutoListView would not ask for the page again.
		scrollTo(list, 0);
		scrollTo(list, list.getAdapter().getCount() - 2);
	}

	/** Scrolls to the row; the next frame lays the list out, which tells AutoListView whether its end is in view. */
	private static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		// One 100 ms step of the main looper lays out the list and fires onScroll.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until the condition holds: Volley's replies come from its own threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// A 15 s bound makes a broken test fail instead of hang.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The sleep gives Volley's threads time to post their replies to the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("the condition did not hold within 15 s");
	}

	/** Whether the whole view lies inside its window, as a user sees it. */
	protected static boolean shownWhole(View v) {
		Rect r = new Rect();
		// getGlobalVisibleRect gives the visible part; a size equal to the view's means nothing is
		// clipped.
		return v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity that the screen started, checked against the expected class. */
	protected static Intent started(Activity a, Class<?> expected) {
		// Takes the next started intent off the shadow's queue, so each call uses up one start.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A screen of the app that a test starts another one from, as a user comes from one. */
	protected static Activity from() {
		// Built through the full lifecycle with setup, so it can start other screens.
		return Robolectric.buildActivity(GuideActivity.class).setup().get();
	}

	/** The screen that the given one started last, set up as the system starts it. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Checks the class first, then builds that screen from the very intent that started it, so
		// its extras arrive.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** Logs in as UserLoginFragment does: the server's login, then the same preferences. */
	protected State.Account login(String phone, String password, String type) {
		// An existing account for the phone is reused, ignoring the given password and type, so a
		// test can log in twice or into an account it set up earlier.
		State.Account account = state.account(phone);
		if (account == null) {
			account = state.addAccount(phone, password, type);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_type", account.type);
		map.put("current_id", String.valueOf(account.id));
		map.put("user_name", phone);
		// A new token from the server state for this account, stored with the other values.
		map.put("access_token", state.newToken(account));
		SharedPreferencesUtils.saveDatasInSharedPreferences(RuntimeEnvironment.getApplication(), "user_login_file",
				Context.MODE_PRIVATE, map);
		return account;
	}
}
