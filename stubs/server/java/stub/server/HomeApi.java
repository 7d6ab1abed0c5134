/*
 * Part of the stand-in for the app's backend: the requests of the start path. The home tab's banners and
 * nearby stores (HomePageFragment, also BuyWineFragment and SearchFragment), the push token
 * (RegisterPushService) and the new-message, new-engagement and new-post dots (MainActivity, HomePageFragment).
 */
package stub.server;

import static stub.server.StubServer.ok;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {

	/** MobileConstants.MOBILE_PAGE_SIZE */
	static final int PAGE_SIZE = 6;

	static void register(final StubServer s) {
		final State st = s.state();

		// {code:"wine"} -> [{imgUrl}]
		s.on("store/image/list", r -> {
			JSONArray list = new JSONArray();
			for (String img : st.banners()) {
				list.put(new JSONObject().put("imgUrl", img));
			}
			return ok(list);
		});

		// {code:"wine", longitude, latitude, currentPage} -> the stores nearest first, PAGE_SIZE a page:
		// {list:[{id, name, address, phone, lat, lng, storeImage, minSend, distance, distanceText}],
		//  hasNextPage, currentPage, totalPage, allRow}
		s.on("store/list", r -> {
			final double lat = r.param.optDouble("latitude", 0);
			final double lng = r.param.optDouble("longitude", 0);
			List<State.Store> stores = st.stores();
			Collections.sort(stores, Comparator.comparingDouble(x -> State.distance(lat, lng, x.lat, x.lng)));
			return ok(StubServer.page(stores, r.param.optInt("currentPage", 1), store -> {
				long metres = Math.round(State.distance(lat, lng, store.lat, store.lng));
				JSONObject o = new JSONObject();
				o.put("id", String.valueOf(store.id));
				o.put("name", store.name);
				o.put("address", store.address);
				o.put("phone", store.phone);
				o.put("lat", store.lat);
				o.put("lng", store.lng);
				o.put("storeImage", store.image);
				o.put("minSend", store.minSend);
				o.put("distance", metres);
				o.put("distanceText", distanceText(metres));
				return o;
			}));
		});

		// {push_token}: remembers the device
		s.on("push/save_push_message", r -> {
			st.savePushToken(r.param.optString("push_token"));
			return ok("");
		});

		// {push_token} -> 1 unread messages, 2 none
		s.on("push/status", r -> ok(st.pushNews(r.param.optString("push_token")) ? 1 : 2));

		// token; {mobile_type, mobile_id} -> 1 new engagements, 2 none
		s.onUser("mobile/appointment/status", r -> ok(r.user().appointmentNews ? 1 : 2));

		// token; {mobile_type, mobile_id}: the user has seen the engagements
		s.onUser("mobile/appointment/status/update", r -> {
			st.setAppointmentNews(r.user().phone, false);
			return ok("");
		});

		// token; {mobile_type, mobile_id} -> 1 new posts, 2 none
		s.onUser("mobile/bbs/status", r -> ok(r.user().bbsNews ? 1 : 2));
	}

	static String distanceText(long metres) {
		if (metres < 1000) {
			return metres + "m";
		}
		return String.format("%.1fkm", metres / 1000.0);
	}
}
