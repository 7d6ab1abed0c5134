/*
 * Robolectric tests of the engagement tab on the home screen: the list's paging, its distance,
 * time and area filters, row reuse, joining and following from a row, the visitor prompt, and
 * moving the search to a changed location. seed puts nine engagements in the shared stub state, of
 * which the first page shows six, so the other three only come after scrolling to the footer. The
 * helpers open the tab, pick a filter item in its popup, scroll to the end and read a row's topic;
 * waits poll until the asynchronous search has redrawn the rows.
 */
package com.obdemex.wine.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.ChangeLocationActivity;
import com.obdemex.wine.android.activity.LoginActivity;
import com.obdemex.wine.android.activity.MainActivity;

import stub.server.EngagementState.Engagement;
import stub.server.State;

public class EngagementListJobTest extends EngagementTestBase {

	/**
	 * Set by seed or by the test itself, so a test can check flags on the account that posted the
	 * engagements.
	 */
	State.Account owner;

	/** Seven engagements here today, one 4 km away in five days, one in Beijing in two days. */
	void seed() {
		owner = state.addAccount("13800000001", "pw", State.CUSTOMER);
		// Registers coordinates for two places, so distances from the located position can be
		// worked out.
		state.engagement.place("四川省成都市武侯区", 30.64, 104.04);
		state.engagement.place("北京市北京市朝阳区", 39.92, 116.44);
		long now = System.currentTimeMillis();
		// DAY / 4 ahead keeps these seven within today; with the one five days out and the one two
		// days out there are nine.
		for (int i = 1; i <= 7; i++) {
			state.engagement.add(owner, "青羊茶会" + i, now + DAY / 4, "四川省成都市青羊区", "人民南路一段");
		}
		state.engagement.add(owner, "武侯茶会", now + 5 * DAY, "四川省成都市武侯区", "武侯祠大街");
		state.engagement.add(owner, "北京茶会", now + 2 * DAY, "北京市北京市朝阳区", "三里屯");
	}

	/** The app from its home screen, then the engagement tab: its list once page 1 has come. */
	static ListView engagementTab(Activity main, int firstPageRows) {
		main.findViewById(R.id.engagement_layout).performClick();
		// Both conditions are needed: the list view exists only after the tab is opened, and page
		// 1 arrives asynchronously.
		waitUntil(() -> main.findViewById(R.id.engagement_listview) != null
				&& rows((ListView) main.findViewById(R.id.engagement_listview)).getCount() == firstPageRows);
		return (ListView) main.findViewById(R.id.engagement_listview);
	}

	/** Opens a filter's popup and taps its item. */
	static void filter(Activity main, int label, int listId, int position) {
		main.findViewById(label).performClick();
		ListView choices = (ListView) popup().getContentView().findViewById(listId);
		// A null view is enough for performItemClick to call the list's item listener as a tap at
		// that position.
		choices.performItemClick(null, position, position);
	}

	/** Scrolls down until the footer, which asks for the next page, comes into view. */
	static void scrollToEnd(ListView list) {
		// Idling 100 ms first lets pending layout and loads settle; then it scrolls half a screen
		// at a time, at most 50 times, until the last position, the footer, is visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String topic(ListView list, int i) {
		return text(row(list, i).findViewById(R.id.engagement_topic_textview));
	}

	@Test
	public void theListPagesAndFiltersByDistanceAndTime() {
		seed();
		locate();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Six on the first page leaves three for the second.
		ListView list = engagementTab(main, 6);
		assertEquals("人民南路一段", text(main, R.id.center_button));
		scrollToEnd(list);
		waitUntil(() -> rows(list).getCount() == 9);
		assertEquals("武侯茶会", topic(list, 7));
		// The engagement placed in the other district shows 4.0km from the located position.
		assertEquals("4.0km", text(row(list, 7).findViewById(R.id.engagement_distance_textview)));
		assertEquals("北京茶会", topic(list, 8));

		// Position 1 of the distance list is 5 km, which leaves eight: the seven nearby plus the
		// one 4 km away.
		filter(main, R.id.engagement_distance_textview, R.id.distance_listview, 1);
		assertEquals("5km", text(main, R.id.engagement_distance_textview));
		// a new search replaces the rows with its first page (the scrolled list may ask for the next at once)
		waitUntil(() -> rows(list).getCount() < 9);
		scrollToEnd(list);
		waitUntil(() -> rows(list).getCount() == 8);
		// Time position 1 then drops the engagement five days away, leaving the seven from today.
		filter(main, R.id.engagement_time_section_textview, R.id.time_section_listview, 1);
		waitUntil(() -> rows(list).getCount() < 8);
		scrollToEnd(list);
		waitUntil(() -> rows(list).getCount() == 7);
		assertEquals("青羊茶会7", topic(list, 6));
	}

	@Test
	public void aSearchOrAPageThatFailsEndsItsLoadingAndIsAskedForAgain() {
		seed();
		// The list request fails: a toast shows and the loading dialog must be closed, not left
		// showing.
		server.setDown("appointment/search/list", true);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.engagement_layout).performClick();
		waitToast("访问网络失败了，先检查一下网络吧！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.setDown("appointment/search/list", false);
		// Once the service is back, time position 4 is expected to search again and page in all
		// nine, six at first.
		filter(main, R.id.engagement_time_section_textview, R.id.time_section_listview, 4);
		ListView list = (ListView) main.findViewById(R.id.engagement_listview);
		waitUntil(() -> rows(list).getCount() == 6);

		server.setDown("appointment/search/list", true);
		// reset clears the earlier toast, so the wait below only matches a toast from the failed
		// next page.
		ShadowToast.reset();
		scrollToEnd(list);
		waitToast("访问网络失败了，先检查一下网络吧！");
		server.setDown("appointment/search/list", false);
		list.setSelection(0); // the user scrolls up and back to the end
		scrollToEnd(list);
		// The failed page is asked for again and its three rows come after the first six, in
		// order.
		waitUntil(() -> rows(list).getCount() == 9);
		assertEquals("青羊茶会7", topic(list, 6));
		assertEquals("武侯茶会", topic(list, 7));
		assertEquals("北京茶会", topic(list, 8));
	}

	@Test
	public void theAreaCascadePicksADistrictOrAProvinceOrAll() {
		seed();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = engagementTab(main, 6);
		main.findViewById(R.id.engagement_province_textview).performClick();
		View cascade = popup().getContentView();
		ListView provinces = (ListView) cascade.findViewById(R.id.province_listview);
		// Row 0 is the all option, so there are 31 provinces, with 四川省 at 23.
		assertEquals("所有", rows(provinces).getItem(0));
		assertEquals(32, rows(provinces).getCount());
		assertEquals("四川省", rows(provinces).getItem(23));
		provinces.performItemClick(null, 23, 23);
		ListView cities = (ListView) cascade.findViewById(R.id.city_listview);
		assertEquals("成都市", rows(cities).getItem(0));
		cities.performItemClick(null, 0, 0);
		ListView districts = (ListView) cascade.findViewById(R.id.district_listview);
		assertEquals(20, rows(districts).getCount());
		assertEquals("武侯区", rows(districts).getItem(3));
		districts.performItemClick(null, 3, 3);
		// Picking a district closes the cascade, labels the filter with it and searches, leaving
		// only the engagement in that district.
		assertEquals("武侯区", text(main, R.id.engagement_province_textview));
		waitUntil(() -> rows(list).getCount() == 1 && topic(list, 0).equals("武侯茶会"));

		// a quick second tap on a province takes the whole province
		main.findViewById(R.id.engagement_province_textview).performClick();
		provinces = (ListView) popup().getContentView().findViewById(R.id.province_listview);
		// The first tap on row 1 opens its cities; the second tap on the same row takes the
		// province itself.
		provinces.performItemClick(null, 1, 1);
		provinces.performItemClick(null, 1, 1);
		assertEquals("北京市", text(main, R.id.engagement_province_textview));
		waitUntil(() -> rows(list).getCount() == 1 && topic(list, 0).equals("北京茶会"));

		// Position 0, all, lifts the area filter and brings back the first page of six.
		filter(main, R.id.engagement_province_textview, R.id.province_listview, 0);
		waitUntil(() -> rows(list).getCount() == 6);
	}

	@Test
	public void aProvinceOnlyTappedOnceIsNotSearched() {
		seed();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = engagementTab(main, 6);
		String area = text(main, R.id.engagement_province_textview);
		main.findViewById(R.id.engagement_province_textview).performClick();
		ListView provinces = (ListView) popup().getContentView().findViewById(R.id.province_listview);
		// A single tap only opens the cities; dismissing the popup keeps the previous area, so the
		// later time search still uses it and returns six.
		provinces.performItemClick(null, 1, 1);
		popup().dismiss();
		filter(main, R.id.engagement_time_section_textview, R.id.time_section_listview, 4);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(area, text(main, R.id.engagement_province_textview));
		assertEquals(6, rows(list).getCount());
	}

	@Test
	public void aRecycledRowDropsThePictureOfTheOneBefore() {
		owner = state.addAccount("13800000001", "pw", State.CUSTOMER);
		long now = System.currentTimeMillis();
		// Only this engagement has a picture, so reusing its row for the next one must remove it.
		state.engagement.add(owner, "有图的茶会", now + DAY, "四川省成都市青羊区", "人民南路一段").imgUrl = "images/goods1.png";
		state.engagement.add(owner, "无图的茶会", now + DAY, "四川省成都市青羊区", "人民南路一段");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = engagementTab(main, 2);
		assertEquals("有图的茶会", topic(list, 0));
		View row = row(list, 0);
		ImageView picture = (ImageView) row.findViewById(R.id.engagement_item_imageview);
		waitUntil(() -> {
			// Idling 50 ms per poll lets the picture's load be delivered to the main thread.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return picture.getDrawable() != null;
		});
		// Hands row 0's view to the adapter as the recycled view for the picture-less row.
		rows(list).getView(1, row, list);
		assertNull(picture.getDrawable());
	}

	@Test
	public void joiningAndFollowingFromARowFollowTheServer() {
		seed();
		State.Account me = login("13900000000", "pw", State.CUSTOMER);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = engagementTab(main, 6);
		Engagement first = state.engagement.engagements().get(0);
		// No applicants yet, so the row shows the empty-apply text.
		assertEquals("暂无人报名哦", text(row(list, 0).findViewById(R.id.engagement_apply_textview)));

		row(list, 0).findViewById(R.id.engagement_appointments_button).performClick();
		waitUntil(() -> "已赴约".equals(text(row(list, 0).findViewById(R.id.engagement_appointments_button))));
		assertEquals("已有1人赴约", text(row(list, 0).findViewById(R.id.engagement_apply_textview)));
		assertNotNull(state.engagement.application(first, me.id));
		// Joining also sets the owner's appointmentNews flag.
		assertTrue(owner.appointmentNews);
		row(list, 0).findViewById(R.id.engagement_attention_button).performClick();
		waitUntil(() -> "已关注".equals(text(row(list, 0).findViewById(R.id.engagement_attention_button))));
		assertTrue(first.followers.contains(me));

		// A second tap on each button cancels it, and the server's lists are empty after both.
		row(list, 0).findViewById(R.id.engagement_appointments_button).performClick();
		waitUntil(() -> "赴约".equals(text(row(list, 0).findViewById(R.id.engagement_appointments_button))));
		row(list, 0).findViewById(R.id.engagement_attention_button).performClick();
		waitUntil(() -> "关注".equals(text(row(list, 0).findViewById(R.id.engagement_attention_button))));
		assertTrue(first.applicants.isEmpty() && first.followers.isEmpty());
	}

	@Test
	public void aVisitorWhoJoinsIsAskedToLogIn() {
		seed();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = engagementTab(main, 6);
		// A visitor's join tap shows the login question instead of joining.
		row(list, 0).findViewById(R.id.engagement_appointments_button).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "您还未登录，是否先进行登录？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The tap did not join, so the first engagement still has no applicants.
		assertTrue(state.engagement.engagements().get(0).applicants.isEmpty());
	}

	@Test
	public void aChangedLocationMovesTheListToTheSearchedPlace() {
		seed();
		locate();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = controller.get();
		ListView list = engagementTab(main, 6);
		filter(main, R.id.engagement_distance_textview, R.id.distance_listview, 1);
		// 5 km keeps the six nearby rows on the first page, the first from the nearby group.
		waitUntil(() -> rows(list).getCount() == 6 && topic(list, 0).startsWith("青羊"));

		main.findViewById(R.id.center_button).performClick();
		Intent change = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangeLocationActivity.class.getName(), change.getComponent().getClassName());
		// The main screen is stopped while the change screen is in front, and the place is changed
		// in that time.
		controller.pause().stop();
		changePlace(change, "三里屯", "39.92", "116.44");
		controller.restart().start().resume();

		// After restart the center button shows the new street, and within the kept distance
		// filter only the Beijing engagement remains.
		assertEquals("三里屯", text(main, R.id.center_button));
		waitUntil(() -> rows(list).getCount() == 1 && topic(list, 0).equals("北京茶会"));
	}
}
