/*
 * Part of the stand-in for the app's backend: the state of the shake, points-exchange and wine-talk area
 * (ShakeApi, ScoreApi, TalkApi). The day's shakes of each account and the extra shakes bought with points, the
 * odds of each shake outcome, and the posts with their comments and replies, praise and reports. Points
 * themselves are in State's ledger; the topics are the lines of stubs/server/data/topics.txt.
 */
package stub.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ShakeTalkState {

	/** Shakes each account has free every day, before the bought ones. */
	public static final int FREE_SHAKES_PER_DAY = 3;
	/** The points one bought shake costs. */
	public static final int POINTS_PER_SHAKE = 10;

	/** Shake outcomes, numbered as ShakeActivity reads "type". */
	public static final int STORE = 1;
	public static final int GOODS = 2;
	public static final int POINTS = 3;
	public static final int ENGAGEMENT = 4;
	public static final int NOTHING = 5;

	public static class Post {
		public int id;
		public State.Account author;
		/** The text, "#topic#" first when a topic was chosen. */
		public String content;
		/** The picture, a path relative to the server root, or "". */
		public String imgUrl;
		public String imgRealPath;
		/** The listed topic's id, or -1. */
		public int topicId;
		public long time;
		/** Who praised it, in the order they did. */
		public final Set<State.Account> praisers = new LinkedHashSet<State.Account>();
	}

	/** A comment on a post, or a reply in a comment's thread. */
	public static class Comment {
		public int id;
		public int postId;
		public State.Account author;
		/** The thread's comment; 0 for a comment. */
		public int commentId;
		/** The comment or reply answered; 0 for a comment. */
		public int parentId;
		public String content;
		public long time;
	}

	public static class Report {
		public State.Account reporter;
		/** What is reported: "bbs" (a post) or "appointment" (an engagement). */
		public String type;
		public long reportId;
		public String content;
		/** The reason, e.g. "bad_info" or "advertising". */
		public String reportType;
	}

	/** accountId|date -> shakes used that day */
	private final Map<String, Integer> mShakesUsed = new HashMap<String, Integer>();
	private final Map<Long, Integer> mExtraShakes = new HashMap<Long, Integer>();
	/** weights of STORE, GOODS, POINTS, ENGAGEMENT, NOTHING */
	private int[] mOdds = { 2, 2, 3, 2, 1 };
	private final Random mRandom = new Random();
	private final List<Post> mPosts = new ArrayList<Post>();
	private final List<Comment> mComments = new ArrayList<Comment>();
	private final List<Report> mReports = new ArrayList<Report>();
	private int mNextPostId = 1;
	private int mNextCommentId = 1;

	// ---- shakes

	private static String today(long accountId) {
		return accountId + "|" + LocalDate.now();
	}

	public synchronized int shakesUsedToday(long accountId) {
		Integer n = mShakesUsed.get(today(accountId));
		return n == null ? 0 : n;
	}

	public synchronized void setShakesUsedToday(long accountId, int n) {
		mShakesUsed.put(today(accountId), n);
	}

	public synchronized int extraShakes(long accountId) {
		Integer n = mExtraShakes.get(accountId);
		return n == null ? 0 : n;
	}

	public synchronized void addExtraShakes(long accountId, int n) {
		mExtraShakes.put(accountId, extraShakes(accountId) + n);
	}

	/** Uses one of today's free shakes, else a bought one; false when none is left. */
	public synchronized boolean useShake(long accountId) {
		int used = shakesUsedToday(accountId);
		if (used < FREE_SHAKES_PER_DAY) {
			mShakesUsed.put(today(accountId), used + 1);
			return true;
		}
		int extra = extraShakes(accountId);
		if (extra > 0) {
			mExtraShakes.put(accountId, extra - 1);
			return true;
		}
		return false;
	}

	/** The weights of the outcomes a shake draws from (an outcome with nothing to give is skipped). */
	public synchronized void setShakeOdds(int store, int goods, int points, int engagement, int nothing) {
		mOdds = new int[] { store, goods, points, engagement, nothing };
	}

	/** Draws STORE..NOTHING by the odds, among the outcomes that have something to give. */
	public synchronized int drawOutcome(boolean hasStores, boolean hasGoods, boolean hasEngagements) {
		boolean[] possible = { hasStores, hasGoods, true, hasEngagements, true };
		int total = 0;
		for (int i = 0; i < mOdds.length; i++) {
			total += possible[i] ? mOdds[i] : 0;
		}
		if (total <= 0) {
			return NOTHING;
		}
		int pick = mRandom.nextInt(total);
		for (int i = 0; i < mOdds.length; i++) {
			if (possible[i]) {
				pick -= mOdds[i];
				if (pick < 0) {
					return i + 1;
				}
			}
		}
		return NOTHING;
	}

	public synchronized int random(int bound) {
		return mRandom.nextInt(bound);
	}

	// ---- posts, comments, praise, reports

	public synchronized Post addPost(State.Account author, String content, String imgUrl, String imgRealPath,
			int topicId) {
		Post p = new Post();
		p.id = mNextPostId++;
		p.author = author;
		p.content = content;
		p.imgUrl = imgUrl;
		p.imgRealPath = imgRealPath;
		p.topicId = topicId;
		p.time = System.currentTimeMillis();
		mPosts.add(0, p);
		return p;
	}

	/** All posts, newest first. */
	public synchronized List<Post> posts() {
		return new ArrayList<Post>(mPosts);
	}

	public synchronized Post post(int id) {
		for (Post p : mPosts) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	/** Praises the post, or takes the praise back when the account had praised it; true when now praised. */
	public synchronized boolean togglePraise(Post post, State.Account account) {
		if (post.praisers.remove(account)) {
			return false;
		}
		post.praisers.add(account);
		return true;
	}

	public synchronized List<State.Account> praisers(Post post) {
		return new ArrayList<State.Account>(post.praisers);
	}

	public synchronized Comment addComment(int postId, State.Account author, int commentId, int parentId,
			String content) {
		Comment c = new Comment();
		c.id = mNextCommentId++;
		c.postId = postId;
		c.author = author;
		c.commentId = commentId;
		c.parentId = parentId;
		c.content = content;
		c.time = System.currentTimeMillis();
		mComments.add(0, c);
		return c;
	}

	/** A post's comments and replies, newest first. */
	public synchronized List<Comment> comments(int postId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : mComments) {
			if (c.postId == postId) {
				list.add(c);
			}
		}
		return list;
	}

	public synchronized Comment comment(int id) {
		for (Comment c : mComments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public synchronized Report addReport(State.Account reporter, String type, long reportId, String content,
			String reportType) {
		Report r = new Report();
		r.reporter = reporter;
		r.type = type;
		r.reportId = reportId;
		r.content = content;
		r.reportType = reportType;
		mReports.add(r);
		return r;
	}

	public synchronized List<Report> reports() {
		return new ArrayList<Report>(mReports);
	}
}
