/*
 * Part of the stand-in for the app's backend: profiles and stores' own data. A customer's profile
 * (CustomDataActivity, CustomerInformationActivity), a store's data (StoreDataActivity,
 * CustomerInformationActivity), the store verification and its review state (StoreVerificationActivity,
 * MineFragment) and the customer-service phone (MineFragment).
 */
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

import org.json.JSONObject;

class ProfileApi {

	static void register(final StubServer s) {
		final State st = s.state();

		// token; {mobile_id} -> {id, nickName, city, phone, sex, birthday, description, headUrl, headRealPath,
		// loginType}
		s.onUser("mobile/customer-center", r -> {
			State.Account a = st.accountById(r.param.optLong("mobile_id", -1));
			if (a == null) {
				return fail("1017");
			}
			ProfileState.Profile p = st.profile.profile(a.id);
			JSONObject m = new JSONObject();
			m.put("id", a.id);
			m.put("nickName", a.nickname);
			m.put("city", p.city);
			m.put("phone", a.phone);
			m.put("sex", p.sex);
			m.put("birthday", p.birthday);
			m.put("description", p.description);
			m.put("headUrl", a.headImg == null ? "" : a.headImg);
			m.put("headRealPath", p.headRealPath);
			m.put("loginType", a.type);
			return ok(m);
		});

		// token; {mobile_id (mine), mobile_head_image, mobile_head_real_image_path, mobile_name, mobile_city,
		// mobile_birthday, mobile_sex, mobile_drink_description, mobile_drink_description_index}
		s.onUser("mobile/customer-set", r -> {
			State.Account a = r.user();
			String name = r.param.optString("mobile_name").trim();
			if (r.param.optLong("mobile_id", -1) != a.id || name.length() == 0) {
				return fail("1005");
			}
			ProfileState.Profile p = st.profile.profile(a.id);
			a.nickname = name;
			a.headImg = r.param.optString("mobile_head_image");
			p.headRealPath = r.param.optString("mobile_head_real_image_path");
			p.city = r.param.optString("mobile_city");
			p.birthday = r.param.optString("mobile_birthday");
			p.sex = r.param.optInt("mobile_sex", p.sex);
			p.description = r.param.optInt("mobile_drink_description_index", p.description);
			return ok("");
		});

		// token; {mobile_id} of a store -> {id, name, headUrl, headRealPath, phone, address, sex, loginType}
		s.onUser("mobile/store-center", r -> {
			State.Account a = st.accountById(r.param.optLong("mobile_id", -1));
			if (a == null || !State.STORE.equals(a.type)) {
				return fail("1017");
			}
			ProfileState.StoreData d = st.profile.store(a.id);
			JSONObject m = new JSONObject();
			m.put("id", a.id);
			m.put("name", st.profile.displayName(a));
			m.put("headUrl", a.headImg == null ? "" : a.headImg);
			m.put("headRealPath", d.headRealPath);
			m.put("phone", d.phone.length() > 0 ? d.phone : a.phone);
			m.put("address", d.address);
			m.put("sex", 2);
			m.put("loginType", a.type);
			return ok(m);
		});

		// token; {mobile_id (mine, a store that passed review), mobile_store_name, mobile_address, mobile_phone,
		// mobile_head_image, mobile_head_real_image_path}
		s.onUser("mobile/store-set", r -> {
			State.Account a = r.user();
			if (!State.STORE.equals(a.type)) {
				return fail("1027");
			}
			if (!"1001".equals(st.profile.reviewCode(a.id))) {
				return fail(st.profile.reviewCode(a.id));
			}
			String name = r.param.optString("mobile_store_name").trim();
			String address = r.param.optString("mobile_address").trim();
			String phone = r.param.optString("mobile_phone").trim();
			if (r.param.optLong("mobile_id", -1) != a.id || name.length() == 0 || address.length() == 0
					|| phone.length() == 0) {
				return fail("1005");
			}
			ProfileState.StoreData d = st.profile.store(a.id);
			d.storeName = name;
			d.address = address;
			d.phone = phone;
			a.headImg = r.param.optString("mobile_head_image");
			d.headRealPath = r.param.optString("mobile_head_real_image_path");
			return ok("");
		});

		// token; {mobile_id} -> 1027 not a store, 1028 nothing sent, 1001 passed, or 1029 pending / 1030 refused
		// with the submission {storeName, address, phone, name, name_status, idCard, idCard_status, licenseImg,
		// licenseImg_status, bustImg, bustImg_status}
		s.onUser("mobile/store/query-status", r -> {
			State.Account a = r.user();
			if (!State.STORE.equals(a.type)) {
				return fail("1027");
			}
			String code = st.profile.reviewCode(a.id);
			if (!"1029".equals(code) && !"1030".equals(code)) {
				return "1001".equals(code) ? ok("") : fail(code);
			}
			ProfileState.StoreData d = st.profile.store(a.id);
			JSONObject m = new JSONObject();
			m.put("storeName", d.storeName);
			m.put("address", d.address);
			m.put("phone", d.phone);
			m.put("name", d.name);
			m.put("name_status", d.name_status);
			m.put("idCard", d.idCard);
			m.put("idCard_status", d.idCard_status);
			m.put("licenseImg", d.licenseImg);
			m.put("licenseImg_status", d.licenseImg_status);
			m.put("bustImg", d.bustImg);
			m.put("bustImg_status", d.bustImg_status);
			return new JSONObject().put("code", code).put("message", m);
		});

		// token; {mobile_id, mobile_store_name, mobile_address, mobile_store_phone, mobile_name, mobile_id_number,
		// mobile_license_image, mobile_license_real_path, mobile_hand_image, mobile_hand_real_path}: a new
		// submission, pending review
		s.onUser("mobile/store/validation", r -> {
			State.Account a = r.user();
			if (!State.STORE.equals(a.type)) {
				return fail("1027");
			}
			String[] keys = { "mobile_store_name", "mobile_address", "mobile_store_phone", "mobile_name",
					"mobile_id_number", "mobile_license_image", "mobile_hand_image" };
			for (String key : keys) {
				if (r.param.optString(key).trim().length() == 0) {
					return fail("1005");
				}
			}
			if (r.param.optLong("mobile_id", -1) != a.id) {
				return fail("1005");
			}
			ProfileState.StoreData d = st.profile.store(a.id);
			d.storeName = r.param.optString("mobile_store_name").trim();
			d.address = r.param.optString("mobile_address").trim();
			d.phone = r.param.optString("mobile_store_phone").trim();
			d.name = r.param.optString("mobile_name").trim();
			d.idCard = r.param.optString("mobile_id_number").trim();
			d.licenseImg = r.param.optString("mobile_license_image");
			d.licenseRealPath = r.param.optString("mobile_license_real_path");
			d.bustImg = r.param.optString("mobile_hand_image");
			d.bustRealPath = r.param.optString("mobile_hand_real_path");
			d.name_status = d.idCard_status = d.licenseImg_status = d.bustImg_status = ProfileState.PENDING;
			d.submitted = true;
			return ok("");
		});

		// GET -> the customer-service phone
		s.on("store/get-phone", r -> ok(st.profile.servicePhone()));
	}
}
