/*
 * Part of the stand-in for the app's backend: the shake (ShakeActivity). Each shake uses one of the account's
 * free shakes of the day, else one bought with points (MyScoreExchange), and draws one outcome by the odds in
 * ShakeTalkState: a store (State's stores), a goods on the shelf (the shop area's), points (written to the
 * ledger as increase_wave), an engagement not ended (the engagement area's), or nothing.
 */
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class ShakeApi {

	static void register(final StubServer s) {
		final State st = s.state();
		final ShakeTalkState game = st.shakeTalk;

		// token; {mobile_id, mobile_type, longitude, latitude} -> {code, type, message}: type 1 a store
		// {id, name, distance, distanceText, minSend, storeImage}, 2 a goods, 3 {increaseIntegral}, 4 an
		// engagement, 5 nothing; 1037 when the day's and the bought shakes are used up
		s.onUser("mobile/shake/wave", r -> {
			State.Account a = r.user();
			double lat = r.param.optDouble("latitude", 0);
			double lng = r.param.optDouble("longitude", 0);
			if (!game.useShake(a.id)) {
				return fail("1037");
			}
			List<State.Store> stores = st.stores();
			List<JSONObject> goods = goods(st);
			List<JSONObject> engagements = engagements(st, a.id, lat, lng);
			int type = game.drawOutcome(!stores.isEmpty(), !goods.isEmpty(), !engagements.isEmpty());
			Object message = "";
			if (type == ShakeTalkState.STORE) {
				State.Store store = stores.get(game.random(stores.size()));
				long metres = Math.round(State.distance(lat, lng, store.lat, store.lng));
				JSONObject o = new JSONObject();
				o.put("id", String.valueOf(store.id));
				o.put("name", store.name);
				o.put("distance", metres);
				o.put("distanceText", HomeApi.distanceText(metres));
				o.put("minSend", store.minSend);
				o.put("storeImage", store.image);
				message = o;
			} else if (type == ShakeTalkState.GOODS) {
				message = goods.get(game.random(goods.size()));
			} else if (type == ShakeTalkState.POINTS) {
				int integral = 1 + game.random(10);
				st.addPoints(a.id, "increase_wave", integral, null);
				message = new JSONObject().put("increaseIntegral", integral);
			} else if (type == ShakeTalkState.ENGAGEMENT) {
				message = engagements.get(game.random(engagements.size()));
			}
			JSONObject reply = ok(message);
			reply.put("type", type);
			return reply;
		});
	}

	/** The goods on the shelf (the shop area's), as GoodsBean reads them. */
	private static List<JSONObject> goods(State st) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (ShopState.Goods g : st.shop.goods(0, "", true)) {
			State.Store store = st.shop.store(g.storeId);
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(g.id));
			o.put("name", g.name);
			o.put("producePrice", ShopState.money(g.producePrice));
			o.put("price", ShopState.money(g.price));
			o.put("storeName", store == null ? "" : store.name);
			o.put("imgRealPath", g.image);
			o.put("productImage", g.image);
			list.add(o);
		}
		return list;
	}

	/** The engagements not ended, as EngagementBean reads them. */
	private static List<JSONObject> engagements(State st, long viewerId, double lat, double lng) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (st.engagement) {
			for (EngagementState.Engagement e : st.engagement.engagements()) {
				if (!e.ended()) {
					list.add(EngagementApi.bean(st.engagement, e, viewerId, lat, lng));
				}
			}
		}
		return list;
	}
}
