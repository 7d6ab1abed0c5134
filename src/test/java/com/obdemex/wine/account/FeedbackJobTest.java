/*
 * Checks the feedback screen against the server state. The first test seeds eight alternating
 * customer and reply messages and sees the newest six. It then pulls down twice, first loading the
 * older two and then reaching the end, and finally sends a message. The second test makes the
 * query and save endpoints fail once each and checks that both can be tried again. rows flattens
 * the adapter data into one string for comparison, and pull fakes a finger drag with raw touch
 * events.
 */
package com.obdemex.wine.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.FeedbackActivity;
import com.obdemex.wine.javabean.FeedbackBean;

import stub.server.State;

/** Job 8: the feedback conversation, paged by pulling down, and sending a message that appears in it. */
public class FeedbackJobTest extends AccountTestBase {

	/** The messages shown, oldest first (the list's first row is the pull header). */
	private static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		// Starts after the header views so the pull header is skipped; getItemAtPosition takes
		// positions that count the headers, so the loop works in list positions.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			FeedbackBean f = (FeedbackBean) list.getItemAtPosition(i);
			// A true isMsgType renders as '<' and a false one as '>'. For example, seeded message
			// 4 is even, so it is a reply and shows as '<m4'.
			b.append(f.isMsgType() ? "<" : ">").append(f.getContent()).append(' ');
		}
		return b.toString().trim();
	}

	/** A finger drags the list down: it scrolls to the top, then pulls the header out and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px down and moves 40 px in each of 60 steps, ending 2410 px lower
		// over 600 ms of event time. It is released at 700 ms.
		float y = 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 60; i++) {
			y += 40;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void pageTheConversationAndSendAMessage() {
		State.Account me = login("13800000041", "abc123", State.CUSTOMER);
		String id = String.valueOf(me.id);
		for (int i = 1; i <= 8; i++) {
			// Even-numbered messages are replies, so the expected rows alternate '>' and '<'.
			boolean reply = i % 2 == 0;
			state.profile.addFeedback(State.CUSTOMER, id, reply, reply ? "客服" : "13800000041", "m" + i, -1,
					"2015-06-0" + i + " 10:00:00");
		}
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.feedback_listview);
		waitUntil(() -> list.getCount() > 1);
		// Only the newest six of the eight show at first; m1 and m2 must arrive with the first
		// pull.
		assertEquals(">m3 <m4 >m5 <m6 >m7 <m8", rows(list));

		pull(list);
		waitUntil(() -> rows(list).startsWith(">m1"));
		assertEquals(">m1 <m2 >m3 <m4 >m5 <m6 >m7 <m8", rows(list));
		pull(list);
		// A second pull has nothing older to load, so the header reports that all data is loaded
		// and the rows stay as they are.
		waitUntil(() -> "已加载所有数据！".equals(text(a, R.id.pull_to_refresh_updated_at)));

		click(a, R.id.btn_send);
		// Sending with an empty input box is refused on the device with a toast.
		assertEquals("请先输入要反馈的内容~~", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_sendmessage, "希望多些绿茶");
		click(a, R.id.btn_send);
		// The button is already disabled straight after the tap, before any reply has come.
		assertFalse(a.findViewById(R.id.btn_send).isEnabled());
		waitUntil(() -> rows(list).endsWith(">希望多些绿茶"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the next frame draws the list
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("希望多些绿茶", ((TextView) last.findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals("", text(a, R.id.et_sendmessage));
		// Eight seeded messages plus the one sent make nine on the server side, which shows
		// exactly one save went through.
		assertEquals(9, state.profile.conversation(State.CUSTOMER, id).size());
	}

	@Test
	public void aFailedPullOrSendCanBeTriedAgain() {
		State.Account me = login("13800000041", "abc123", State.CUSTOMER);
		String id = String.valueOf(me.id);
		for (int i = 1; i <= 8; i++) {
			state.profile.addFeedback(State.CUSTOMER, id, false, "13800000041", "m" + i, -1, "2015-06-0" + i + " 10:00:00");
		}
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.feedback_listview);
		waitUntil(() -> list.getCount() > 1);

		// With the query endpoint down, the header shows its loading text. It must leave that text
		// once the failure comes back, rather than stay stuck.
		server.setDown("feedBack/query", true);
		pull(list);
		assertEquals("正在加载...", text(a, R.id.pull_to_refresh_text));
		waitUntil(() -> !"正在加载...".equals(text(a, R.id.pull_to_refresh_text)));
		server.setDown("feedBack/query", false);
		pull(list);
		waitUntil(() -> rows(list).startsWith(">m1"));
		assertEquals(">m1 >m2 >m3 >m4 >m5 >m6 >m7 >m8", rows(list));

		// A failed save re-enables the send button. The retry then appends the message and leaves
		// the button enabled, and the count of nine shows that the failed attempt saved nothing.
		server.setDown("feedBack/save", true);
		type(a, R.id.et_sendmessage, "希望多些绿茶");
		click(a, R.id.btn_send);
		waitUntil(() -> a.findViewById(R.id.btn_send).isEnabled());
		server.setDown("feedBack/save", false);
		click(a, R.id.btn_send);
		waitUntil(() -> rows(list).endsWith(">希望多些绿茶"));
		assertTrue(a.findViewById(R.id.btn_send).isEnabled());
		assertEquals(9, state.profile.conversation(State.CUSTOMER, id).size());
	}
}
