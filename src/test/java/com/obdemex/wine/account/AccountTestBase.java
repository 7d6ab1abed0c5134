/*
 * Gives the account job tests small helpers on top of JobTestBase: typing into a TextView by id,
 * clicking a view by id, and writing an 8×8 solid blue PNG to a given path.
 */
package com.obdemex.wine.account;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.obdemex.wine.JobTestBase;

/** The login and profile area's job tests: a few short ways to type, tap and read a screen. */
public abstract class AccountTestBase extends JobTestBase {

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Writes a small real PNG (as a picker or a crop would leave) and returns it. */
	static File png(File file) throws Exception {
		// Creates any missing parent folders so that a path under a fresh directory can be
		// written.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
