/*
 * A Robolectric test of the monthly sign-in calendar: it marks yesterday as signed in the shared
 * stub state, opens the screen, and reads the grid to tell signed days from unsigned ones. cell
 * finds a day's text view by scanning the grid, and green tests the signed marker, so every check
 * goes through the views; signing twice must earn points only once.
 */
package com.obdemex.wine.account;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.SigninActivity;

import stub.server.ProfileState;
import stub.server.State;

/** Job 4: the month's calendar with the days signed, signing in today once, and the points it earns. */
public class SigninJobTest extends AccountTestBase {

	/** The calendar cell that shows this day of the month. */
	private static TextView cell(SigninActivity a, int day) {
		// Each grid child is a container whose first child holds the day number; the first cell
		// whose text matches wins, and an AssertionError is thrown when none does.
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.calendarGrid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = (TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
			if (String.valueOf(day).equals(t.getText().toString())) {
				return t;
			}
		}
		throw new AssertionError("no cell for day " + day);
	}

	private static boolean green(TextView cell) {
		// A signed day has a plain green ColorDrawable background; any other background, or none,
		// counts as unsigned.
		return cell.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) cell.getBackground()).getColor() == Color.GREEN;
	}

	@Test
	public void signInTodayOnceAndEarnPoints() {
		State.Account account = login("13800000011", "abc123", State.CUSTOMER);
		Calendar today = Calendar.getInstance();
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DATE, -1);
		// Signing yesterday makes today the second day of a run, which fixes the points expected
		// below.
		state.profile.sign(account.id, yesterday);

		SigninActivity a = Robolectric.buildActivity(SigninActivity.class).setup().get();
		String month = today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月";
		// The rules text comes from the server, so its arrival marks the end of the asynchronous
		// load.
		waitUntil(() -> ProfileState.SIGN_RULE.equals(text(a, R.id.signin_rules_textview)));
		assertEquals(month, text(a, R.id.yearId));
		// On the 1st of a month yesterday falls in the previous month and has no cell here, so
		// this check is skipped then.
		if (yesterday.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
			assertEquals(true, green(cell(a, yesterday.get(Calendar.DATE))));
		}
		TextView todayCell = cell(a, today.get(Calendar.DATE));
		assertEquals(false, green(todayCell));

		click(a, R.id.signin_button1);
		waitUntil(() -> green(todayCell));
		// the second day of a run earns one more than the base
		assertEquals(1, state.points(account.id, "increase_sign").size());
		assertEquals(ProfileState.SIGN_BASE + 1, state.points(account.id, "increase_sign").get(0).integral);

		// A second tap must add no points: the count stays at one and the already-signed toast
		// appears.
		click(a, R.id.signin_button1);
		waitToast("今天已签到");
		assertEquals(1, state.points(account.id, "increase_sign").size());
	}
}
