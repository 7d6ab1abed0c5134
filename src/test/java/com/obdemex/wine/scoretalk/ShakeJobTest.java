/*
 * Robolectric job tests for the shake screen and the shake result it opens. Before each test an
 * accelerometer is added to the shadow sensor manager, and shakePhone sends one strong reading to
 * its listeners. The stub ShakeTalkState sets the odds of each outcome and counts each account's
 * shakes per day. Tests open a screen, shake it, wait for the started activity or a dialog or
 * toast, and check both the screen and the server counts.
 */
package com.obdemex.wine.scoretalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Button;
import android.widget.ImageView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.LoginActivity;
import com.obdemex.wine.android.activity.ShakeActivity;
import com.obdemex.wine.android.activity.ShakeResultActivity;
import com.obdemex.wine.android.activity.StoreDetailsActivity;

import stub.server.ShakeTalkState;
import stub.server.State;

/** Shaking the phone on the shake screen (ShakeActivity) and the result it leads to (ShakeResultActivity). */
public class ShakeJobTest extends ScoreTalkTestBase {

	private ShadowSensorManager mSensors;
	private Sensor mAccelerometer;

	@Before
	public void addAccelerometer() {
		// The shadow sensor manager has no sensors until one is added, so the shake screen needs
		// this accelerometer for its listener.
		mSensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		mSensors.addSensor(mAccelerometer);
	}

	/** Opens the shake screen, shakes the phone once and returns the screen's controller. */
	private ActivityController<ShakeActivity> shake() {
		ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class).setup();
		shakePhone();
		return c;
	}

	private void shakePhone() {
		// An x reading of 15, with gravity's 9.8 on z, which the tests below show the screen
		// counts as a shake.
		mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mAccelerometer)
				.setValues(new float[] { 15f, 3f, 9.8f }).build());
	}

	private static Intent nextStarted(ShakeActivity activity) {
		// A one-element array lets the lambda keep the intent, because getNextStartedActivity
		// consumes the one it returns.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void aShakeWinsAStoreThatTheResultOpens() {
		State.Account me = login("13800000001", "123456", State.CUSTOMER);
		State.Store store = state.addStore("茶香小店", "青羊区", "02812345678", 30.6700, 104.0722, "images/store1.png", "20");
		// Only the first outcome has weight, and this test shows that outcome is a store win.
		state.shakeTalk.setShakeOdds(1, 0, 0, 0, 0);

		Intent next = nextStarted(shake().get());
		// The shake is counted on the server for today.
		assertEquals(1, state.shakeTalk.shakesUsedToday(me.id));
		assertEquals(ShakeResultActivity.class.getName(), next.getComponent().getClassName());

		ShakeResultActivity result = Robolectric.buildActivity(ShakeResultActivity.class, next).setup().get();
		assertEquals("茶香小店", text(result, R.id.shake_result_attr_name));
		// The description is the store's distance in whole metres, for example "距我120m".
		assertTrue(text(result, R.id.shake_result_attr_description).matches("距我\\d+m"));
		Button go = (Button) result.findViewById(R.id.go_seeing);
		assertEquals("查看店铺", go.getText().toString());
		assertTrue(shownWhole(go));
		go.performClick();
		Intent storeIntent = shadowOf(result).getNextStartedActivity();
		assertEquals(StoreDetailsActivity.class.getName(), storeIntent.getComponent().getClassName());
		// The store id is passed as a string extra named storeId.
		assertEquals(String.valueOf(store.id), storeIntent.getExtras().getString("storeId"));
	}

	@Test
	public void aVisitorIsAskedToLogInAndUsedUpShakesAreRefused() {
		// Nobody is logged in, so the shake must lead to the login prompt.
		ActivityController<ShakeActivity> visitor = shake();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未登录，是否先进行登录？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(visitor.get()).getComponent().getClassName());
		// Tears this screen down before another shake screen is opened.
		visitor.pause().stop().destroy();

		// the day's last free shake wins nothing; the next one is refused
		State.Account me = login("13800000001", "123456", State.CUSTOMER);
		// One short of the daily limit, so the next shake is the last free one.
		state.shakeTalk.setShakesUsedToday(me.id, ShakeTalkState.FREE_SHAKES_PER_DAY - 1);
		// Only the last outcome has weight, and the result screen shows it as the empty
		// shake_result_null background.
		state.shakeTalk.setShakeOdds(0, 0, 0, 0, 1);
		ActivityController<ShakeActivity> last = shake();
		ShakeResultActivity result = Robolectric.buildActivity(ShakeResultActivity.class, nextStarted(last.get()))
				.setup().get();
		ImageView background = (ImageView) result.findViewById(R.id.shake_result_bg_image);
		assertEquals(R.drawable.shake_result_null, shadowOf(background.getDrawable()).getCreatedFromResId());
		last.pause().stop().destroy();

		// A new shake screen opens with the limit reached; the server refuses the shake and leaves
		// the count at the limit.
		shake();
		waitUntil(() -> "摇一摇次数已用完".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(ShakeTalkState.FREE_SHAKES_PER_DAY, state.shakeTalk.shakesUsedToday(me.id));
	}

	@Test
	public void aVisitorWhoClosesTheLoginPromptCanShakeAgain() throws InterruptedException {
		shake();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Back closes the prompt without choosing login.
		prompt.onBackPressed();
		assertFalse(prompt.isShowing());
		ShadowLooper.idleMainLooper();
		Thread.sleep(3100); // shakes closer than 3 s apart count as one
		shakePhone();
		// A new dialog, different from the closed prompt, shows that the second shake was handled
		// and the visitor was asked again.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
	}
}
