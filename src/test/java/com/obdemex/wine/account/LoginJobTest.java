/*
 * Exercises the login screen's three-page pager (customer register, login, store register) against
 * the server state. It covers a wrong and then a right password, format checks that stop before
 * any request, SMS-code registration for both account kinds, and a password reset that logs the
 * user out. Results are read back from the preferences file the app fills on login and from the
 * intents Robolectric records. openLogin waits until page 2 has a view, because page() returns
 * null until that fragment exists.
 */
package com.obdemex.wine.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.wine.android.activity.CustomRegisterSucceedActivity;
import com.obdemex.wine.android.activity.LoginActivity;
import com.obdemex.wine.android.activity.RegisterSucceedActivity;
import com.obdemex.wine.android.activity.ResetPasswordActivity;
import com.obdemex.wine.android.activity.ResetPasswordSuccessActivity;
import com.obdemex.wine.android.activity.StoreVerificationActivity;

import stub.server.State;

/** Jobs 1 to 3: log in, register a customer and a store by SMS code, reset the password. */
public class LoginJobTest extends AccountTestBase {

	private static String pref(String key) {
		// Reads one key of the login preferences file that the app fills after a successful login
		// or registration.
		return SharedPreferencesUtils.getDatasFromSharedPreferences(RuntimeEnvironment.getApplication(),
				"user_login_file", Context.MODE_PRIVATE, key);
	}

	private static LoginActivity openLogin() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitUntil(() -> page(a, 2) != null);
		return a;
	}

	/** The view of the pager's page (0 customer register, 1 login, 2 store register). */
	private static View page(LoginActivity a, int position) {
		// FragmentPagerAdapter tags each page fragment as 'android:switcher:' plus the pager id, a
		// colon and the item id. This lets the fragment be found without the adapter, and with
		// default item ids the position is the id.
		android.support.v4.app.Fragment f = a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.login_register_viewpager + ":" + position);
		return f == null ? null : f.getView();
	}

	@Test
	public void logInWithPhoneAndPassword() {
		State.Account account = state.addAccount("13800000001", "abc123", State.CUSTOMER);
		LoginActivity a = openLogin();
		ViewPager pager = (ViewPager) a.findViewById(R.id.login_register_viewpager);
		// The pager opens on the login page, position 1, which sits between the two register
		// pages.
		assertEquals(1, pager.getCurrentItem());
		click(a, R.id.merchant_register_button);
		assertEquals(2, pager.getCurrentItem());
		// The chosen tab's label turns white.
		assertEquals(Color.WHITE, ((Button) a.findViewById(R.id.merchant_register_button)).getCurrentTextColor());
		click(a, R.id.user_login_button);
		assertEquals(1, pager.getCurrentItem());

		type(a, R.id.phone_input_editview, "13800000001");
		type(a, R.id.user_password_editview, "abc999");
		click(a, R.id.login_button);
		// The server answers a wrong password with a failure toast, and the screen stays open.
		waitToast("登录失败");
		assertFalse(a.isFinishing());

		type(a, R.id.user_password_editview, "abc123");
		click(a, R.id.login_button);
		// The preferences are checked only after the screen has finished, once the login has
		// succeeded.
		waitUntil(a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(State.CUSTOMER, pref("user_type"));
		assertEquals(String.valueOf(account.id), pref("current_id"));
		assertEquals("13800000001", pref("user_name"));
		assertEquals(account.token, pref("access_token"));
	}

	@Test
	public void wrongFormatsAreRefusedBeforeAnyRequest() {
		state.addAccount("13800000001", "abc123", State.CUSTOMER);
		LoginActivity a = openLogin();
		// Ten digits, one fewer than the valid numbers used here, so the phone check fails first.
		type(a, R.id.phone_input_editview, "1380000000");
		type(a, R.id.user_password_editview, "abc123");
		click(a, R.id.login_button);
		assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.phone_input_editview, "13800000001");
		// Five characters, one fewer than the six-character passwords accepted elsewhere in these
		// tests.
		type(a, R.id.user_password_editview, "abc12");
		click(a, R.id.login_button);
		assertEquals("请输入正确格式的密码", ShadowToast.getTextOfLatestToast());

		View register = page(a, 0);
		((TextView) register.findViewById(R.id.user_phone_edittext)).setText("13800000002");
		((TextView) register.findViewById(R.id.user_password_edittext)).setText("abc123");
		((TextView) register.findViewById(R.id.input_verification_code_edittext)).setText("12345");
		// A five-digit code is refused before anything is submitted.
		register.findViewById(R.id.submit_button).performClick();
		assertEquals("请输入正确格式的验证码", ShadowToast.getTextOfLatestToast());
		// no login dialog, no token, no account: nothing was sent
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(state.account("13800000001").token);
		assertNull(state.account("13800000002"));
	}

	/** Registers on a register page and returns the screen started after it. */
	private Intent register(int position, String phone) {
		// Position 0 is the customer register page and position 2 the store one. The matching tab
		// button is tapped first so that page is shown.
		LoginActivity a = openLogin();
		click(a, position == 0 ? R.id.common_register_button : R.id.merchant_register_button);
		View p = page(a, position);
		Button codeButton = (Button) p.findViewById(R.id.get_verification_code_button);
		((TextView) p.findViewById(R.id.user_phone_edittext)).setText(phone);
		// Requesting a code makes the server record it, while the button switches to a countdown
		// and stops taking clicks.
		codeButton.performClick();
		waitUntil(() -> codeButton.getText().toString().endsWith("s后重新获取"));
		assertFalse(codeButton.isClickable());
		((TextView) p.findViewById(R.id.user_password_edittext)).setText("abc123");
		((TextView) p.findViewById(R.id.input_verification_code_edittext)).setText(state.lastSmsCode(phone));
		// The typed code is whatever the server last recorded for this phone, so the submit
		// succeeds only if the code request reached it.
		p.findViewById(R.id.submit_button).performClick();
		waitUntil(a::isFinishing);
		assertEquals(phone, pref("user_name"));
		assertEquals(state.account(phone).token, pref("access_token"));
		assertEquals(String.valueOf(state.account(phone).id), pref("current_id"));
		// Returns the intent Robolectric recorded in place of starting the next screen; callers
		// build that screen from it.
		return org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void registerACustomerAndAStore() {
		Intent done = register(0, "13800000002");
		assertEquals(CustomRegisterSucceedActivity.class.getName(), done.getComponent().getClassName());
		// The page used chooses the account kind: page 0 registers a customer and page 2 a store.
		assertEquals(State.CUSTOMER, state.account("13800000002").type);
		assertEquals(State.CUSTOMER, pref("user_type"));
		CustomRegisterSucceedActivity welcome = Robolectric.buildActivity(CustomRegisterSucceedActivity.class, done)
				.setup().get();
		assertEquals("会员注册成功", text(welcome, R.id.center_button));
		assertEquals("立即体验", text(welcome, R.id.go_verification_button));
		click(welcome, R.id.go_verification_button);
		// The welcome screen's button simply closes it.
		assertTrue(welcome.isFinishing());

		done = register(2, "13800000003");
		assertEquals(RegisterSucceedActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(State.STORE, state.account("13800000003").type);
		assertEquals(State.STORE, pref("user_type"));
		RegisterSucceedActivity store = Robolectric.buildActivity(RegisterSucceedActivity.class, done).setup().get();
		assertEquals("商家注册成功", text(store, R.id.center_button));
		click(store, R.id.go_verification_button);
		Intent verify = started(store, StoreVerificationActivity.class);
		StoreVerificationActivity form = Robolectric.buildActivity(StoreVerificationActivity.class, verify).setup()
				.get();
		// The verification form is prefilled with the phone that was just registered.
		assertEquals("13800000003", text(form, R.id.shop_phone_editview));
	}

	@Test
	public void resetThePasswordBySmsThenLogInAgain() {
		State.Account account = login("13800000004", "old123", State.CUSTOMER);
		ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		// The reset screen is prefilled with the logged-in phone.
		assertEquals("13800000004", text(a, R.id.reset_phone_input_editview));
		click(a, R.id.get_validate_code_button);
		waitUntil(() -> text(a, R.id.get_validate_code_button).endsWith("s后重新获取"));
		type(a, R.id.reset_user_password_editview, "new456");
		type(a, R.id.reset_validate_editview, state.lastSmsCode("13800000004"));
		click(a, R.id.reset_pwd_sub_button);
		waitToast("重置密码成功!");
		// The account record on the server side now holds the new password, which shows the reset
		// reached it.
		assertEquals("new456", account.password);

		Intent next = started(a, ResetPasswordSuccessActivity.class);
		ResetPasswordSuccessActivity done = Robolectric.buildActivity(ResetPasswordSuccessActivity.class, next)
				.setup().get();
		// Once the success screen is up, the stored login is cleared and the server-side token is
		// gone too.
		waitUntil(() -> pref("user_name").isEmpty());
		assertNull(account.token);
		click(done, R.id.immediate_login_button);
		// Its button leads back to the login screen.
		started(done, LoginActivity.class);
	}
}
