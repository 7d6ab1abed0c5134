/*
 * Part of the stand-in for the app's backend: accounts. Login (UserLoginFragment), register and its SMS code
 * (CommonRegisterFragment, MerchantRegisterFragment), password reset (ResetPasswordActivity), logout
 * (SettingActivity, ResetPasswordSuccessActivity), the settings check (SettingActivity), the Mine tab's login
 * state (MineFragment) and the daily sign-in with its points (SigninActivity).
 */
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {

	static void register(final StubServer s) {
		final State st = s.state();

		// {mobile_user_name, mobile_password, mobile_login_field:"username"} -> {id, access_token, loginType}
		s.on("login", r -> {
			State.Account a = st.account(r.param.optString("mobile_user_name"));
			if (a == null) {
				return fail("1023");
			}
			if (!a.password.equals(r.param.optString("mobile_password"))) {
				return fail("1020");
			}
			return ok(loginMessage(a, st.newToken(a)));
		});

		// {mobile_phone} -> code 1024 once the code is "sent"
		s.on("validate-code", r -> {
			String phone = r.param.optString("mobile_phone");
			if (phone.length() == 0) {
				return fail("1005");
			}
			st.sendSms(phone);
			return fail("1024");
		});

		// {mobile_user_name, mobile_validate, mobile_type, mobile_password} -> {id, access_token, loginType}
		s.on("register", r -> {
			String phone = r.param.optString("mobile_user_name");
			String type = r.param.optString("mobile_type");
			String password = r.param.optString("mobile_password");
			if (phone.length() == 0 || password.length() == 0
					|| !(State.CUSTOMER.equals(type) || State.STORE.equals(type))) {
				return fail("1005");
			}
			if (st.account(phone) != null) {
				return fail("1022");
			}
			if (!st.useSmsCode(phone, r.param.optString("mobile_validate"))) {
				return fail("1012");
			}
			State.Account a = st.addAccount(phone, password, type);
			return ok(loginMessage(a, st.newToken(a)));
		});

		// {mobile_user_name, mobile_password, mobile_validate}
		s.on("password/reset", r -> {
			String phone = r.param.optString("mobile_user_name");
			String password = r.param.optString("mobile_password");
			State.Account a = st.account(phone);
			if (a == null) {
				return fail("1023");
			}
			if (password.length() == 0) {
				return fail("1005");
			}
			if (!st.useSmsCode(phone, r.param.optString("mobile_validate"))) {
				return fail("1012");
			}
			a.password = password;
			return ok("");
		});

		// token; {mobile_user_name, mobile_login_type}: ends the token
		s.onUser("mobile/login-out", r -> {
			r.user().token = null;
			return ok("");
		});

		// token, no parameter: 1001 while the token is valid
		s.onUser("common/config/setting", r -> {
			JSONObject m = new JSONObject();
			m.put("userName", r.user().phone);
			m.put("loginType", r.user().type);
			return ok(m);
		});

		// token or none, no parameter -> 1001 {head_bg_key, nickName, headImg, loginType}; without a valid
		// token 1011 {head_bg_key}
		s.on("common/config/center", r -> {
			State.Account a = st.accountByToken(r.query.get("mobile_phone"), r.query.get("access_token"));
			JSONObject m = new JSONObject();
			m.put("head_bg_key", st.profile.headBg());
			if (a == null) {
				return new JSONObject().put("code", "1011").put("message", m);
			}
			m.put("nickName", st.profile.displayName(a));
			m.put("headImg", a.headImg == null ? "" : a.headImg);
			m.put("loginType", a.type);
			return ok(m);
		});

		// token or none, {mobile_type, mobile_id} -> {timeStamp, ruleTitle, list: the days of this month signed};
		// without a valid token the same with code 1011 and an empty list
		s.on("mobile/sign/list-sign", r -> {
			State.Account a = st.accountByToken(r.query.get("mobile_phone"), r.query.get("access_token"));
			Calendar now = Calendar.getInstance();
			JSONObject m = new JSONObject();
			m.put("timeStamp", now.getTimeInMillis());
			m.put("ruleTitle", ProfileState.SIGN_RULE);
			m.put("list", new JSONArray(a == null ? new ArrayList<Integer>() : st.profile.signedDays(a.id, now)));
			return new JSONObject().put("code", a == null ? "1011" : "1001").put("message", m);
		});

		// token; {mobile_type, mobile_id} -> {timeStamp, day, integral}, the points go to the ledger; 1038 when
		// signed today already
		s.onUser("mobile/sign/save-sign", r -> {
			Calendar now = Calendar.getInstance();
			int integral = st.profile.sign(r.user().id, now);
			if (integral < 0) {
				return fail("1038");
			}
			st.addPoints(r.user().id, "increase_sign", integral, "");
			JSONObject m = new JSONObject();
			m.put("timeStamp", now.getTimeInMillis());
			m.put("day", now.get(Calendar.DATE));
			m.put("integral", integral);
			return ok(m);
		});
	}

	private static JSONObject loginMessage(State.Account a, String token) throws Exception {
		JSONObject m = new JSONObject();
		m.put("id", a.id);
		m.put("access_token", token);
		m.put("loginType", a.type);
		return m;
	}
}
