/*
 * Checks the notifications screen against the server state. The device's push token is saved in
 * the preferences file the app reads and on the server side. Three notifications are added: one
 * with no token, one for another device and one for this device. The list must show two rows with
 * this device's at the top. Tapping a row starts NotificationWebView, which must load the detail
 * page for that notification's id.
 */
package com.obdemex.wine.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.wine.android.activity.NotificationActivity;
import com.obdemex.wine.android.activity.NotificationWebView;

import stub.server.ProfileState;

/** Job 10: the notifications the server holds for this device's push token; a row opens its page. */
public class NotificationJobTest extends AccountTestBase {

	@Test
	public void listTheDevicesNotificationsAndOpenOne() {
		Map<String, String> push = new HashMap<String, String>();
		push.put("push_token", "device-token-1");
		SharedPreferencesUtils.saveDatasInSharedPreferences(RuntimeEnvironment.getApplication(),
				"device_push_status", Context.MODE_PRIVATE, push);
		// The server side also holds the token, so it can match notifications to this device.
		state.savePushToken("device-token-1");
		state.profile.addNotification(null, "新茶上市", "明前龙井到店");
		state.profile.addNotification("other-device", "别的设备", "-");
		ProfileState.Notification mine = state.profile.addNotification("device-token-1", "积分到账", "签到积分已到账");

		NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.notification_listivew);
		waitUntil(() -> list.getAdapter() != null);
		// The other device's notification is left out, so only two rows show.
		assertEquals(2, list.getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.notification_title_textview);
		assertEquals("积分到账", title.getText().toString());
		// After the list has loaded, no news is flagged for this device on the server side.
		assertFalse(state.pushNews("device-token-1"));

		shadowOf(list).performItemClick(0);
		Intent open = started(a, NotificationWebView.class);
		NotificationWebView page = Robolectric.buildActivity(NotificationWebView.class, open).setup().get();
		WebView web = (WebView) page.findViewById(R.id.notification_webview);
		// The loaded URL ends with the id of this device's notification, taken from the record
		// added above.
		assertEquals("http://www.shop.example:10000/Wine/push/detail?id=" + mine.id,
				shadowOf(web).getLastLoadedUrl());
	}
}
