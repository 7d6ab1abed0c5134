/*
 * Part of the stand-in for the app's backend: everything the server knows, in memory. Tests seed it through
 * these plain methods; the handlers read and change it. The SMS gateway is a stand-in too: it logs the code it
 * would send and keeps the last one per phone.
 */
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class State {

	public static final String CUSTOMER = "mobile_customer";
	public static final String STORE = "mobile_store";

	public static class Account {
		public long id;
		public String phone;
		public String password;
		/** CUSTOMER or STORE. */
		public String type;
		/** The current access token; null when logged out. */
		public String token;
		public String nickname;
		/** A path relative to the server root, or null. */
		public String headImg;
		/** Whether mobile/appointment/status reports new engagements (1) or not (2). */
		public boolean appointmentNews;
		/** Whether mobile/bbs/status reports new posts (1) or not (2). */
		public boolean bbsNews;
	}

	public static class Store {
		public long id;
		public String name;
		public String address;
		public String phone;
		public double lat;
		public double lng;
		/** The store picture, a path relative to the server root. */
		public String image;
		/** The minimum order, shown as "￥<minSend>元起送". */
		public String minSend;
		/** The account that owns the store (its seller), 0 for none. */
		public long accountId;
	}

	/** One earning or spending of points. */
	public static class PointsEntry {
		public long accountId;
		/** increase_sign, increase_wave, increase_shopping, exchange_wave or exchange_product, as the app names them. */
		public String kind;
		public int integral;
		public String orderNo;
		public long createTime;
	}

	/** The shake, points-exchange and wine-talk area's state (ShakeApi, ScoreApi, TalkApi). */
	public final ShakeTalkState shakeTalk = new ShakeTalkState();
	/** The engagement area's state (EngagementApi). */
	public final EngagementState engagement = new EngagementState();
	/** The login, profile, sign-in, feedback and messages area's state (AccountApi, ProfileApi, FeedbackApi). */
	public final ProfileState profile = new ProfileState(this);
	/** The shop area's state: goods, catalogue, carts, browsing, orders, nearby businesses (ShopApi). */
	public final ShopState shop = new ShopState(this);
	private final List<PointsEntry> mPoints = new ArrayList<PointsEntry>();
	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> mSmsCodes = new HashMap<String, String>();
	private final List<Store> mStores = new ArrayList<Store>();
	private final List<String> mBanners = new ArrayList<String>();
	/** push token -> whether there are unread messages for it */
	private final Map<String, Boolean> mPushTokens = new LinkedHashMap<String, Boolean>();
	private final Random mRandom = new Random();
	private long mNextAccountId = 1;
	private long mNextStoreId = 1;

	private int mAppVersionCode = 1;
	private String mAppVersionName = "V1.0";
	private String mAppDescription = "";

	// ---- points, shared by sign-in, shake, shopping and exchange

	public synchronized PointsEntry addPoints(long accountId, String kind, int integral, String orderNo) {
		PointsEntry e = new PointsEntry();
		e.accountId = accountId;
		e.kind = kind;
		e.integral = integral;
		e.orderNo = orderNo;
		e.createTime = System.currentTimeMillis();
		mPoints.add(0, e);
		return e;
	}

	/** The account's entries of one kind, newest first. */
	public synchronized List<PointsEntry> points(long accountId, String kind) {
		List<PointsEntry> list = new ArrayList<PointsEntry>();
		for (PointsEntry e : mPoints) {
			if (e.accountId == accountId && e.kind.equals(kind)) {
				list.add(e);
			}
		}
		return list;
	}

	// ---- accounts and tokens

	public synchronized Account addAccount(String phone, String password, String type) {
		Account a = new Account();
		a.id = mNextAccountId++;
		a.phone = phone;
		a.password = password;
		a.type = type;
		a.nickname = phone;
		mAccounts.put(phone, a);
		return a;
	}

	public synchronized Account account(String phone) {
		return mAccounts.get(phone);
	}

	public synchronized Account accountById(long id) {
		for (Account a : mAccounts.values()) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** Gives the account a new token (each login and register does this) and returns it. */
	public synchronized String newToken(Account a) {
		a.token = UUID.randomUUID().toString().replace("-", "");
		return a.token;
	}

	/** The account whose current token this is, or null. */
	public synchronized Account accountByToken(String phone, String token) {
		Account a = phone == null ? null : mAccounts.get(phone);
		if (a == null || a.token == null || !a.token.equals(token)) {
			return null;
		}
		return a;
	}

	public synchronized void setAppointmentNews(String phone, boolean news) {
		mAccounts.get(phone).appointmentNews = news;
	}

	public synchronized void setBbsNews(String phone, boolean news) {
		mAccounts.get(phone).bbsNews = news;
	}

	// ---- SMS gateway stand-in

	/** "Sends" a new 6-digit code to the phone: logs it and keeps it as the phone's last code. */
	public synchronized String sendSms(String phone) {
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mSmsCodes.put(phone, code);
		System.out.println("[stub SMS] to " + phone + ": 验证码 " + code);
		return code;
	}

	public synchronized String lastSmsCode(String phone) {
		return mSmsCodes.get(phone);
	}

	/** True when the code is the phone's last one; a matching code is used up. */
	public synchronized boolean useSmsCode(String phone, String code) {
		String last = mSmsCodes.get(phone);
		if (last == null || !last.equals(code)) {
			return false;
		}
		mSmsCodes.remove(phone);
		return true;
	}

	// ---- stores and banners

	public synchronized Store addStore(String name, String address, String phone, double lat, double lng,
			String image, String minSend) {
		Store s = new Store();
		s.id = mNextStoreId++;
		s.name = name;
		s.address = address;
		s.phone = phone;
		s.lat = lat;
		s.lng = lng;
		s.image = image;
		s.minSend = minSend;
		mStores.add(s);
		return s;
	}

	public synchronized List<Store> stores() {
		return new ArrayList<Store>(mStores);
	}

	/** Adds a home-page banner; imgUrl is a path relative to the server root, e.g. "images/banner1.png". */
	public synchronized void addBanner(String imgUrl) {
		mBanners.add(imgUrl);
	}

	public synchronized List<String> banners() {
		return new ArrayList<String>(mBanners);
	}

	// ---- push tokens

	public synchronized void savePushToken(String token) {
		if (!mPushTokens.containsKey(token)) {
			mPushTokens.put(token, false);
		}
	}

	/** Marks whether the device with this push token has unread messages. */
	public synchronized void setPushNews(String token, boolean news) {
		mPushTokens.put(token, news);
	}

	public synchronized boolean pushNews(String token) {
		Boolean news = mPushTokens.get(token);
		return news != null && news;
	}

	// ---- the app version the update XML announces

	/** The version the update XML offers: code (compared with the app's versionCode), name and ";"-separated changes. */
	public synchronized void setAppVersion(int code, String name, String description) {
		mAppVersionCode = code;
		mAppVersionName = name;
		mAppDescription = description;
	}

	public synchronized int appVersionCode() {
		return mAppVersionCode;
	}

	public synchronized String appVersionName() {
		return mAppVersionName;
	}

	public synchronized String appDescription() {
		return mAppDescription;
	}

	/** Distance in metres between two positions. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
