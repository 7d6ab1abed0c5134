/*
 * Helpers for the home job tests. startMain() builds MainActivity and runs it through setup.
 * addEightStores() seeds two pages of stores. rows() and row() index a list's adapter past its
 * header views, so row 0 is the first data item.
 */
package com.obdemex.wine.home;

import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.obdemex.wine.JobTestBase;
import com.obdemex.wine.android.activity.MainActivity;

/** The home shell's job tests: the app started at MainActivity, and the lists it shows. */
public abstract class HomeTestBase extends JobTestBase {

	/** MainActivity as GuideActivity's button starts it, on its home tab. */
	protected static ActivityController<MainActivity> startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Eight stores, 茶馆1 to 茶馆8, each farther from the device's position than the one before: two pages. */
	protected void addEightStores() {
		for (int i = 1; i <= 8; i++) {
			// Latitude rises by 0.01 per store from the fix's 30.663456, so store 1 is nearest and
			// store 8 farthest.
			state.addStore("茶馆" + i, "成都市", "0288000000" + i, 30.663456 + i * 0.01, 104.072227, "images/store1.png", "20");
		}
	}

	/** The rows a list shows, without its headers and footer. */
	protected static int rows(ListView list) {
		// Takes headers and footers off the adapter count. A page of 6 with one footer reads 7
		// from the adapter and 6 here.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The adapter's item at a row. */
	protected static Object row(ListView list, int i) {
		return list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
