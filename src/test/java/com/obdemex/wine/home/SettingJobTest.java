/*
 * Robolectric job tests for SettingActivity and for the settings-related work that MainActivity
 * starts. They cover the static rows, log-out, the push switch, the push registration service and
 * the update check. Results are read from three places: views and toasts, the app's
 * SharedPreferences files through pref, and the stub server's State. Asynchronous steps are always
 * awaited with waitUntil before asserting.
 */
package com.obdemex.wine.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.activity.BrandActivity;
import com.obdemex.wine.android.activity.MainActivity;
import com.obdemex.wine.android.activity.ResetPasswordActivity;
import com.obdemex.wine.android.activity.SettingActivity;
import com.obdemex.wine.android.service.LocationService;
import com.obdemex.wine.android.service.RegisterPushService;

import stub.server.State;

public class SettingJobTest extends HomeTestBase {

	/**
	 * Runs the full setup lifecycle, so every call returns a fresh, resumed screen that reads its
	 * state anew.
	 */
	static SettingActivity openSettings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Reads one key from the named private preferences file. An empty string is what these tests
	 * expect after log-out has cleared a value.
	 */
	static String pref(String file, String key) {
		return SharedPreferencesUtils.getDatasFromSharedPreferences(RuntimeEnvironment.getApplication(), file,
				Context.MODE_PRIVATE, key);
	}

	@Test
	public void theRowsShowTheAppsVersionAndOpenChangePasswordAndAbout() {
		SettingActivity settings = openSettings();
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
		settings.findViewById(R.id.change_password_layout).performClick();
		assertEquals(ResetPasswordActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.about_layout).performClick();
		assertEquals(BrandActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logOutIsOfferedWhileTheTokenIsValidAndEndsTheLogin() {
		State.Account user = login("13800000003", "secret3", State.CUSTOMER);
		SettingActivity settings = openSettings();
		// The log-out button shows only after an asynchronous token check, so the test polls for
		// it.
		waitUntil(() -> shown(settings.findViewById(R.id.login_out_button)));
		settings.findViewById(R.id.login_out_button).performClick();
		waitUntil(() -> "已退出".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(settings.isFinishing());
		// Log-out must clear both the local login preferences and the token held by the server.
		assertEquals("", pref("user_login_file", "user_name"));
		assertEquals("", pref("user_login_file", "access_token"));
		assertNull(state.account(user.phone).token);
	}

	@Test
	public void aStaleTokenKeepsLogOutHidden() {
		State.Account user = login("13800000004", "secret4", State.CUSTOMER);
		// Issuing a newer token makes the one stored on the device stale.
		state.newToken(user); // logged in elsewhere since
		final List<String> done = new ArrayList<String>();
		// Records the URL of every request finished on the shared Volley queue, so the test knows
		// when the setting-config check has answered.
		RequestQueue.RequestFinishedListener<Object> listener = new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				done.add(request.getUrl());
			}
		};
		RequestQueue queue = SingleRequestQueue.getInstance(RuntimeEnvironment.getApplication());
		queue.addRequestFinishedListener(listener);
		try {
			SettingActivity settings = openSettings();
			// Asserting that the button is hidden before this request ends would pass even if the
			// button were later shown, so the test waits for exactly one finished request, the
			// setting config.
			waitUntil(() -> done.size() == 1 && done.get(0).contains("common/config/setting"));
			assertFalse(shown(settings.findViewById(R.id.login_out_button)));
		} finally {
			// The queue is a process-wide singleton, so the listener is removed even on failure;
			// otherwise it would keep recording in later tests.
			queue.removeRequestFinishedListener(listener);
		}
	}

	@Test
	public void thePushSwitchTurnsPushOnAndOffThroughXgAndIsKept() {
		SettingActivity settings = openSettings();
		Switch push = (Switch) settings.findViewById(R.id.push_switch_button);
		// Push is off while no push status has been stored.
		assertFalse(push.isChecked());
		push.performClick();
		waitUntil(() -> "打开消息推送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("yes", pref("device_push_status", "push_status"));
		// A freshly opened screen reads the stored status, which shows the choice is kept and not
		// only held in the view.
		assertTrue(((Switch) openSettings().findViewById(R.id.push_switch_button)).isChecked());

		push.performClick();
		waitUntil(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("no", pref("device_push_status", "push_status"));
		assertFalse(((Switch) openSettings().findViewById(R.id.push_switch_button)).isChecked());
	}

	@Test
	public void theStartsRegistrationTurnsTheSwitchOnAndTurningItOffKeepsTheNextStartFromRegistering() {
		MainActivity main = startMain().get();
		assertEquals(LocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// Robolectric only records started services, so the push registration service is built and
		// run by hand from the recorded intent.
		Robolectric.buildService(RegisterPushService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		// Registration has finished once a push token is stored.
		waitUntil(() -> pref("device_push_status", "push_token").length() > 0);
		Switch push = (Switch) openSettings().findViewById(R.id.push_switch_button);
		assertTrue(push.isChecked());

		push.performClick();
		waitUntil(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast()));
		MainActivity again = startMain().get();
		assertEquals(LocationService.class.getName(), shadowOf(again).getNextStartedService().getComponent().getClassName());
		// After push is switched off, a new start launches only the location service and no
		// registration service.
		assertNull(shadowOf(again).getNextStartedService());
	}

	@Test
	public void checkForUpdatesSaysNoneForTheSameVersion() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.check_update).performClick();
		waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void checkForUpdatesOffersANewerVersionAndDownloadsAndInstallsIt() {
		// Raises the server's version; its notes are split on ';' into numbered rows, so
		// "新增茶话;修复已知问题" gives "1.新增茶话" and "2.修复已知问题".
		state.setAppVersion(2, "V2.0", "新增茶话;修复已知问题");
		// Reports external storage as mounted for the download that follows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.check_update).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("V2.0", ((TextView) notice.findViewById(R.id.vesion_num_textview)).getText().toString());
		LinearLayout items = (LinearLayout) notice.findViewById(R.id.update_content_layout);
		assertEquals("1.新增茶话", ((TextView) items.getChildAt(0)).getText().toString());
		assertEquals("2.修复已知问题", ((TextView) items.getChildAt(1)).getText().toString());

		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work, so the progress dialog is showing before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file must be as long as the stub server's apk, which shows the whole body
		// was written.
		assertEquals(new File("stubs/server/data/Wine/app/wine.apk").length(), apk.length());
	}
}
