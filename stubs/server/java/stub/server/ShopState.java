/*
 * Part of the stand-in for the app's backend: the shop area's state (ShopApi). The goods of the stores (State's
 * stores; a store's owner account is State.Store.accountId), the goods catalogue a seller adds goods from
 * (categories and their names, degrees, capacities, and the picture and price of each combination, read from
 * stubs/server/data/catalogue.txt), the carts, the recently browsed goods, the orders, and the nearby businesses
 * (a directory of the server's own, standing in for the business directory the nearby screens were made for).
 */
package stub.server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShopState {

	public static class Goods {
		public long id;
		public long storeId;
		/** category-name-degree-capacity for goods a seller added from the catalogue */
		public String name;
		public String categoryType = "";
		public String degree = "";
		public String capacity = "";
		/** a path relative to the server root */
		public String image = "";
		/** the market price */
		public double price;
		/** the selling price */
		public double producePrice;
		public String introduction = "";
		/** 1 on the shelf, 2 off the shelf */
		public int shelves = 1;
		public String brandName = "";
		/** the flavour */
		public String type = "";
		/** 1 recommended */
		public int recommend;
		public double commentScore;
	}

	public static class CartLine {
		public long id;
		public long accountId;
		public long goodsId;
		public int number;
	}

	public static class Order {
		public String orderNo;
		public long accountId;
		public String name;
		public String phone;
		public String address;
		public List<CartLine> lines;
		public double total;
	}

	public static class Business {
		public long id;
		public String name;
		public String avgPrice;
		/** a path relative to the server root */
		public String photo;
		public double lat;
		public double lng;
		public String address;
		public String telephone;
	}

	/** A catalogue entry: a category (parentId -1) or one of a category's names; a degree; a capacity. */
	public static class Option {
		public int id;
		public int parentId;
		public String text;
	}

	/** The picture and price of one combination; childId -1 for a category without names. */
	public static class Product {
		public int parentId;
		public int childId;
		public int degreeId;
		public int capacityId;
		public String image;
		public double price;
	}

	private final State mState;
	private final List<Goods> mGoods = new ArrayList<Goods>();
	private final List<CartLine> mCart = new ArrayList<CartLine>();
	/** goods ids, newest first */
	private final List<Long> mBrowsed = new ArrayList<Long>();
	private final List<Order> mOrders = new ArrayList<Order>();
	private final List<Business> mBusinesses = new ArrayList<Business>();
	private final List<Option> mCategories = new ArrayList<Option>();
	private final List<Option> mDegrees = new ArrayList<Option>();
	private final List<Option> mCapacities = new ArrayList<Option>();
	private final List<Product> mProducts = new ArrayList<Product>();
	private long mNextGoodsId = 1;
	private long mNextCartId = 1;
	private long mNextOrderId = 1;
	private long mNextBusinessId = 1;

	ShopState(State state) {
		mState = state;
	}

	// ---- goods

	public synchronized Goods addGoods(long storeId, String name, double producePrice, double price, String image) {
		Goods g = new Goods();
		g.id = mNextGoodsId++;
		g.storeId = storeId;
		g.name = name;
		g.producePrice = producePrice;
		g.price = price;
		g.image = image;
		mGoods.add(g);
		return g;
	}

	public synchronized Goods goods(long id) {
		for (Goods g : mGoods) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	/** The goods of one store (storeId 0: of all stores) whose name holds the text, on the shelf only if asked. */
	public synchronized List<Goods> goods(long storeId, String text, boolean onShelfOnly) {
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : mGoods) {
			if ((storeId == 0 || g.storeId == storeId) && g.name.contains(text) && (!onShelfOnly || g.shelves == 1)) {
				list.add(g);
			}
		}
		return list;
	}

	public synchronized boolean removeGoods(Goods g) {
		return mGoods.remove(g);
	}

	/** Another goods of the store with this name, or null. */
	public synchronized Goods sameName(long storeId, String name, long exceptId) {
		for (Goods g : mGoods) {
			if (g.storeId == storeId && g.id != exceptId && g.name.equals(name)) {
				return g;
			}
		}
		return null;
	}

	/** The store the account owns, or null. */
	public State.Store storeOf(long accountId) {
		for (State.Store s : mState.stores()) {
			if (s.accountId == accountId) {
				return s;
			}
		}
		return null;
	}

	public State.Store store(long storeId) {
		for (State.Store s : mState.stores()) {
			if (s.id == storeId) {
				return s;
			}
		}
		return null;
	}

	// ---- carts

	/** Adds the number to the account's line of this goods (a new line if there is none). */
	public synchronized CartLine addToCart(long accountId, long goodsId, int number) {
		for (CartLine l : mCart) {
			if (l.accountId == accountId && l.goodsId == goodsId) {
				l.number += number;
				return l;
			}
		}
		CartLine l = new CartLine();
		l.id = mNextCartId++;
		l.accountId = accountId;
		l.goodsId = goodsId;
		l.number = number;
		mCart.add(l);
		return l;
	}

	public synchronized List<CartLine> cart(long accountId) {
		List<CartLine> list = new ArrayList<CartLine>();
		for (CartLine l : mCart) {
			if (l.accountId == accountId) {
				list.add(l);
			}
		}
		return list;
	}

	/** The number of items in the account's cart. */
	public synchronized int cartCount(long accountId) {
		int n = 0;
		for (CartLine l : cart(accountId)) {
			n += l.number;
		}
		return n;
	}

	public synchronized CartLine cartLine(long accountId, long lineId) {
		for (CartLine l : mCart) {
			if (l.accountId == accountId && l.id == lineId) {
				return l;
			}
		}
		return null;
	}

	public synchronized void removeCartLine(CartLine l) {
		mCart.remove(l);
	}

	public synchronized void clearCart(long accountId) {
		mCart.removeAll(cart(accountId));
	}

	// ---- browsing

	/** Notes that the goods was opened (product/detail says by whom, so the list is the device's). */
	public synchronized void browse(long goodsId) {
		mBrowsed.remove(Long.valueOf(goodsId));
		mBrowsed.add(0, goodsId);
	}

	/** The goods browsed, newest first, that still exist. */
	public synchronized List<Goods> browsed() {
		List<Goods> list = new ArrayList<Goods>();
		for (Long id : mBrowsed) {
			Goods g = goods(id);
			if (g != null) {
				list.add(g);
			}
		}
		return list;
	}

	// ---- orders

	/** Makes an order of the account's cart and empties the cart; null when the cart is empty. */
	public synchronized Order placeOrder(long accountId, String name, String phone, String address) {
		List<CartLine> lines = cart(accountId);
		if (lines.isEmpty()) {
			return null;
		}
		Order o = new Order();
		o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", mNextOrderId++);
		o.accountId = accountId;
		o.name = name;
		o.phone = phone;
		o.address = address;
		o.lines = lines;
		for (CartLine l : lines) {
			Goods g = goods(l.goodsId);
			if (g != null) {
				o.total += g.producePrice * l.number;
			}
		}
		mCart.removeAll(lines);
		mOrders.add(o);
		return o;
	}

	public synchronized List<Order> orders(long accountId) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : mOrders) {
			if (o.accountId == accountId) {
				list.add(o);
			}
		}
		return list;
	}

	// ---- nearby businesses

	public synchronized Business addBusiness(String name, String avgPrice, String photo, double lat, double lng,
			String address, String telephone) {
		Business b = new Business();
		b.id = mNextBusinessId++;
		b.name = name;
		b.avgPrice = avgPrice;
		b.photo = photo;
		b.lat = lat;
		b.lng = lng;
		b.address = address;
		b.telephone = telephone;
		mBusinesses.add(b);
		return b;
	}

	public synchronized List<Business> businesses() {
		return new ArrayList<Business>(mBusinesses);
	}

	// ---- the goods catalogue

	/**
	 * Reads the catalogue: tab-separated lines "category id parentId name" (parentId -1 for a category),
	 * "degree id text", "capacity id text", "product parentId childId degreeId capacityId image price"; "#" starts
	 * a comment line.
	 */
	public synchronized void loadCatalogue(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath())) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			if (f[0].equals("category")) {
				mCategories.add(option(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
			} else if (f[0].equals("degree")) {
				mDegrees.add(option(Integer.parseInt(f[1]), 0, f[2]));
			} else if (f[0].equals("capacity")) {
				mCapacities.add(option(Integer.parseInt(f[1]), 0, f[2]));
			} else if (f[0].equals("product")) {
				Product p = new Product();
				p.parentId = Integer.parseInt(f[1]);
				p.childId = Integer.parseInt(f[2]);
				p.degreeId = Integer.parseInt(f[3]);
				p.capacityId = Integer.parseInt(f[4]);
				p.image = f[5];
				p.price = Double.parseDouble(f[6]);
				mProducts.add(p);
			}
		}
	}

	private static Option option(int id, int parentId, String text) {
		Option o = new Option();
		o.id = id;
		o.parentId = parentId;
		o.text = text;
		return o;
	}

	/** The categories (parentId -1) or the names of one category. */
	public synchronized List<Option> categories(int parentId) {
		List<Option> list = new ArrayList<Option>();
		for (Option o : mCategories) {
			if (o.parentId == parentId) {
				list.add(o);
			}
		}
		return list;
	}

	public synchronized List<Option> degrees() {
		return new ArrayList<Option>(mDegrees);
	}

	public synchronized List<Option> capacities() {
		return new ArrayList<Option>(mCapacities);
	}

	public synchronized Product product(int parentId, int childId, int degreeId, int capacityId) {
		for (Product p : mProducts) {
			if (p.parentId == parentId && p.childId == childId && p.degreeId == degreeId
					&& p.capacityId == capacityId) {
				return p;
			}
		}
		return null;
	}

	/** A price as the app shows it: 899.0 -> "899", 99.50 -> "99.5". */
	public static String money(double d) {
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}
}
