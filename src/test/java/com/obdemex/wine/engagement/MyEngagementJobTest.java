package com.obdemex.wine.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.LaunchEngagementActivity;
import com.obdemex.wine.android.activity.MyEngagementActivity;
import com.obdemex.wine.android.activity.ToHaveMyEngagementActivity;
import com.obdemex.wine.controller.UiController;

import stub.server.EngagementState;
import stub.server.EngagementState.Engagement;
import stub.server.State;

public class MyEngagementJobTest extends EngagementTestBase {

	/** As UiController.toMyEngagementActivity starts it from the Mine tab (1 mine, 2 applied, 3 finished). */
	static Activity mine(int wantShow) {
		Activity from = from();
		// The controller only starts an intent, and next() builds the started MyEngagementActivity
		// from it.
		UiController.toMyEngagementActivity(from, wantShow);
		return next(from, MyEngagementActivity.class);
	}

	@Test
	public void myApplicationsShowTheirAnswerAndAPendingOneIsCancelled() {
		State.Account owner = state.addAccount("13800000001", "pw", State.CUSTOMER);
		State.Account me = login("13900000000", "pw", State.CUSTOMER);
		Engagement pending = state.engagement.add(owner, "喝普洱", System.currentTimeMillis() + DAY, "四川省", "");
		Engagement agreed = state.engagement.add(owner, "喝龙井", System.currentTimeMillis() + DAY, "四川省", "");
		state.engagement.apply(pending, me);
		// apply returns the application, whose status is set to AGREED directly in the stub state.
		state.engagement.apply(agreed, me).status = EngagementState.AGREED;

		Activity a = mine(2);
		ListView list = (ListView) a.findViewById(R.id.show_engagement_listview);
		// Mode 2 lists both applications, with the agreed 喝龙井 in row 0 and the pending one in row
		// 1.
		waitUntil(() -> rows(list).getCount() == 2);
		assertEquals("我的赴约", text(a, R.id.center_button));
		View first = row(list, 0);
		assertEquals("喝龙井", text(first.findViewById(R.id.show_engagement_content_textview)));
		assertEquals("赴约申请已同意", text(first.findViewById(R.id.show_engagement_title_textview)));
		// An agreed application can no longer be cancelled, so its cancel button is disabled.
		assertFalse(first.findViewById(R.id.engagement_appointment_cancel_button).isEnabled());
		View second = row(list, 1);
		assertEquals("赴约申请待同意", text(second.findViewById(R.id.show_engagement_title_textview)));
		// Cancelling the pending application removes its row and deletes the application from the
		// stub state.
		second.findViewById(R.id.engagement_appointment_cancel_button).performClick();
		waitUntil(() -> rows(list).getCount() == 1);
		assertNull(state.engagement.application(pending, me.id));
	}

	@Test
	public void aCancelOnTheSecondPageRebuildsTheListFromPageOne() {
		State.Account owner = state.addAccount("13800000001", "pw", State.CUSTOMER);
		State.Account me = login("13900000000", "pw", State.CUSTOMER);
		// Eight applications fill one page of 6 and a second page of 2.
		for (int i = 1; i <= 8; i++) {
			state.engagement.apply(state.engagement.add(owner, "茶会" + i, System.currentTimeMillis() + DAY, "四川省", ""), me);
		}
		Activity a = mine(2);
		ListView list = (ListView) a.findViewById(R.id.show_engagement_listview);
		waitUntil(() -> rows(list).getCount() == 6);
		EngagementListJobTest.scrollToEnd(list);
		waitUntil(() -> rows(list).getCount() == 8);
		String cancelled = text(row(list, 7).findViewById(R.id.show_engagement_content_textview));
		// Row 7 is on the second page. Cancelling it reloads from page one, so the count drops
		// back to 6 rather than to 7.
		row(list, 7).findViewById(R.id.engagement_appointment_cancel_button).performClick();
		waitUntil(() -> rows(list).getCount() == 6);
		EngagementListJobTest.scrollToEnd(list);
		// After the reload, one more scroll fetches the single row left on page two, and none of
		// the seven rows is the cancelled one.
		waitUntil(() -> rows(list).getCount() == 7);
		for (int i = 0; i < 7; i++) {
			assertFalse(cancelled.equals(text(row(list, i).findViewById(R.id.show_engagement_content_textview))));
		}
	}

	@Test
	public void anEmptyListShowsWhatAReturnBringsAndKeepsItPastAPageOfEndedOnes() {
		State.Account me = login("13900000000", "pw", State.CUSTOMER);
		Activity from = from();
		UiController.toMyEngagementActivity(from, 1);
		// started() captures the intent so the test keeps its own ActivityController and can drive
		// the lifecycle itself.
		ActivityController<MyEngagementActivity> c = Robolectric
				.buildActivity(MyEngagementActivity.class, started(from, MyEngagementActivity.class)).setup();
		Activity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.show_engagement_listview);
		View empty = a.findViewById(R.id.my_engagement_no_data_layout);
		// With no engagements, the empty layout shows in place of the list.
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.to_engagement_button).performClick();
		started(a, LaunchEngagementActivity.class);
		// Stops the list as leaving for the form would, so the new data is seen only when the list
		// restarts.
		c.pause().stop();
		// six that have ended, then six to come: the second page holds only ended ones, which this list leaves out
		for (int i = 1; i <= 12; i++) {
			// i <= 6 puts 茶会1 to 茶会6 a day in the past, and 茶会7 to 茶会12 a day ahead.
			state.engagement.add(me, "茶会" + i, System.currentTimeMillis() + (i <= 6 ? -DAY : DAY), "四川省", "");
		}
		// Coming back makes the list reload, and it now finds the six upcoming engagements.
		c.restart().resume();
		waitUntil(() -> rows(list).getCount() == 6);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());

		// Scrolling fetches page two, which is entirely filtered out. The list still stays visible
		// with its 6 rows and shows the load-full footer rather than falling back to the empty
		// layout.
		EngagementListJobTest.scrollToEnd(list);
		waitUntil(() -> list.findViewById(R.id.loadFull).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(6, rows(list).getCount());
	}

	@Test
	public void myEngagementsApplicantsAreAgreedToOrIgnored() {
		State.Account me = login("13900000000", "pw", State.CUSTOMER);
		State.Account li = state.addAccount("13800000001", "pw", State.CUSTOMER);
		li.nickname = "小李";
		State.Account wang = state.addAccount("13800000002", "pw", State.CUSTOMER);
		wang.nickname = "小王";
		Engagement e = state.engagement.add(me, "周末品茶", System.currentTimeMillis() + DAY, "四川省", "");
		state.engagement.apply(e, li);
		state.engagement.apply(e, wang);

		Activity a = mine(1);
		ListView list = (ListView) a.findViewById(R.id.show_engagement_listview);
		waitUntil(() -> rows(list).getCount() == 1);
		View row = row(list, 0);
		// With applicants present, mode 1 titles the row 已有人赴约, and its to-button opens the
		// applicant screen for that engagement.
		assertEquals("已有人赴约", text(row.findViewById(R.id.show_engagement_title_textview)));
		row.findViewById(R.id.show_engagement_to_button).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		Activity applicants = Robolectric.buildActivity(ToHaveMyEngagementActivity.class, intent).setup().get();
		ListView people = (ListView) applicants.findViewById(R.id.to_have_my_engagement_listview);
		waitUntil(() -> rows(people).getCount() == 2);
		assertEquals("周末品茶", text(applicants, R.id.to_have_my_engagement_topic_textview));
		assertEquals("已有2人赴约", text(applicants, R.id.to_have_my_engagement_apply_textview));
		// 小李 applied first and is row 0.
		assertEquals("小李", text(row(people, 0).findViewById(R.id.item_to_have_engagement_user_nickname_textview)));

		// Agreeing keeps the row and shows its agreed marker, while ignoring removes the row. Both
		// end in a toast and a stored status.
		row(people, 0).findViewById(R.id.item_to_have_engagement_agree_button).performClick();
		waitUntil(() -> row(people, 0).findViewById(R.id.item_to_have_engagement_agrd_agree_button)
				.getVisibility() == View.VISIBLE);
		assertEquals("已同意该人赴约", ShadowToast.getTextOfLatestToast());
		// 小王 is still row 1 because the agreed row stays in the list.
		row(people, 1).findViewById(R.id.item_to_have_engagement_ignore_button).performClick();
		waitUntil(() -> rows(people).getCount() == 1);
		assertEquals("已忽略该人赴约", ShadowToast.getTextOfLatestToast());
		assertEquals(EngagementState.AGREED, state.engagement.application(e, li.id).status);
		assertEquals(EngagementState.IGNORED, state.engagement.application(e, wang.id).status);
	}

	@Test
	public void aRecycledApplicantRowDropsTheAvatarOfTheOneBefore() {
		State.Account me = login("13900000000", "pw", State.CUSTOMER);
		State.Account li = state.addAccount("13800000001", "pw", State.CUSTOMER);
		// Only the first applicant has an avatar path. The second has none and shows the user_head
		// placeholder.
		li.headImg = "images/goods1.png";
		Engagement e = state.engagement.add(me, "周末品茶", System.currentTimeMillis() + DAY, "四川省", "");
		state.engagement.apply(e, li);
		state.engagement.apply(e, state.addAccount("13800000002", "pw", State.CUSTOMER));

		Activity from = from();
		UiController.toTohaveMyEngagementActivity(from, e.id);
		Activity applicants = next(from, ToHaveMyEngagementActivity.class);
		ListView people = (ListView) applicants.findViewById(R.id.to_have_my_engagement_listview);
		waitUntil(() -> rows(people).getCount() == 2);
		View row = row(people, 0);
		ImageView head = (ImageView) row.findViewById(R.id.item_to_have_engagement_user_head_imageview);
		// Idles the main looper in 50 ms steps so Picasso's load can complete and set the fetched
		// avatar.
		waitUntil(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// Picasso clears the view until the avatar comes
			return head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.user_head;
		});
		// Binds applicant 2 into row 0's view. The adapter has to reset the image to user_head, or
		// the first applicant's avatar would remain.
		rows(people).getView(1, row, people);
		assertEquals(R.drawable.user_head, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aFinishedEngagementIsShownOffOnce() {
		State.Account me = login("13900000000", "pw", State.CUSTOMER);
		// The engagement ended a day ago, so mode 3 lists it.
		Engagement e = state.engagement.add(me, "上周的茶会", System.currentTimeMillis() - DAY, "四川省", "");

		Activity a = mine(3);
		ListView list = (ListView) a.findViewById(R.id.show_engagement_listview);
		waitUntil(() -> rows(list).getCount() == 1);
		View row = row(list, 0);
		assertEquals("约会已结束", text(row.findViewById(R.id.show_engagement_title_textview)));
		assertEquals("晒约", text(row.findViewById(R.id.show_engagement_to_button)));
		// Showing it off keeps the row, turns the button to 已晒过 and records the account in
		// shownBy.
		row.findViewById(R.id.show_engagement_to_button).performClick();
		waitUntil(() -> rows(list).getCount() == 1
				&& "已晒过".equals(text(row(list, 0).findViewById(R.id.show_engagement_to_button))));
		assertEquals("晒约成功", ShadowToast.getTextOfLatestToast());
		assertTrue(e.shownBy.contains(me));
	}
}
