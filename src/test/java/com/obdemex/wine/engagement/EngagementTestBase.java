/*
 * Helpers shared by the engagement job tests. locate() starts LocationService and blocks until
 * SingleBDLocation holds a street, so a test that reads the device position must call it before it
 * opens a screen. rows() unwraps the footer-carrying HeaderViewListAdapter that an AutoListView
 * installs, so row(list, i) counts data rows only, and index 0 is the first engagement rather than
 * a header.
 */
package com.obdemex.wine.engagement;

import org.robolectric.Robolectric;

import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.obdemex.wine.JobTestBase;
import com.obdemex.wine.android.service.LocationService;
import com.obdemex.wine.android.service.SingleBDLocation;

/** The engagement area's job tests: the position fix, and short ways to read a list's rows. */
public abstract class EngagementTestBase extends JobTestBase {

	/**
	 * Milliseconds in one day. Tests add it to the current time to make an engagement that lies
	 * ahead, or subtract it to make one that has ended.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	/** The position fix, as MainActivity's LocationService gets it at start. */
	static void locate() {
		Robolectric.buildService(LocationService.class).create();
		// The fix arrives after create() returns, so the test polls for the street rather than
		// reading it at once.
		waitUntil(() -> SingleBDLocation.location.getStreet() != null);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The list's own adapter (an AutoListView wraps it for its footer). */
	static Adapter rows(ListView list) {
		Adapter adapter = list.getAdapter();
		// A list without header or footer views returns its own adapter, so the unwrap is applied
		// only when the wrapper is present.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	/** Row i as the list's adapter binds it. */
	static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row. Each call therefore returns a
		// new View bound to item i, not the View the list itself shows.
		return rows(list).getView(i, null, list);
	}
}
