/*
 * Checks MainActivity's Mine tab for a customer, a visitor and a store against the server state.
 * openMine builds the activity through a kept ActivityController, taps the Mine tab and waits for
 * the list header. Header and menu rows are then reached through the adapter, and each tap is
 * judged by the intents Robolectric records. The kept controller lets tests pause, stop, restart
 * and resume the activity, so the tab loads again after the server state changes. clearStarted and
 * next drain and read the recorded intent queue, so each check sees only what its own tap started.
 */
package com.obdemex.wine.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.CustomDataActivity;
import com.obdemex.wine.android.activity.FeedbackActivity;
import com.obdemex.wine.android.activity.LoginActivity;
import com.obdemex.wine.android.activity.MainActivity;
import com.obdemex.wine.android.activity.MyEngagementActivity;
import com.obdemex.wine.android.activity.MyScoreActivity;
import com.obdemex.wine.android.activity.NotificationActivity;
import com.obdemex.wine.android.activity.SettingActivity;
import com.obdemex.wine.android.activity.StoreDataActivity;
import com.obdemex.wine.android.activity.StoreVerificationActivity;
import com.obdemex.wine.android.activity.UserPrivacyActivity;
import com.obdemex.wine.android.activity.WineTalkActivity;
import com.obdemex.wine.android.constants.Constants;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import stub.server.State;

/** Job 5 and the store's side of job 9: the Mine tab's headers, menu rows, service phone and share. */
public class MineTabJobTest extends AccountTestBase {

	/**
	 * Kept so that lifecycle steps can be replayed on the same activity after the server state has
	 * changed.
	 */
	private ActivityController<MainActivity> mController;

	/** Opens the app's home and taps the Mine tab; returns once the header is built. */
	private MainActivity openMine() {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = mController.get();
		click(a, R.id.mine_layout);
		// Waits for the single header view; until it is added, position 0 would be a menu row and
		// every row position would be off by one.
		waitUntil(() -> list(a) != null && list(a).getHeaderViewsCount() == 1);
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.mine_listview);
	}

	/** Taps the menu row at this position (the header is position 0). */
	private static void row(Activity a, int position) {
		ListView list = list(a);
		// getView with no convertView builds a fresh row to pass as the clicked view, and the
		// position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static View header(Activity a) {
		// With a header added, the adapter wraps it, and getView(0) returns the header view the
		// list itself holds. That is why the waits see the tab's later updates.
		return list(a).getAdapter().getView(0, null, list(a));
	}

	/** Drops what was started so far (MainActivity's services, earlier screens). */
	private static void clearStarted(Activity a) {
		// Each call removes one recorded intent, and the loop ends when the queue is empty.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Falls back to the action for an intent with no component, such as the dial intent, and
		// gives null when nothing was started.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
	}

	@Test
	public void customerHeaderRowsPhoneAndShare() {
		State.Account me = login("13800000021", "abc123", State.CUSTOMER);
		me.nickname = "茶友小王";
		state.profile.setServicePhone("400-123-4567");
		MainActivity a = openMine();
		View head = header(a);
		// The header fills in only after the tab's data answers, so its text is waited on.
		waitUntil(() -> "茶友小王".equals(((TextView) head.findViewById(R.id.user_name)).getText().toString()));
		assertEquals(View.VISIBLE, head.findViewById(R.id.mine_head).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.user_no_login_head).getVisibility());
		TextView phone = (TextView) a.findViewById(R.id.service_tell_textview);
		waitUntil(() -> "400-123-4567".equals(phone.getText().toString()));
		// Drops anything started while opening the tab, so the reads below belong to the taps that
		// follow.
		clearStarted(a);

		a.findViewById(R.id.service_tell_call_button).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		// A dial intent rather than a call intent, so no call permission is involved.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-123-4567", dial.getDataString());
		head.findViewById(R.id.user_head_imageview).performClick();
		assertEquals(CustomDataActivity.class.getName(), next(a));
		head.findViewById(R.id.go_engagement_button).performClick();
		Intent engagements = shadowOf(a).getNextStartedActivity();
		assertEquals(MyEngagementActivity.class.getName(), engagements.getComponent().getClassName());
		// The engagements screen is told which list to show through the want_show extra, here 2.
		assertEquals(2, engagements.getIntExtra("want_show", 0));
		a.findViewById(R.id.set_button).performClick();
		assertEquals(SettingActivity.class.getName(), next(a));
		// Row targets are indexed by position minus one. The null slot is row 3, which opens a
		// share panel instead of a screen.
		String[] rows = { WineTalkActivity.class.getName(), MyScoreActivity.class.getName(), null,
				NotificationActivity.class.getName(), FeedbackActivity.class.getName() };
		// For example, position 4 expects rows[3], the notifications screen.
		for (int position : new int[] { 1, 2, 4, 5 }) {
			row(a, position);
			assertEquals(rows[position - 1], next(a));
		}

		row(a, 3);
		// The share panel is a popup, found as the application shadow's latest popup window.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		View panel = share.getContentView();
		panel.findViewById(R.id.qq_button).performClick();
		assertEquals(Constants.SHARE_DEFAULT_TITLE, Tencent.lastShareParams.getString("title"));
		assertEquals(Constants.getShareTargetUrl(), Tencent.lastShareParams.getString("targetUrl"));
		panel.findViewById(R.id.wechat_button).performClick();
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		// The two buttons of the same SDK differ only in scene: 0 for this button, 1 for the next
		// one.
		assertEquals(0, wx.scene);
		assertEquals(Constants.SHARE_DEFAULT_SUMMARY, wx.message.description);
		panel.findViewById(R.id.wechat_f_button).performClick();
		assertEquals(1, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);
		panel.findViewById(R.id.sina_button).performClick();
		assertEquals(Constants.getShareTargetUrl(), WeiboShareSDK.lastRequest.multiMessage.mediaObject.actionUrl);
		panel.findViewById(R.id.cancel_share_button).performClick();
		// The cancel button dismisses the popup.
		assertTrue(!share.isShowing());
	}

	@Test
	public void visitorHeaderLeadsToLogin() {
		MainActivity a = openMine();
		View head = header(a);
		// With no login, the visitor header shows and the user header is hidden.
		waitUntil(() -> head.findViewById(R.id.user_no_login_head).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, head.findViewById(R.id.mine_head).getVisibility());
		clearStarted(a);
		head.findViewById(R.id.all_user_login_button).performClick();
		assertEquals(LoginActivity.class.getName(), next(a));
	}

	@Test
	public void aFailedLoadClosesItsDialog() {
		// With the centre endpoint failing, the tab keeps the visitor header, and its dialog must
		// not be left showing.
		server.setDown("common/config/center", true);
		MainActivity a = openMine();
		assertEquals(View.VISIBLE, header(a).findViewById(R.id.user_no_login_head).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void leavingBeforeTheLoadAnswersThenComingBackShowsTheHeader() {
		State.Account me = login("13800000023", "abc123", State.CUSTOMER);
		me.nickname = "茶友小李";
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = mController.get();
		click(a, R.id.mine_layout);
		// Runs the pending fragment transaction now, so the tab is attached and its request is
		// sent before settings is opened.
		a.getFragmentManager().executePendingTransactions();
		// settings opened at once: the tab is stopped and removed before the reply comes
		click(a, R.id.set_button);
		// The activity is stopped and its state saved before the reply arrives.
		mController.pause().stop().saveInstanceState(new Bundle());
		// The dialog must close even though the reply comes after the stop.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Coming back reloads the tab, whose header must then show the nickname.
		mController.restart().start().resume();
		// The null check covers the time before the header is back in the view tree.
		waitUntil(() -> a.findViewById(R.id.user_name) != null && "茶友小李".equals(text(a, R.id.user_name)));
	}

	@Test
	public void storeHeaderFollowsTheReview() {
		State.Account store = login("13800000022", "abc123", State.STORE);
		MainActivity a = openMine();
		TextView status = (TextView) a.findViewById(R.id.check_status_textview);
		assertNotNull(status);
		// A store with nothing submitted is asked to submit its data.
		waitUntil(() -> "未提交审核资料,请点击提交资料".equals(status.getText().toString()));

		// a submission under review, then refused for the hand-held ID photo only
		state.profile.store(store.id).submitted = true;
		state.profile.store(store.id).storeName = "老茶馆";
		// One of the four review flags is false, so the status reads as failed, and the form later
		// marks only the hand-held ID photo as refused.
		state.profile.review(store.id, true, true, true, false);
		// Running the lifecycle again makes the tab reload the store's status.
		mController.pause().stop().restart().start().resume();
		waitUntil(() -> "店铺资料审核失败,请点击更新资料".equals(status.getText().toString()));
		clearStarted(a);
		status.performClick();
		Intent refused = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreVerificationActivity.class.getName(), refused.getComponent().getClassName());
		StoreVerificationActivity form = Robolectric.buildActivity(StoreVerificationActivity.class, refused).setup()
				.get();
		// The refused form is prefilled from the submission: the name is kept, the refused item's
		// label is changed, and the other labels stay plain.
		assertEquals("老茶馆", text(form, R.id.shop_name_editview));
		assertEquals("手持身份证照片审核失败", text(form, R.id.id_card_picture_textview));
		assertEquals("身份证号码", text(form, R.id.id_card_no_textview));
		assertEquals("营业执照", text(form, R.id.license_textview));

		// With all four flags true the review passes, and the header then shows the store name.
		state.profile.review(store.id, true, true, true, true);
		mController.pause().stop().restart().start().resume();
		waitUntil(() -> "老茶馆".equals(((TextView) a.findViewById(R.id.user_name)).getText().toString()));
		a.findViewById(R.id.transaction_manage_button).performClick();
		assertEquals(UserPrivacyActivity.class.getName(), next(a));
		// the avatar opens the store's data once the new review state has come
		waitUntil(() -> {
			// Tapped on every check because the avatar's target changes only after the new state
			// arrives; next consumes the recorded intent either way.
			a.findViewById(R.id.user_head_imageview).performClick();
			return StoreDataActivity.class.getName().equals(next(a));
		});
	}
}
