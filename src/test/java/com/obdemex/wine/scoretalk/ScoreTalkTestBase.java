/*
 * Helpers shared by the shake, points and wine-talk job tests, built on JobTestBase. The helpers
 * unwrap a list's row adapter and simulate scrolling by measuring and laying out the list at a
 * chosen height. They also follow a click to the activity it starts. The scroll helpers depend on
 * AutoListView loading the next page when its footer is laid out in view.
 */
package com.obdemex.wine.scoretalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdemex.wine.JobTestBase;

/** What the shake, points and wine-talk job tests share: reading a screen's texts and lists. */
public abstract class ScoreTalkTestBase extends JobTestBase {

	/** The list's own rows, without header and footer. */
	static ListAdapter rows(ListView list) {
		// The cast assumes the list has a header or footer; a ListView without one has no
		// HeaderViewListAdapter, and the cast throws.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Lays the whole list out, as when the user scrolls to its end: AutoListView then loads the next page. */
	static void scrollToEnd(ListView list) {
		// A height of 8000 px lays out every row the tests use, together with the footer, as if
		// the user had reached the end.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
	}

	/** The user scrolls up, so the footer leaves the view, and back to the end: AutoListView may load again. */
	static void scrollUpAndBackToEnd(ListView list) {
		// At 100 px high, the footer falls out of view before the list is extended again.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100);
		scrollToEnd(list);
	}

	/** Clicks the view and returns the activity it starts, set up. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		// getNextStartedActivity consumes the recorded intent, so a second call would not see it
		// again.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The activity is built from the started intent, so it receives that intent's extras.
		return Robolectric.buildActivity(cls, next).setup().get();
	}
}
