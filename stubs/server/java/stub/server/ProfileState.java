/*
 * Part of the stand-in for the app's backend: what the login and profile area keeps besides State's accounts.
 * Customer profiles, the store accounts' verification data and its review, the days each account signed in,
 * the feedback conversations and the notifications pushed to devices. Tests seed it through these methods.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileState {

	/** A review item's state, as StoreCheckStatusBean's *_status fields read it (0 = refused). */
	public static final int REFUSED = 0;
	public static final int PASSED = 1;
	public static final int PENDING = 2;

	/** The sign-in points: BASE for a day, one more for each day of the run before it, at most MAX. */
	public static final int SIGN_BASE = 5;
	public static final int SIGN_MAX = 10;
	public static final String SIGN_RULE = "每日签到得" + SIGN_BASE + "积分，连续签到每天多得1积分，最多" + SIGN_MAX + "积分";

	/** A customer's profile; the nickname and head image are State.Account's. */
	public static class Profile {
		/** 0 man, 1 woman, 2 unknown */
		public int sex = 2;
		/** yyyy-MM-dd, or "" */
		public String birthday = "";
		public String city = "";
		/** the drink level, 0 to 4 */
		public int description;
		public String headRealPath = "";
	}

	/** A store account's data: what its verification submitted (and StoreDataActivity changed), and the review. */
	public static class StoreData {
		public boolean submitted;
		public String storeName = "";
		public String address = "";
		/** One or more numbers, comma-separated. */
		public String phone = "";
		/** The contact person. */
		public String name = "";
		public String idCard = "";
		public String licenseImg = "";
		public String licenseRealPath = "";
		public String bustImg = "";
		public String bustRealPath = "";
		public int name_status = PENDING;
		public int idCard_status = PENDING;
		public int licenseImg_status = PENDING;
		public int bustImg_status = PENDING;
		public String headRealPath = "";
	}

	/** One message of a feedback conversation. */
	public static class Feedback {
		public long id;
		/** The conversation: the user's login type (or mobile_unknown) and id (or the device's id). */
		public String ownerType;
		public String ownerId;
		/** True for the service's reply. */
		public boolean fromService;
		public long parentId = -1;
		public String nickName;
		public String content;
		/** yyyy-MM-dd HH:mm:ss */
		public String time;
	}

	/** One notification pushed to a device. */
	public static class Notification {
		public long id;
		/** The device's push token; null for every device. */
		public String token;
		public String title;
		public String content;
		/** yyyy-MM-dd HH:mm */
		public String time;
	}

	private final State mState;
	private final Map<Long, Profile> mProfiles = new HashMap<Long, Profile>();
	private final Map<Long, StoreData> mStores = new HashMap<Long, StoreData>();
	private final Map<Long, Set<String>> mSignDays = new HashMap<Long, Set<String>>();
	private final List<Feedback> mFeedback = new ArrayList<Feedback>();
	private final List<Notification> mNotifications = new ArrayList<Notification>();
	private long mNextFeedbackId = 1;
	private long mNextNotificationId = 1;
	private String mServicePhone = "400-800-6688";
	private String mHeadBg = "images/mine_head_bg.png";

	ProfileState(State state) {
		mState = state;
	}

	// ---- profiles and store data

	public synchronized Profile profile(long accountId) {
		Profile p = mProfiles.get(accountId);
		if (p == null) {
			p = new Profile();
			mProfiles.put(accountId, p);
		}
		return p;
	}

	public synchronized StoreData store(long accountId) {
		StoreData d = mStores.get(accountId);
		if (d == null) {
			d = new StoreData();
			mStores.put(accountId, d);
		}
		return d;
	}

	/** The name the Mine tab shows: a store's name once it has one, else the account's nickname. */
	public synchronized String displayName(State.Account a) {
		StoreData d = State.STORE.equals(a.type) ? mStores.get(a.id) : null;
		return d != null && d.storeName.length() > 0 ? d.storeName : a.nickname;
	}

	/** The review of a store's submission: each item passed or refused. */
	public synchronized void review(long accountId, boolean name, boolean idCard, boolean license, boolean bust) {
		StoreData d = store(accountId);
		d.name_status = name ? PASSED : REFUSED;
		d.idCard_status = idCard ? PASSED : REFUSED;
		d.licenseImg_status = license ? PASSED : REFUSED;
		d.bustImg_status = bust ? PASSED : REFUSED;
		// a store that passed opens in the store list, where its owner manages its goods
		if (name && idCard && license && bust && mState.shop.storeOf(accountId) == null) {
			double[] at = mState.engagement.locate(d.address);
			State.Store s = mState.addStore(d.storeName, d.address, d.phone, at == null ? 0 : at[0],
					at == null ? 0 : at[1], "", "0");
			s.accountId = accountId;
		}
	}

	/** The review state as mobile/store/query-status codes it: 1028 nothing sent, 1029 pending, 1030 refused, 1001 passed. */
	public synchronized String reviewCode(long accountId) {
		StoreData d = mStores.get(accountId);
		if (d == null || !d.submitted) {
			return "1028";
		}
		int[] all = { d.name_status, d.idCard_status, d.licenseImg_status, d.bustImg_status };
		String code = "1001";
		for (int s : all) {
			if (s == REFUSED) {
				return "1030";
			} else if (s == PENDING) {
				code = "1029";
			}
		}
		return code;
	}

	public synchronized String servicePhone() {
		return mServicePhone;
	}

	public synchronized void setServicePhone(String phone) {
		mServicePhone = phone;
	}

	/** The Mine tab's header background, a path relative to the server root. */
	public synchronized String headBg() {
		return mHeadBg;
	}

	// ---- sign-in

	/** Signs the account in on that day; returns the points earned, or -1 when it had signed that day. */
	public synchronized int sign(long accountId, Calendar day) {
		Set<String> days = mSignDays.get(accountId);
		if (days == null) {
			days = new HashSet<String>();
			mSignDays.put(accountId, days);
		}
		if (!days.add(dayKey(day))) {
			return -1;
		}
		Calendar before = (Calendar) day.clone();
		int run = 0;
		while (run < SIGN_MAX - SIGN_BASE) {
			before.add(Calendar.DATE, -1);
			if (!days.contains(dayKey(before))) {
				break;
			}
			run++;
		}
		return SIGN_BASE + run;
	}

	/** The days of that day's month on which the account signed, ascending. */
	public synchronized List<Integer> signedDays(long accountId, Calendar month) {
		List<Integer> list = new ArrayList<Integer>();
		Set<String> days = mSignDays.get(accountId);
		Calendar c = (Calendar) month.clone();
		int end = c.getActualMaximum(Calendar.DATE);
		for (int d = 1; d <= end; d++) {
			c.set(Calendar.DATE, d);
			if (days != null && days.contains(dayKey(c))) {
				list.add(d);
			}
		}
		return list;
	}

	private static String dayKey(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	// ---- feedback

	/** Adds a message to a conversation; time null means now. */
	public synchronized Feedback addFeedback(String ownerType, String ownerId, boolean fromService, String nickName,
			String content, long parentId, String time) {
		Feedback f = new Feedback();
		f.id = mNextFeedbackId++;
		f.ownerType = ownerType;
		f.ownerId = ownerId;
		f.fromService = fromService;
		f.nickName = nickName;
		f.content = content;
		f.parentId = parentId;
		f.time = time != null ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		mFeedback.add(f);
		return f;
	}

	/** A conversation, newest first (by time, then by order of adding). */
	public synchronized List<Feedback> conversation(String ownerType, String ownerId) {
		List<Feedback> list = new ArrayList<Feedback>();
		for (Feedback f : mFeedback) {
			if (f.ownerType.equals(ownerType) && f.ownerId.equals(ownerId)) {
				list.add(f);
			}
		}
		list.sort((a, b) -> a.time.equals(b.time) ? Long.compare(b.id, a.id) : b.time.compareTo(a.time));
		return list;
	}

	// ---- notifications

	/** Pushes a notification to the device with that token (null: to every device); the device's dot turns on. */
	public synchronized Notification addNotification(String token, String title, String content) {
		Notification n = new Notification();
		n.id = mNextNotificationId++;
		n.token = token;
		n.title = title;
		n.content = content;
		n.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		mNotifications.add(0, n);
		if (token != null) {
			mState.setPushNews(token, true);
		}
		return n;
	}

	/** The notifications of a device, newest first. */
	public synchronized List<Notification> notifications(String token) {
		List<Notification> list = new ArrayList<Notification>();
		for (Notification n : mNotifications) {
			if (n.token == null || n.token.equals(token)) {
				list.add(n);
			}
		}
		return list;
	}

	public synchronized Notification notification(long id) {
		for (Notification n : mNotifications) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}
}
