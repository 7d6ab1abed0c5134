/*
 * Checks MainActivity's home tab: store-list paging including recovery from a failed page, the
 * banner carousel and its dots, the new-post dot on the wine-talk shortcut, and the four shortcut
 * buttons. Each test fills the stub state first and then starts MainActivity through startMain().
 * Lists are read through HomeTestBase's rows() and row(), which skip headers and the footer.
 */
package com.obdemex.wine.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.MainActivity;
import com.obdemex.wine.android.activity.NearbyActivity;
import com.obdemex.wine.android.activity.ShakeActivity;
import com.obdemex.wine.android.activity.SigninActivity;
import com.obdemex.wine.android.activity.WineTalkActivity;
import com.obdemex.wine.javabean.StoreBean;

import stub.server.State;

public class HomeTabJobTest extends HomeTestBase {

	@Test
	public void theStoreListLoadsItsNextPageWhenScrolledToTheEnd() {
		addEightStores();
		MainActivity main = startMain().get();
		ListView list = (ListView) main.findViewById(R.id.store_listview);
		// The first page holds six stores, ending with 茶馆6.
		waitUntil(() -> rows(list) == 6);
		assertEquals("茶馆6", ((StoreBean) row(list, 5)).getName());

		list.setSelection(list.getAdapter().getCount() - 2); // the last store row, with the footer below it
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the next frame lays the list out and scrolls
		waitUntil(() -> rows(list) == 8);
		assertEquals("茶馆7", ((StoreBean) row(list, 6)).getName());
		assertEquals("茶馆8", ((StoreBean) row(list, 7)).getName());
		// Eight stores leave nothing for a third page, so the footer's loadFull view shows.
		assertTrue(shown(list.findViewById(R.id.loadFull)));
	}

	@Test
	public void aFailedStorePageLoadsOnTheNextScroll() {
		addEightStores();
		MainActivity main = startMain().get();
		ListView list = (ListView) main.findViewById(R.id.store_listview);
		waitUntil(() -> rows(list) == 6);

		// Even after a failed store/list page load, the list still ends up with both pages, 茶馆7
		// and 茶馆8 in rows 6 and 7.
		scrollToEndFailingOnce(list, "store/list");
		waitUntil(() -> rows(list) == 8);
		assertEquals("茶馆7", ((StoreBean) row(list, 6)).getName());
		assertEquals("茶馆8", ((StoreBean) row(list, 7)).getName());
	}

	@Test
	public void theBannersScrollByThemselvesAndTheDotsFollow() {
		state.addBanner("images/banner1.png");
		state.addBanner("images/banner2.png");
		MainActivity main = startMain().get();
		ViewPager banners = (ViewPager) main.findViewById(R.id.home_header_manage_viewPager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		waitUntil(() -> dots.getChildCount() == 2);
		assertEquals(0, banners.getCurrentItem());
		// 6.5 s of looper time moves the pager on by one banner and marks the second dot focused.
		// Another 6.5 s wraps back to banner 0.
		ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS);
		assertEquals(1, banners.getCurrentItem());
		assertEquals(R.drawable.page_indicator_unfocused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS);
		assertEquals(0, banners.getCurrentItem());
	}

	@Test
	public void theNewPostDotShowsWhatTheServerHolds() {
		State.Account user = login("13800000002", "secret2", State.CUSTOMER);
		// The dot reflects the server flag on each resume. It shows while the flag is true and
		// hides once the flag is cleared and the activity comes back.
		state.setBbsNews(user.phone, true);
		ActivityController<MainActivity> controller = startMain();
		ImageView dot = (ImageView) controller.get().findViewById(R.id.wine_talk_status_imageview);
		waitUntil(() -> shown(dot));

		state.setBbsNews(user.phone, false);
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> !shown(dot));
	}

	@Test
	public void theFourShortcutsOpenTheirScreens() {
		MainActivity main = startMain().get();
		int[] shortcuts = { R.id.signin_text, R.id.shake_text, R.id.nearby_text, R.id.wine_talk };
		Class<?>[] screens = { SigninActivity.class, ShakeActivity.class, NearbyActivity.class, WineTalkActivity.class };
		// Each shortcut starts one activity, and the shortcuts and screens arrays are matched by
		// index.
		for (int i = 0; i < 4; i++) {
			main.findViewById(shortcuts[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
