/*
 * Part of the stand-in for the app's backend: the state of the engagement area (EngagementApi). The
 * engagements (约茶), who applied to each and how its owner answered, who follows each, which finished ones a
 * user has shown off (晒约), and the places whose coordinates the server knows: the app publishes only an
 * address text, so the server places an engagement at the longest known place its address starts with.
 */
package stub.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EngagementState {

	/** An applicant's status, as mobile/appointment/summary-agree sets it (1 agree, 3 ignore). */
	public static final int PENDING = 0;
	public static final int AGREED = 1;
	public static final int IGNORED = 3;

	public static class Engagement {
		public int id;
		public State.Account owner;
		public String theme;
		/** When it takes place, epoch ms; it has ended once this is past. */
		public long time;
		/** The region part, province+city+district, as the address picker gives it. */
		public String pkAddress;
		/** The whole address as shown: pkAddress followed by the street. */
		public String address;
		/** 0/0 when the server knows no place for the address. */
		public double lat;
		public double lng;
		/** 1 when it may be discussed in the store, 2 when not. */
		public int discuss = 2;
		public String payType = "AA";
		public int personNumber = 2;
		public String remark = "";
		/** The picture, a path relative to the server root, or "". */
		public String imgUrl = "";
		/** Who applied, in the order they did; a cancelled application is removed. */
		public final List<Applicant> applicants = new ArrayList<Applicant>();
		public final Set<State.Account> followers = new LinkedHashSet<State.Account>();
		/** The accounts that have shown it off since it ended. */
		public final Set<State.Account> shownBy = new HashSet<State.Account>();

		public boolean ended() {
			return time <= System.currentTimeMillis();
		}
	}

	public static class Applicant {
		/** pk_person_id */
		public int id;
		public Engagement engagement;
		public State.Account account;
		/** PENDING, AGREED or IGNORED */
		public int status;
	}

	private final List<Engagement> mEngagements = new ArrayList<Engagement>();
	private final Map<String, double[]> mPlaces = new LinkedHashMap<String, double[]>();
	private int mNextId = 1;
	private int mNextApplicantId = 1;

	public EngagementState() {
		// the district the location stand-in reports by default
		place("四川省成都市青羊区", 30.663456, 104.072227);
	}

	/** Makes the server know where an address (or every address starting with it) is. */
	public synchronized void place(String address, double lat, double lng) {
		mPlaces.put(address, new double[] { lat, lng });
	}

	/** An engagement of owner at pkAddress+street, placed by the known places; other fields keep defaults. */
	public synchronized Engagement add(State.Account owner, String theme, long time, String pkAddress, String street) {
		Engagement e = new Engagement();
		e.id = mNextId++;
		e.owner = owner;
		e.theme = theme;
		e.time = time;
		e.pkAddress = pkAddress;
		e.address = pkAddress + street;
		double[] at = locate(e.address);
		if (at != null) {
			e.lat = at[0];
			e.lng = at[1];
		}
		mEngagements.add(e);
		return e;
	}

	/** Where an address is: the longest known place that it starts with, or null. */
	public synchronized double[] locate(String address) {
		String best = null;
		for (String place : mPlaces.keySet()) {
			if (address.startsWith(place) && (best == null || place.length() > best.length())) {
				best = place;
			}
		}
		return best == null ? null : mPlaces.get(best);
	}

	/** All engagements, oldest first. */
	public synchronized List<Engagement> engagements() {
		return new ArrayList<Engagement>(mEngagements);
	}

	public synchronized Engagement engagement(int id) {
		for (Engagement e : mEngagements) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	/** The account's application to the engagement, or null. */
	public synchronized Applicant application(Engagement e, long accountId) {
		for (Applicant a : e.applicants) {
			if (a.account.id == accountId) {
				return a;
			}
		}
		return null;
	}

	public synchronized Applicant apply(Engagement e, State.Account account) {
		Applicant a = new Applicant();
		a.id = mNextApplicantId++;
		a.engagement = e;
		a.account = account;
		a.status = PENDING;
		e.applicants.add(a);
		return a;
	}

	public synchronized Applicant applicant(int id) {
		for (Engagement e : mEngagements) {
			for (Applicant a : e.applicants) {
				if (a.id == id) {
					return a;
				}
			}
		}
		return null;
	}

	/** The applications not ignored, in the order they came. */
	public synchronized List<Applicant> joined(Engagement e) {
		List<Applicant> list = new ArrayList<Applicant>();
		for (Applicant a : e.applicants) {
			if (a.status != IGNORED) {
				list.add(a);
			}
		}
		return list;
	}
}
