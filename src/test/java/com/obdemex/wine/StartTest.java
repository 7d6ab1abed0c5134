/*
 * Drives the app from its first screen to the home tab under native graphics. It seeds two stores
 * and one banner, opens GuideActivity and taps its go-home button, then checks that the recorded
 * intent names MainActivity. MainActivity is built from that same intent, and the test waits until
 * the store list has two rows and the banner pager's first page shows an image. It then asserts
 * the row order and the banner count, and snapshot saves a PNG of each screen. picassoShown moves
 * the main looper clock on every check, which lets the waits make progress.
 */
package com.obdemex.wine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.app.GuideActivity;
import com.obdemex.wine.android.activity.MainActivity;
import com.obdemex.wine.home.HomeTestBase;
import com.obdemex.wine.javabean.StoreBean;

/**
 * The start: the launcher (the guide) through its button to the home tab, which lists the stores nearest first and
 * shows the banner. Writes a PNG of each screen into the build directory (target/).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends HomeTestBase {

	@Test
	public void guideLeadsToHomeTabWithStoresAndBanner() throws Exception {
		// The stores are added in the reverse of the expected row order, so the assertions below
		// test the list's own ordering rather than insertion order.
		state.addStore("城北茶行", "成都市金牛区", "02880000002", 30.70, 104.10, "images/store2.png", "30");
		state.addStore("春熙茶馆", "成都市锦江区", "02880000001", 30.6636, 104.0724, "images/store1.png", "20");
		state.addBanner("images/banner1.png");

		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The decor view has no size until layout has run, and Bitmap.createBitmap rejects a width
		// of 0, so snapshot must wait for this.
		waitUntil(() -> guide.getWindow().getDecorView().getWidth() > 0);
		snapshot(guide, "start-1-guide.png");
		guide.findViewById(R.id.gohome_button).performClick();
		// Robolectric records the intent instead of starting the activity, so the next screen has
		// to be built by hand from it.
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = (ListView) main.findViewById(R.id.store_listview);
		ViewPager banners = (ViewPager) main.findViewById(R.id.home_header_manage_viewPager);
		// Each evaluation of picassoShown advances the looper clock by 50 ms, which is what lets
		// the batched image delivery reach the banner page.
		waitUntil(() -> rows(list) == 2
				&& banners.getAdapter() != null && banners.getChildCount() > 0
				&& picassoShown((ImageView) banners.getChildAt(0)));
		assertEquals("春熙茶馆", ((StoreBean) row(list, 0)).getName());
		assertEquals("城北茶行", ((StoreBean) row(list, 1)).getName());
		assertEquals(1, banners.getAdapter().getCount());
		// Store thumbnails load apart from the banner, so this second wait keeps the snapshot from
		// catching empty image views.
		waitUntil(() -> storeImagesShown(list));
		snapshot(main, "start-2-home.png");
	}

	/**
	 * True only when every laid-out row that has a store image view shows a drawable and at least
	 * one such row exists. An empty list gives false, so the wait cannot pass before rows are laid
	 * out. A check over two rows moves the clock 100 ms.
	 */
	private static boolean storeImagesShown(ListView list) {
		int rows = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.store_imageview);
			if (image != null) {
				if (!picassoShown(image)) {
					return false;
				}
				rows++;
			}
		}
		return rows > 0;
	}

	/**
	 * Whether Picasso has put its image in: Picasso's dispatcher hands finished images to the main thread in batches
	 * after a delay on the looper clock, so the clock is moved on while waiting.
	 */
	static boolean picassoShown(ImageView image) {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		return image.getDrawable() != null;
	}

	/** Draws the activity's window into a PNG in the build directory (where resources.ap_ is). */
	static void snapshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Uses the decor view's current size, so callers must wait for layout first; ARGB_8888
		// keeps full colour in the PNG.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		Properties config = new Properties();
		// The test config on the classpath gives the resource apk path, and its parent folder
		// becomes the output folder. If the resource is absent, getResourceAsStream returns null
		// and load throws.
		config.load(StartTest.class.getResourceAsStream("/com/android/tools/test_config.properties"));
		File dir = new File(config.getProperty("android_resource_apk")).getParentFile();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		// The quality argument is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
