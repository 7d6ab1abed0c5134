/*
 * Tests MainActivity's five-tab shell. Clicking a tab's layout shows only that tab's fragment and
 * switches its icon and text to the selected look. An OK activity result moves to the engagement
 * tab, the news dots follow the stub server, and two back presses within two seconds exit the app.
 * The five parallel arrays are indexed by tab in the order buy wine, engagement, home, search,
 * mine, so index 2 is the home tab.
 */
package com.obdemex.wine.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.wine.android.activity.MainActivity;
import com.obdemex.wine.android.fragment.BuyWineFragment;
import com.obdemex.wine.android.fragment.EngagementFragment;
import com.obdemex.wine.android.fragment.HomePageFragment;
import com.obdemex.wine.android.fragment.MineFragment;
import com.obdemex.wine.android.fragment.SearchFragment;
import com.obdemex.wine.android.service.LocationService;
import com.obdemex.wine.android.service.RegisterPushService;

import stub.server.State;

public class MainTabsJobTest extends HomeTestBase {

	private static final int[] LAYOUTS = { R.id.buy_wine_layout, R.id.engagement_layout, R.id.home_page_layout,
			R.id.search_layout, R.id.mine_layout };
	private static final int[] IMAGES = { R.id.buy_wine_imageview, R.id.engagement_iamgeview, R.id.home_page_image,
			R.id.search_image, R.id.mine_image };
	private static final int[] TEXTS = { R.id.bay_wine_text, R.id.engagement_text, R.id.home_page_text,
			R.id.search_text, R.id.mine_text };
	private static final int[] ON = { R.drawable.ic_buy_wine_on, R.drawable.ic_engagement_on, R.drawable.ic_home_page_on,
			R.drawable.ic_search_on, R.drawable.ic_mine_on };
	private static final Class<?>[] FRAGMENTS = { BuyWineFragment.class, EngagementFragment.class,
			HomePageFragment.class, SearchFragment.class, MineFragment.class };

	@Test
	public void eachTabShowsItsFragmentAndMarksItselfSelected() {
		MainActivity main = startMain().get();
		// Starts and ends on home (2) and visits every tab in between, so moving away from home
		// and back to it are both checked.
		for (int tab : new int[] { 2, 0, 1, 3, 4, 2 }) {
			main.findViewById(LAYOUTS[tab]).performClick();
			// Idling runs the fragment transactions posted to the main looper before visibility is
			// read.
			ShadowLooper.idleMainLooper();
			int onColor = main.getResources().getColor(R.color.home_page_index_on_textvolor);
			for (int i = 0; i < 5; i++) {
				boolean selected = i == tab;
				// A selected tab has its text in the on colour and its _on icon, and every other
				// tab must show neither.
				assertEquals(selected, ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor() == onColor);
				ImageView image = (ImageView) main.findViewById(IMAGES[i]);
				assertEquals(selected, shadowOf(image.getDrawable()).getCreatedFromResId() == ON[i]);
			}
			int visible = 0;
			for (Fragment f : main.getFragmentManager().getFragments()) {
				if (f.isVisible()) {
					visible++;
					assertEquals(FRAGMENTS[tab], f.getClass());
				}
			}
			// Exactly one fragment is visible, so the fragments of earlier tabs stay hidden.
			assertEquals(1, visible);
		}
	}

	@Test
	public void anOkResultSelectsTheEngagementTabAndResumingKeepsIt() {
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		main.findViewById(R.id.buy_wine_layout).performClick();
		ShadowLooper.idleMainLooper();
		controller.pause().stop();
		// An OK result carrying result=ok arrives while the activity is stopped. On resume the
		// engagement tab is shown, even though buy wine was selected before.
		shadowOf(main).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", "ok"));
		controller.restart().start().resume();
		ShadowLooper.idleMainLooper();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			assertEquals(f.getClass() == EngagementFragment.class, f.isVisible());
		}
	}

	@Test
	public void theDotsShowWhatTheServerHoldsAndTheEngagementTabClearsItsDot() {
		State.Account user = login("13800000001", "secret1", State.CUSTOMER);
		// Appointment news is set before start, so the first load shows the wine dot. Push news is
		// keyed by the device token, so it can be set only after registration.
		state.setAppointmentNews(user.phone, true);
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		ImageView pushDot = (ImageView) main.findViewById(R.id.push_status_imageview);
		ImageView wineDot = (ImageView) main.findViewById(R.id.wine_status_imageview);
		waitUntil(() -> shown(wineDot));
		assertFalse(shown(pushDot));

		// the push service MainActivity started registers the device and uploads its token
		Context app = RuntimeEnvironment.getApplication();
		// MainActivity starts LocationService first and the push service second, and the second
		// intent is run by hand here.
		assertEquals(LocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		Intent push = shadowOf(main).getNextStartedService();
		// Robolectric only records started services, so the push service is built from the
		// captured intent and its command is run explicitly.
		Robolectric.buildService(RegisterPushService.class, push).create().startCommand(0, 1);
		waitUntil(() -> SharedPreferencesUtils.getDatasFromSharedPreferences(app, "device_push_status",
				Context.MODE_PRIVATE, "push_token").length() > 0);
		state.setPushNews(SharedPreferencesUtils.getDatasFromSharedPreferences(app, "device_push_status",
				Context.MODE_PRIVATE, "push_token"), true);
		// Push news for the stored token shows only on the next resume, which takes a full stop
		// and restart.
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> shown(pushDot));

		// Opening the engagement tab hides its dot at once and clears appointmentNews on the
		// server afterwards.
		main.findViewById(R.id.engagement_layout).performClick();
		assertFalse(shown(wineDot));
		waitUntil(() -> !state.account(user.phone).appointmentNews);
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = startMain().get();
		SecurityManager previous = System.getSecurityManager();
		// Turns System.exit into a SecurityException so the test survives the exit and can read
		// its status. Every other permission check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(main);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			Thread.sleep(2100); // the code times the presses with the wall clock
			// The reset makes the second toast a new one rather than the first one read back
			// again.
			ShadowToast.reset();
			// A press more than two seconds after the last counts as a first press again and only
			// shows the toast.
			back(main);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			try {
				// A press within two seconds of the previous one calls exit with status 0.
				back(main);
				fail("the second back did not exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
		} finally {
			// The security manager is JVM-wide, so the previous one is restored even when an
			// assertion fails.
			System.setSecurityManager(previous);
		}
		assertTrue(main.isFinishing());
		// Leaving stops the LocationService that MainActivity started.
		assertEquals(LocationService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
