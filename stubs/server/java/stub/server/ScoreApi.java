/*
 * Part of the stand-in for the app's backend: points. The totals (MyScoreActivity), the paged earnings and
 * spendings of one kind (MyGetScoreActivity, MyScoreSpendActivity), all from State's points ledger, and the
 * exchange of points for more shakes (MyScoreExchange), POINTS_PER_SHAKE points a shake.
 */
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

import java.util.List;

import org.json.JSONObject;

class ScoreApi {

	static final String[] EARNINGS = { "increase_sign", "increase_wave", "increase_shopping" };
	static final String[] SPENDINGS = { "exchange_wave", "exchange_product" };

	static void register(final StubServer s) {
		final State st = s.state();

		// token; {mobile_type, mobile_id} -> {totalIntegral, signIncreaseIntegral, shakeIncreaseIntegral,
		// shoppingIncreaseIntegral, shakeReduceIntegral, shoppingReduceIntegral}
		s.onUser("mobile/integral/total", r -> {
			long id = r.user().id;
			JSONObject m = new JSONObject();
			m.put("totalIntegral", total(st, id));
			m.put("signIncreaseIntegral", sum(st.points(id, "increase_sign")));
			m.put("shakeIncreaseIntegral", sum(st.points(id, "increase_wave")));
			m.put("shoppingIncreaseIntegral", sum(st.points(id, "increase_shopping")));
			m.put("shakeReduceIntegral", sum(st.points(id, "exchange_wave")));
			m.put("shoppingReduceIntegral", sum(st.points(id, "exchange_product")));
			return ok(m);
		});

		// token; {current_page, mobile_type, mobile_id, increase_type} -> one page of that kind, newest first:
		// {totalIntegral (of the kind), list:[{orderNo, createTime, integral}], hasNextPage, currentPage}
		s.onUser("mobile/integral/increase/item", r -> page(st, r, r.param.optString("increase_type"), EARNINGS));

		// token; {current_page, mobile_type, mobile_id, exchange_type}: the same for a spending
		s.onUser("mobile/integral/reduce/item", r -> page(st, r, r.param.optString("exchange_type"), SPENDINGS));

		// token; {mobile_type, mobile_id, exchange_type:"exchange_wave", exchange_number}: buys that many
		// shakes; 1032 when the points are too few
		s.onUser("mobile/others/exchange", r -> {
			long id = r.user().id;
			int number = r.param.optInt("exchange_number", 0);
			if (!"exchange_wave".equals(r.param.optString("exchange_type")) || number <= 0) {
				return fail("1035");
			}
			int cost = number * ShakeTalkState.POINTS_PER_SHAKE;
			synchronized (st) {
				if (total(st, id) < cost) {
					return fail("1032");
				}
				st.addPoints(id, "exchange_wave", cost, null);
			}
			st.shakeTalk.addExtraShakes(id, number);
			return ok("");
		});
	}

	private static Object page(State st, Request r, String kind, String[] kinds) throws Exception {
		boolean known = false;
		for (String k : kinds) {
			known |= k.equals(kind);
		}
		if (!known) {
			return fail("1005");
		}
		List<State.PointsEntry> entries = st.points(r.user().id, kind);
		JSONObject m = StubServer.page(entries, r.param.optInt("current_page", 1), e -> {
			JSONObject o = new JSONObject();
			o.put("orderNo", e.orderNo);
			o.put("createTime", e.createTime);
			o.put("integral", e.integral);
			return o;
		});
		m.put("totalIntegral", sum(entries));
		return ok(m);
	}

	/** Earned minus spent. */
	static int total(State st, long accountId) {
		int total = 0;
		for (String k : EARNINGS) {
			total += sum(st.points(accountId, k));
		}
		for (String k : SPENDINGS) {
			total -= sum(st.points(accountId, k));
		}
		return total;
	}

	private static int sum(List<State.PointsEntry> entries) {
		int sum = 0;
		for (State.PointsEntry e : entries) {
			sum += e.integral;
		}
		return sum;
	}
}
