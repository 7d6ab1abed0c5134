/*
 * Part of the stand-in for the app's backend: engagements (约茶). The nearby list with its area, distance and
 * time filters (EngagementFragment), the detail (EngagementDetailActivity), applying and following, publishing
 * and its summary (LaunchEngagementActivity, LaunchEngagementSucceedActivity), my engagements, my applications
 * and the finished ones to show off (MyEngagementActivity), and the applicants of mine (ToHaveMyEngagementActivity).
 * Engagement rows carry EngagementBean's field names; bean(...) makes one, e.g. for a shake that draws one.
 */
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.server.EngagementState.Applicant;
import stub.server.EngagementState.Engagement;

class EngagementApi {

	static final String ALL_AREAS = "address_all";
	static final long DAY = 24L * 60 * 60 * 1000;

	static void register(final StubServer s) {
		final State st = s.state();
		final EngagementState es = st.engagement;

		// {[mobile_id, mobile_type], current_page, appointment_address ("address_all" or province[city[district]]),
		// appointment_distance (m, 0 any), appointment_days (0 any), longitude, latitude} -> the engagements not
		// ended that pass every filter, nearest first, as a page
		s.on("appointment/search/list", r -> {
			final double lat = r.param.optDouble("latitude", 0);
			final double lng = r.param.optDouble("longitude", 0);
			String area = r.param.optString("appointment_address");
			int metres = r.param.optInt("appointment_distance");
			int days = r.param.optInt("appointment_days");
			long viewer = r.param.optLong("mobile_id");
			List<Engagement> found = new ArrayList<Engagement>();
			synchronized (es) {
				for (Engagement e : es.engagements()) {
					if (e.ended() || !(area.length() == 0 || ALL_AREAS.equals(area) || e.address.startsWith(area))
							|| (metres > 0 && (!placed(e) || distance(e, lat, lng) > metres))
							|| (days > 0 && e.time > System.currentTimeMillis() + days * DAY)) {
						continue;
					}
					found.add(e);
				}
				Collections.sort(found, Comparator.comparingDouble(e -> placed(e) ? distance(e, lat, lng)
						: Double.MAX_VALUE));
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Engagement e : found) {
					rows.add(bean(es, e, viewer, lat, lng));
				}
				return ok(page(rows, r.param.optInt("current_page", 1)));
			}
		});

		// {[mobile_id, mobile_type], appointment_id} -> {appointmentVo, list: who joined [{id, imgUrl, loginType}]}
		s.on("appointment/detail", r -> {
			synchronized (es) {
				Engagement e = es.engagement(r.param.optInt("appointment_id"));
				if (e == null) {
					return fail("1017");
				}
				JSONArray list = new JSONArray();
				for (Applicant a : es.joined(e)) {
					list.put(new JSONObject().put("id", a.account.id).put("imgUrl", a.account.headImg)
							.put("loginType", a.account.type));
				}
				JSONObject m = new JSONObject();
				m.put("appointmentVo", bean(es, e, r.param.optLong("mobile_id"), 0, 0));
				m.put("list", list);
				return ok(m);
			}
		});

		// token; {appointment_id, appointment_person_status: 1 apply, 2 cancel the application}
		s.onUser("mobile/appointment/person/update-status", r -> {
			synchronized (es) {
				Engagement e = es.engagement(r.param.optInt("appointment_id"));
				if (e == null) {
					return fail("1017");
				}
				Applicant mine = es.application(e, r.user().id);
				int status = r.param.optInt("appointment_person_status");
				if (status == 1) {
					if (mine != null) {
						return fail("1041");
					}
					if (e.owner == r.user() || e.ended()) {
						return fail("1005");
					}
					es.apply(e, r.user());
					e.owner.appointmentNews = true;
				} else if (status == 2) {
					if (mine == null) {
						return fail("1042");
					}
					e.applicants.remove(mine);
				} else {
					return fail("1005");
				}
				return ok("");
			}
		});

		// token; {appointment_id, appointment_subscribe_status: 1 follow, 2 unfollow}
		s.onUser("mobile/appointment/subscribe", r -> {
			synchronized (es) {
				Engagement e = es.engagement(r.param.optInt("appointment_id"));
				if (e == null) {
					return fail("1017");
				}
				int status = r.param.optInt("appointment_subscribe_status");
				if (status == 1) {
					e.followers.add(r.user());
				} else if (status == 2) {
					e.followers.remove(r.user());
				} else {
					return fail("1005");
				}
				return ok("");
			}
		});

		// token; {appointment_theme, appointment_time "yyyy-MM-dd HH:mm", appointment_address, appointment_pk_address,
		// appointment_discuss, appoint_paytype, appoint_person_number, appointment_remark, common_image_url, ...}
		// -> the new engagement's id
		s.onUser("mobile/appointment/save-appointment", r -> {
			JSONObject p = r.param;
			String theme = p.optString("appointment_theme");
			String address = p.optString("appointment_address");
			String pkAddress = p.optString("appointment_pk_address");
			long time;
			try {
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(p.optString("appointment_time")).getTime();
			} catch (ParseException ex) {
				return fail("1043");
			}
			if (theme.length() == 0 || address.length() == 0 || !address.startsWith(pkAddress)
					|| time <= System.currentTimeMillis() || p.optString("appoint_paytype").length() == 0
					|| p.optInt("appoint_person_number") <= 0 || p.optString("appointment_remark").length() == 0
					|| p.optString("common_image_url").length() == 0) {
				return fail("1005");
			}
			synchronized (es) {
				Engagement e = es.add(r.user(), theme, time, pkAddress, address.substring(pkAddress.length()));
				e.discuss = p.optInt("appointment_discuss", 2);
				e.payType = p.optString("appoint_paytype");
				e.personNumber = p.optInt("appoint_person_number");
				e.remark = p.optString("appointment_remark");
				e.imgUrl = p.optString("common_image_url");
				return ok(e.id);
			}
		});

		// token; {appointment_id} -> {theme, appointTime, address, personNumber, payType}
		s.onUser("mobile/appointment/save-success", r -> {
			Engagement e = es.engagement(r.param.optInt("appointment_id"));
			if (e == null) {
				return fail("1017");
			}
			return ok(new JSONObject().put("theme", e.theme).put("appointTime", e.time).put("address", e.address)
					.put("personNumber", e.personNumber).put("payType", e.payType));
		});

		// token; {current_page} -> my engagements, newest first (the app drops the ended ones, status 6)
		s.onUser("mobile/appointment/summary-list", r -> {
			synchronized (es) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Engagement e : es.engagements()) {
					if (e.owner == r.user()) {
						rows.add(0, bean(es, e, r.user().id, 0, 0));
					}
				}
				return ok(page(rows, r.param.optInt("current_page", 1)));
			}
		});

		// token; {current_page} -> the engagements I applied to, newest application first, with appointmentStatus
		s.onUser("mobile/appointment/person/list", r -> {
			synchronized (es) {
				List<Applicant> mine = new ArrayList<Applicant>();
				for (Engagement e : es.engagements()) {
					Applicant a = es.application(e, r.user().id);
					if (a != null) {
						mine.add(a);
					}
				}
				Collections.sort(mine, Comparator.comparingInt(a -> -a.id));
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Applicant a : mine) {
					rows.add(bean(es, a.engagement, r.user().id, 0, 0).put("appointmentStatus", a.status));
				}
				return ok(page(rows, r.param.optInt("current_page", 1)));
			}
		});

		// token; {current_page} -> the ended engagements that I owned or was agreed to, latest first, with showStatus
		s.onUser("mobile/appointment/timeout", r -> {
			synchronized (es) {
				List<Engagement> ended = new ArrayList<Engagement>();
				for (Engagement e : es.engagements()) {
					if (e.ended() && took(es, e, r.user())) {
						ended.add(e);
					}
				}
				Collections.sort(ended, Comparator.comparingLong(e -> -e.time));
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Engagement e : ended) {
					rows.add(bean(es, e, r.user().id, 0, 0).put("showStatus", e.shownBy.contains(r.user()) ? 1 : 2));
				}
				return ok(page(rows, r.param.optInt("current_page", 1)));
			}
		});

		// token; {appointment_id}: shows off an ended engagement that I owned or was agreed to
		s.onUser("mobile/appointment/show", r -> {
			synchronized (es) {
				Engagement e = es.engagement(r.param.optInt("appointment_id"));
				if (e == null) {
					return fail("1017");
				}
				if (!e.ended() || !took(es, e, r.user())) {
					return fail("1005");
				}
				e.shownBy.add(r.user());
				return ok("");
			}
		});

		// token; {appointment_id} of mine -> {headImg, nickName, theme, payType, appointmentNumber, time,
		// list: the applicants not ignored [{pkPersonId, loginType, foreignId, headImg, nickName, status}]}
		s.onUser("mobile/appointment/summary-detail", r -> {
			synchronized (es) {
				Engagement e = es.engagement(r.param.optInt("appointment_id"));
				if (e == null) {
					return fail("1017");
				}
				if (e.owner != r.user()) {
					return fail("1005");
				}
				JSONArray list = new JSONArray();
				for (Applicant a : es.joined(e)) {
					list.put(new JSONObject().put("pkPersonId", a.id).put("loginType", a.account.type)
							.put("foreignId", a.account.id).put("headImg", a.account.headImg)
							.put("nickName", a.account.nickname).put("status", a.status));
				}
				JSONObject m = new JSONObject();
				m.put("headImg", e.owner.headImg);
				m.put("nickName", e.owner.nickname);
				m.put("theme", e.theme);
				m.put("payType", e.payType);
				m.put("appointmentNumber", list.length());
				m.put("time", e.time);
				m.put("list", list);
				return ok(m);
			}
		});

		// token; {pk_person_id, appointment_status: 1 agree, 3 ignore}: the owner answers an applicant
		s.onUser("mobile/appointment/summary-agree", r -> {
			synchronized (es) {
				Applicant a = es.applicant(r.param.optInt("pk_person_id"));
				if (a == null) {
					return fail("1017");
				}
				int status = r.param.optInt("appointment_status");
				if (a.engagement.owner != r.user()
						|| (status != EngagementState.AGREED && status != EngagementState.IGNORED)) {
					return fail("1005");
				}
				a.status = status;
				return ok("");
			}
		});
	}

	/**
	 * One engagement as EngagementBean reads it. pkPersonStatus is the viewer's application (1 applied,
	 * 3 agreed, 2 none) and pkSubscribeStatus whether the viewer follows it (1) or not (2); distanceStr is
	 * the distance from lat/lng, or "" when either place is unknown (0/0).
	 */
	static JSONObject bean(EngagementState es, Engagement e, long viewerId, double lat, double lng)
			throws Exception {
		Applicant mine = es.application(e, viewerId);
		boolean follows = false;
		for (State.Account a : e.followers) {
			follows |= a.id == viewerId;
		}
		JSONObject o = new JSONObject();
		o.put("id", e.id);
		o.put("headImg", e.owner.headImg);
		o.put("nickName", e.owner.nickname);
		o.put("loginType", e.owner.type);
		o.put("foreignId", e.owner.id);
		o.put("theme", e.theme);
		o.put("time", e.time);
		o.put("address", e.address);
		o.put("lat", e.lat);
		o.put("lng", e.lng);
		o.put("discuss", e.discuss);
		o.put("payType", e.payType);
		o.put("personNumber", e.personNumber);
		o.put("remark", e.remark);
		o.put("imgUrl", e.imgUrl);
		o.put("status", e.ended() ? 6 : 1);
		o.put("appointmentNumber", es.joined(e).size());
		o.put("subscribeNumber", e.followers.size());
		o.put("pkPersonStatus", mine == null ? 2 : mine.status == EngagementState.AGREED ? 3 : 1);
		o.put("pkSubscribeStatus", follows ? 1 : 2);
		o.put("distanceStr", placed(e) && (lat != 0 || lng != 0)
				? HomeApi.distanceText(Math.round(distance(e, lat, lng))) : "");
		return o;
	}

	private static boolean placed(Engagement e) {
		return e.lat != 0 || e.lng != 0;
	}

	private static double distance(Engagement e, double lat, double lng) {
		return State.distance(lat, lng, e.lat, e.lng);
	}

	/** Whether the account owned the engagement or was agreed to. */
	private static boolean took(EngagementState es, Engagement e, State.Account account) {
		Applicant a = es.application(e, account.id);
		return e.owner == account || (a != null && a.status == EngagementState.AGREED);
	}

	/** One page of rows already written. */
	private static JSONObject page(List<JSONObject> rows, int page) throws Exception {
		return StubServer.page(rows, page, row -> row);
	}
}
