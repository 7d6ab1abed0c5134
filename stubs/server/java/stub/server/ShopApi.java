/*
 * Part of the stand-in for the app's backend: the shop. Goods search and details (SearchGoodsListActivity,
 * GoodsDetailsActivity), a store's details and goods (StoreDetailsActivity), the cart and the recently browsed
 * goods (StoreDetailsListviewAdapter, ShoppingCartActivity, ShoppingCartFragment, ShoppingCartAdapter), orders
 * (SubmitOrderFragment; an order earns its whole yuan as shopping points), a seller's goods and the goods
 * catalogue (the Store*GoodsFragments, GoodsManageListViewAdapter, NewSellerCenterActivity) and the nearby
 * businesses with their pages (NearbyActivity, NearbyDetailsActivity). State in ShopState.
 */
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.ShopState.money;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ShopApi {

	/** How far (metres) nearby/list looks. */
	static final double NEARBY_RADIUS = 5000;

	static void register(final StubServer s) throws IOException {
		final State st = s.state();
		final ShopState shop = st.shop;
		shop.loadCatalogue(new File(s.dataDir(), "catalogue.txt"));

		// {productName, longitude, latitude, currentPage} -> the goods on sale whose name holds the text:
		// {list:[{id, name, producePrice, price, storeName, imgRealPath, productImage}], hasNextPage, currentPage}
		s.on("product/list", r -> {
			List<ShopState.Goods> goods = shop.goods(0, r.param.optString("productName"), true);
			return ok(StubServer.page(goods, r.param.optInt("currentPage", 1), g -> {
				JSONObject j = new JSONObject();
				j.put("id", String.valueOf(g.id));
				j.put("name", g.name);
				j.put("producePrice", money(g.producePrice));
				j.put("price", money(g.price));
				j.put("storeName", storeName(shop, g.storeId));
				j.put("imgRealPath", g.image);
				j.put("productImage", g.image);
				return j;
			}));
		});

		// {productId, longitude, latitude} -> the goods with its store's name, phone, minimum order and distance
		s.on("product/detail", r -> {
			ShopState.Goods g = shop.goods(r.param.optLong("productId", 0));
			State.Store store = g == null ? null : shop.store(g.storeId);
			if (store == null) {
				return fail("1017");
			}
			shop.browse(g.id);
			long metres = Math.round(State.distance(r.param.optDouble("latitude", 0), r.param.optDouble("longitude", 0),
					store.lat, store.lng));
			JSONObject m = new JSONObject();
			m.put("id", String.valueOf(g.id));
			m.put("imgRealPath", g.image);
			m.put("storeId", String.valueOf(store.id));
			m.put("name", g.name);
			m.put("recommend", g.recommend);
			m.put("producePrice", money(g.producePrice));
			m.put("price", money(g.price));
			m.put("brandName", g.brandName);
			m.put("type", g.type);
			m.put("commentScore", g.commentScore);
			m.put("distanceText", HomeApi.distanceText(metres));
			m.put("minSend", store.minSend);
			m.put("phone", store.phone);
			m.put("storeName", store.name);
			m.put("introduction", g.introduction);
			return ok(m);
		});

		// {storeId} -> {imgRealPath, name, address, lat, lng, phone}
		s.on("store/detail", r -> {
			State.Store store = shop.store(r.param.optLong("storeId", 0));
			if (store == null) {
				return fail("1017");
			}
			JSONObject m = new JSONObject();
			m.put("id", String.valueOf(store.id));
			m.put("imgRealPath", store.image);
			m.put("name", store.name);
			m.put("address", store.address);
			m.put("lat", store.lat);
			m.put("lng", store.lng);
			m.put("phone", store.phone);
			return ok(m);
		});

		// {storeId, currentPage, productName} -> the store's goods on sale, a page: {list, hasNextPage, currentPage,
		// totalPage}
		s.on("store/product/list", r -> storeGoodsPage(shop.goods(r.param.optLong("storeId", 0),
				r.param.optString("productName"), true), r));

		// ---- the cart (token)

		// {mobile_id} -> the number of items in the cart
		s.onUser("mobile/shopping/get-count", r -> ok(String.valueOf(shop.cartCount(r.user().id))));

		// {mobile_id, mobile_product_id, mobile_product_number} -> the number of items in the cart
		s.onUser("mobile/shopping/save-shoppingcar", r -> {
			ShopState.Goods g = shop.goods(r.param.optLong("mobile_product_id", 0));
			int number = r.param.optInt("mobile_product_number", 0);
			if (g == null || g.shelves != 1 || number <= 0) {
				return fail("1005");
			}
			shop.addToCart(r.user().id, g.id, number);
			return ok(String.valueOf(shop.cartCount(r.user().id)));
		});

		// {mobile_id} -> [cart line]
		s.onUser("mobile/shopping/query-shoppingcar", r -> {
			JSONArray list = new JSONArray();
			for (ShopState.CartLine l : shop.cart(r.user().id)) {
				list.put(cartLine(shop, l));
			}
			return ok(list);
		});

		// {mobile_id, mobile_product_number, mobile_shopping_car_id, mobile_product_id} -> the changed cart line
		s.onUser("mobile/shopping/update-shoppingcar", r -> {
			ShopState.CartLine l = shop.cartLine(r.user().id, r.param.optLong("mobile_shopping_car_id", 0));
			int number = r.param.optInt("mobile_product_number", 0);
			if (l == null || number <= 0) {
				return fail("1016");
			}
			l.number = number;
			return ok(cartLine(shop, l));
		});

		// {mobile_shopping_car_id}: removes the line
		s.onUser("mobile/shopping/delete-shoppingcar", r -> {
			ShopState.CartLine l = shop.cartLine(r.user().id, r.param.optLong("mobile_shopping_car_id", 0));
			if (l == null) {
				return fail("1018");
			}
			shop.removeCartLine(l);
			return ok("");
		});

		// {mobile_id}: empties the cart
		s.onUser("mobile/shopping/delete-cutomer-shoppingcar", r -> {
			shop.clearCart(r.user().id);
			return ok("");
		});

		// {mobile_id} -> the goods browsed, newest first: [{storeName, productName, producePrice, marketPrice, imgUrl}]
		s.onUser("mobile/history/browse/list", r -> {
			JSONArray list = new JSONArray();
			for (ShopState.Goods g : shop.browsed()) {
				JSONObject j = new JSONObject();
				j.put("storeName", storeName(shop, g.storeId));
				j.put("productName", g.name);
				j.put("producePrice", money(g.producePrice));
				j.put("marketPrice", money(g.price));
				j.put("imgUrl", g.image);
				list.put(j);
			}
			return ok(list);
		});

		// {mobile_id, mobile_name, mobile_phone, mobile_address} -> {orderNo, totalPrice, integral}: orders the cart,
		// empties it and gives the order's whole yuan as shopping points
		s.onUser("mobile/order/save", r -> {
			String name = r.param.optString("mobile_name");
			String phone = r.param.optString("mobile_phone");
			String address = r.param.optString("mobile_address");
			if (name.length() == 0 || phone.length() == 0 || address.length() == 0) {
				return fail("1005");
			}
			ShopState.Order o = shop.placeOrder(r.user().id, name, phone, address);
			if (o == null) {
				return fail("1015");
			}
			int integral = (int) Math.floor(o.total);
			st.addPoints(r.user().id, "increase_shopping", integral, o.orderNo);
			JSONObject m = new JSONObject();
			m.put("orderNo", o.orderNo);
			m.put("totalPrice", money(o.total));
			m.put("integral", integral);
			return ok(m);
		});

		// ---- a seller's goods (token; the seller's store is the one the account owns, else 1027)

		// {mobile_id, currentPage, shelves_type: 3 all, 1 on the shelf, 2 off the shelf} -> a page of the store's goods
		s.onUser("mobile/store/product/new/list", r -> {
			State.Store store = shop.storeOf(r.user().id);
			if (store == null) {
				return fail("1027");
			}
			int shelves = r.param.optInt("shelves_type", 3);
			List<ShopState.Goods> goods = shop.goods(store.id, "", false);
			if (shelves != 3) {
				goods.removeIf(g -> g.shelves != shelves);
			}
			return storeGoodsPage(goods, r);
		});

		// {mobile_id, product_ids:[id]}: deletes the store's goods
		s.onUser("mobile/store/product/delete", r -> {
			State.Store store = shop.storeOf(r.user().id);
			JSONArray ids = r.param.optJSONArray("product_ids");
			if (store == null || ids == null) {
				return fail("1018");
			}
			for (int i = 0; i < ids.length(); i++) {
				ShopState.Goods g = shop.goods(ids.optLong(i, 0));
				if (g == null || g.storeId != store.id) {
					return fail("1018");
				}
			}
			for (int i = 0; i < ids.length(); i++) {
				shop.removeGoods(shop.goods(ids.optLong(i, 0)));
			}
			return ok("");
		});

		// {product_id, shelves: 1 put on, 2 take off}
		s.onUser("mobile/store/product/shelves", r -> {
			ShopState.Goods g = ownGoods(shop, r, r.param.optLong("product_id", 0));
			int shelves = r.param.optInt("shelves", 0);
			if (g == null || (shelves != 1 && shelves != 2)) {
				return fail("1016");
			}
			g.shelves = shelves;
			return ok("");
		});

		// {mobile_parent_id} -> the categories (-1) or the names of a category: [{id, name}]
		s.onUser("mobile/store/product/category", r -> {
			JSONArray list = new JSONArray();
			for (ShopState.Option o : shop.categories(r.param.optInt("mobile_parent_id", -1))) {
				list.put(new JSONObject().put("id", o.id).put("name", o.text));
			}
			return ok(list);
		});

		// GET -> [{id, degree}]
		s.onUser("mobile/store/product/degree", r -> {
			JSONArray list = new JSONArray();
			for (ShopState.Option o : shop.degrees()) {
				list.put(new JSONObject().put("id", o.id).put("degree", o.text));
			}
			return ok(list);
		});

		// GET -> [{id, capacity}]
		s.onUser("mobile/store/product/capacity", r -> {
			JSONArray list = new JSONArray();
			for (ShopState.Option o : shop.capacities()) {
				list.put(new JSONObject().put("id", o.id).put("capacity", o.text));
			}
			return ok(list);
		});

		// {mobile_parent_id, mobile_child_id, mobile_degree_id, mobile_capacity_id} -> {imgUrl, price}; price 0 when
		// the catalogue has no such product
		s.onUser("mobile/store/product/image", r -> {
			ShopState.Product p = shop.product(r.param.optInt("mobile_parent_id"), r.param.optInt("mobile_child_id"),
					r.param.optInt("mobile_degree_id"), r.param.optInt("mobile_capacity_id"));
			JSONObject m = new JSONObject();
			m.put("imgUrl", p == null ? "" : p.image);
			m.put("price", p == null ? 0 : p.price);
			return ok(m);
		});

		// {mobile_id, mobile_category_type, mobile_category_name, mobile_degree, mobile_capacity, mobile_price,
		// common_image_url, product_introduction}: a new goods on the shelf, named category-name-degree-capacity;
		// 1031 when the store has one of that name
		s.onUser("mobile/store/product/new/save", r -> {
			State.Store store = shop.storeOf(r.user().id);
			if (store == null) {
				return fail("1027");
			}
			synchronized (shop) {
				String name = goodsName(r.param);
				if (shop.sameName(store.id, name, 0) != null) {
					return fail("1031");
				}
				ShopState.Goods g = shop.addGoods(store.id, name, 0, 0, "");
				edit(g, r.param);
			}
			return ok("");
		});

		// {product_id, and the fields of new/save}: changes the store's goods; 1031 when another has that name
		s.onUser("mobile/store/product/new/update", r -> {
			ShopState.Goods g = ownGoods(shop, r, r.param.optLong("product_id", 0));
			if (g == null) {
				return fail("1016");
			}
			synchronized (shop) {
				String name = goodsName(r.param);
				if (shop.sameName(g.storeId, name, g.id) != null) {
					return fail("1031");
				}
				g.name = name;
				edit(g, r.param);
			}
			return ok("");
		});

		// ---- nearby businesses

		// {latitude, longitude, currentPage} -> the businesses within NEARBY_RADIUS, nearest first, a page:
		// {list:[{id, name, avg_price, s_photo_url, business_url, distance}], hasNextPage, currentPage}
		s.on("nearby/list", r -> {
			final double lat = r.param.optDouble("latitude", 0);
			final double lng = r.param.optDouble("longitude", 0);
			List<ShopState.Business> all = shop.businesses();
			all.removeIf(b -> State.distance(lat, lng, b.lat, b.lng) > NEARBY_RADIUS);
			Collections.sort(all, Comparator.comparingDouble(b -> State.distance(lat, lng, b.lat, b.lng)));
			String root = "http://" + host(r) + "/";
			return ok(StubServer.page(all, r.param.optInt("currentPage", 1), b -> {
				JSONObject j = new JSONObject();
				j.put("id", b.id);
				j.put("name", b.name);
				j.put("avg_price", b.avgPrice);
				j.put("s_photo_url", root + b.photo);
				j.put("business_url", root + "Wine/nearby/detail?id=" + b.id);
				j.put("distance", Math.round(State.distance(lat, lng, b.lat, b.lng)));
				return j;
			}));
		});

		// GET ?id= -> the business's page (HTML)
		s.on("nearby/detail", r -> {
			ShopState.Business b = null;
			for (ShopState.Business x : shop.businesses()) {
				if (String.valueOf(x.id).equals(r.query.get("id"))) {
					b = x;
				}
			}
			if (b == null) {
				return new StubServer.Reply(404, "text/plain", new byte[0]);
			}
			String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(b.name)
					+ "</title></head><body><h2>" + esc(b.name) + "</h2><img src=\"/" + esc(b.photo) + "\"><p>均价: "
					+ esc(b.avgPrice) + "</p><p>地址: " + esc(b.address) + "</p><p>电话: " + esc(b.telephone)
					+ "</p></body></html>";
			return new StubServer.Reply(200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
		});
	}

	/** A page of goods as StoreGoodsBean reads them. */
	private static JSONObject storeGoodsPage(List<ShopState.Goods> goods, Request r) throws Exception {
		return ok(StubServer.page(goods, r.param.optInt("currentPage", 1), g -> {
			JSONObject j = new JSONObject();
			j.put("id", String.valueOf(g.id));
			j.put("name", g.name);
			j.put("categoryType", g.categoryType);
			j.put("degree", g.degree);
			j.put("capacity", g.capacity);
			j.put("imgRealPath", g.image);
			j.put("price", money(g.price));
			j.put("producePrice", money(g.producePrice));
			j.put("introduction", g.introduction);
			j.put("shelves", String.valueOf(g.shelves));
			return j;
		}));
	}

	/** A cart line as ShoppingCartBean reads it. */
	private static JSONObject cartLine(ShopState shop, ShopState.CartLine l) throws Exception {
		ShopState.Goods g = shop.goods(l.goodsId);
		JSONObject j = new JSONObject();
		j.put("id", l.id);
		j.put("productId", l.goodsId);
		j.put("number", String.valueOf(l.number));
		if (g != null) {
			j.put("producePrice", money(g.producePrice));
			j.put("totalPrice", money(g.producePrice * l.number));
			j.put("marketPrice", money(g.price));
			j.put("storeName", storeName(shop, g.storeId));
			j.put("productName", g.name);
			j.put("productUrl", g.image);
		}
		return j;
	}

	/** The goods of the caller's store with this id, or null. */
	private static ShopState.Goods ownGoods(ShopState shop, Request r, long id) {
		State.Store store = shop.storeOf(r.user().id);
		ShopState.Goods g = shop.goods(id);
		return store == null || g == null || g.storeId != store.id ? null : g;
	}

	private static String goodsName(JSONObject p) {
		return p.optString("mobile_category_type") + "-" + p.optString("mobile_category_name") + "-"
				+ p.optString("mobile_degree") + "-" + p.optString("mobile_capacity");
	}

	/** Takes the editor's fields; the catalogue price is both the market and the selling price. */
	private static void edit(ShopState.Goods g, JSONObject p) {
		g.categoryType = p.optString("mobile_category_type");
		g.degree = p.optString("mobile_degree");
		g.capacity = p.optString("mobile_capacity");
		g.brandName = p.optString("mobile_category_name");
		g.type = g.categoryType;
		g.price = p.optDouble("mobile_price", 0);
		g.producePrice = g.price;
		g.image = p.optString("common_image_url");
		g.introduction = p.optString("product_introduction");
	}

	private static String storeName(ShopState shop, long storeId) {
		State.Store store = shop.store(storeId);
		return store == null ? "" : store.name;
	}

	private static String host(Request r) {
		return r.host == null ? "www.shop.example:" + StubServer.PORT : r.host;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
