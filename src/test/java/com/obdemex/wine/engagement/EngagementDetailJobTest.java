/*
 * Robolectric tests of the engagement detail screen, opened through UiController as the app opens
 * it. The first seeds an engagement with one applicant, then checks the shown counts, joining,
 * following, the map link and reporting through the popup, reading each result back from the
 * shared stub state. The others cover a detail that failed to load and a visitor who logs in from
 * the prompt while the screen is stopped.
 */
package com.obdemex.wine.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.EngagementDetailActivity;
import com.obdemex.wine.android.activity.LoginActivity;
import com.obdemex.wine.android.activity.MapViewActivity;
import com.obdemex.wine.controller.UiController;

import stub.server.EngagementState.Engagement;
import stub.server.ShakeTalkState;
import stub.server.State;

public class EngagementDetailJobTest extends EngagementTestBase {

	/**
	 * Starts the detail screen from a helper activity so it receives the app's own extras for this
	 * id.
	 */
	static Activity detail(int id) {
		Activity from = from();
		UiController.toEngagementDetailActivity(from, id);
		return next(from, EngagementDetailActivity.class);
	}

	@Test
	public void detailShowsItJoinsFollowsOpensTheMapAndReports() {
		State.Account owner = state.addAccount("13800000001", "pw", State.CUSTOMER);
		// An eight-character nickname is expected to show as its first seven characters and an
		// ellipsis.
		owner.nickname = "一二三四五六七八";
		Engagement e = state.engagement.add(owner, "周末品茶", System.currentTimeMillis() + DAY, "四川省成都市青羊区",
				"人民南路一段1号");
		e.personNumber = 4;
		// One other account has already joined, so the counts start at one applicant and no
		// followers.
		state.engagement.apply(e, state.addAccount("13800000002", "pw", State.CUSTOMER));
		State.Account me = login("13900000000", "pw", State.CUSTOMER);

		Activity a = detail(e.id);
		waitUntil(() -> text(a, R.id.engagement_detail_topic_textview).equals("周末品茶"));
		assertEquals("一二三四五六七...", text(a, R.id.engagement_detail_user_nickname_textview));
		assertEquals("四川省成都市青羊区人民南路一段1号", text(a, R.id.engagement_detail_address_textview));
		assertEquals("4人", text(a, R.id.engagement_detail_appointment_max_num_textview));
		assertEquals("已有1人赴约", text(a, R.id.engagement_detail_appointment_num_textview));
		assertEquals("暂时还没有人关注", text(a, R.id.engagement_detail_subscribe_num_textview));
		// one avatar of who joined, then the trailing button
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.engagement_detail_appointment_user_header_layout))
				.getChildCount());

		// Joining changes the button and the count from the server reply and records an
		// application for the logged-in account.
		a.findViewById(R.id.engagement_detail_appointments_button).performClick();
		waitUntil(() -> text(a, R.id.engagement_detail_appointments_button).equals("已赴约"));
		assertEquals("已有2人赴约", text(a, R.id.engagement_detail_appointment_num_textview));
		assertNotNull(state.engagement.application(e, me.id));
		// Following likewise raises the follower count from none to one.
		a.findViewById(R.id.engagement_detail_attention_button).performClick();
		waitUntil(() -> text(a, R.id.engagement_detail_attention_button).equals("已关注"));
		assertEquals("已有1人关注", text(a, R.id.engagement_detail_subscribe_num_textview));

		a.findViewById(R.id.engagement_detail_address_textview).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		// 0 is the fallback for a missing extra, so the check fails unless the map receives the
		// place's latitude.
		assertEquals(30.663456, map.getDoubleExtra("latitude", 0), 1e-9);

		a.findViewById(R.id.right_button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View report = popup.getContentView();
		// The reason is tapped and the message typed inside the popup before it is submitted.
		report.findViewById(R.id.radio_advertising).performClick();
		((EditText) report.findViewById(R.id.report_message_textedit)).setText("全是广告");
		report.findViewById(R.id.report_sub_button).performClick();
		waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// The report is stored with type appointment, the engagement's id, the checked reason's
		// key and the typed text.
		ShakeTalkState.Report r = state.shakeTalk.reports().get(0);
		assertEquals("appointment", r.type);
		assertEquals(e.id, r.reportId);
		assertEquals("advertising", r.reportType);
		assertEquals("全是广告", r.content);

		// opened again, the popup sends the type that it shows checked
		a.findViewById(R.id.right_button).performClick();
		View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		RadioGroup types = (RadioGroup) again.findViewById(R.id.report_type_radiogroup);
		// The checked button's tag is the value the screen sends, so the second report must carry
		// the type the popup shows checked.
		Object shown = again.findViewById(types.getCheckedRadioButtonId()).getTag();
		again.findViewById(R.id.report_sub_button).performClick();
		waitUntil(() -> state.shakeTalk.reports().size() == 2);
		assertEquals(shown, state.shakeTalk.reports().get(1).reportType);
	}

	@Test
	public void theAddressOfADetailThatFailedToLoadOpensNothing() {
		// With the detail request failing there is no address to map, so tapping the address must
		// start nothing.
		server.setDown("appointment/detail", true);
		Activity a = detail(1);
		waitToast("访问网络失败了，先检查一下网络吧！");
		a.findViewById(R.id.engagement_detail_address_textview).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aVisitorWhoLogsInFromThePromptFollowsAsThatUser() {
		State.Account owner = state.addAccount("13800000001", "pw", State.CUSTOMER);
		Engagement e = state.engagement.add(owner, "周末品茶", System.currentTimeMillis() + DAY, "四川省", "");
		Activity from = from();
		UiController.toEngagementDetailActivity(from, e.id);
		// The controller is kept so the screen can be paused and stopped, then restarted and
		// resumed around the login.
		ActivityController<EngagementDetailActivity> c = Robolectric
				.buildActivity(EngagementDetailActivity.class, started(from, EngagementDetailActivity.class)).setup();
		Activity a = c.get();
		waitUntil(() -> text(a, R.id.engagement_detail_topic_textview).equals("周末品茶"));
		a.findViewById(R.id.engagement_detail_attention_button).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Confirming the prompt is expected to start LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		started(a, LoginActivity.class);
		// Logging in while the screen is stopped stands for the login screen being in front; after
		// restart the prompt must be closed.
		c.pause().stop();
		State.Account me = login("13900000000", "pw", State.CUSTOMER);
		c.restart().resume();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		a.findViewById(R.id.engagement_detail_attention_button).performClick();
		waitUntil(() -> text(a, R.id.engagement_detail_attention_button).equals("已关注"));
		// The follow is recorded for the account that logged in from the prompt.
		assertTrue(e.followers.contains(me));
	}
}
