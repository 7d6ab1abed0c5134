/*
 * Part of the stand-in for the app's backend: wine talk. The paged posts, all or one publisher's
 * (WineTalkActivity), a post, its comments and replies paged, its praisers, praise and un-praise, comment,
 * reply and report (WineTalkDetailActivity; the report also serves EngagementDetailActivity), publishing and
 * the topics (WineTalkReleaseActivity; the topics are the lines of stubs/server/data/topics.txt).
 */
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TalkApi {

	static final String TOPICS = "topics.txt";
	/** The avatar of an account that has none. */
	static final String DEFAULT_HEAD = "upload/default/logo/logo.png";

	static void register(final StubServer s) {
		final State st = s.state();
		final ShakeTalkState talk = st.shakeTalk;

		// {mobile_type, bbs_publisher_id ("" for everyone's), bbs_page} -> newest first, PAGE_SIZE a page:
		// {list:[post], hasNextPage, currentPage, allRow}
		s.on("bbs/query-article-page", r -> {
			String publisher = r.param.optString("bbs_publisher_id");
			String type = r.param.optString("mobile_type");
			List<ShakeTalkState.Post> posts = talk.posts();
			if (publisher.length() > 0) {
				posts.removeIf(p -> !String.valueOf(p.author.id).equals(publisher)
						|| (type.length() > 0 && !type.equals(p.author.type)));
			}
			return ok(StubServer.page(posts, r.param.optInt("bbs_page", 1), p -> post(talk, p)));
		});

		// {bbs_article_id} -> post
		s.on("bbs/article-detail", r -> {
			ShakeTalkState.Post p = talk.post(r.param.optInt("bbs_article_id"));
			return p == null ? fail("1017") : ok(post(talk, p));
		});

		// {bbs_article_id, bbs_page} -> the comments and replies, newest first, PAGE_SIZE a page:
		// {list:[{id, parentID, commentID, time, imgUrl, nickName, content, loginType, loginId}], allRow,
		// hasNextPage, currentPage}
		s.on("bbs/queryCommentAndReply", r -> {
			ShakeTalkState.Post p = talk.post(r.param.optInt("bbs_article_id"));
			if (p == null) {
				return fail("1017");
			}
			List<ShakeTalkState.Comment> comments = talk.comments(p.id);
			return ok(StubServer.page(comments, r.param.optInt("bbs_page", 1), c -> {
				JSONObject o = new JSONObject();
				o.put("id", c.id);
				o.put("parentID", c.parentId);
				o.put("commentID", c.commentId);
				o.put("time", time(c.time));
				o.put("imgUrl", head(c.author));
				o.put("nickName", c.author.nickname);
				o.put("content", c.content);
				o.put("loginType", c.author.type);
				o.put("loginId", c.author.id);
				return o;
			}));
		});

		// {bbs_article_id} -> {list:[{id, imgUrl, loginType}]}, the praisers in the order they praised
		s.on("bbs/allLockedImg", r -> {
			ShakeTalkState.Post p = talk.post(r.param.optInt("bbs_article_id"));
			if (p == null) {
				return fail("1017");
			}
			JSONArray list = new JSONArray();
			for (State.Account a : talk.praisers(p)) {
				list.put(new JSONObject().put("id", a.id).put("imgUrl", head(a)).put("loginType", a.type));
			}
			return ok(new JSONObject().put("list", list));
		});

		// token; {bbs_article_id, mobile_type, mobile_id}: praises the post, or takes the praise back
		s.onUser("mobile/bbs/lockGreat", r -> {
			ShakeTalkState.Post p = talk.post(r.param.optInt("bbs_article_id"));
			if (p == null) {
				return fail("1040");
			}
			talk.togglePraise(p, r.user());
			return ok("");
		});

		// token; {bbs_article_id, mobile_type, bbs_publisher_id, bbs_content}
		s.onUser("mobile/bbs/save-comment", r -> {
			ShakeTalkState.Post p = talk.post(r.param.optInt("bbs_article_id"));
			String content = r.param.optString("bbs_content").trim();
			if (p == null || content.length() == 0) {
				return fail("1015");
			}
			talk.addComment(p.id, r.user(), 0, 0, content);
			return ok("");
		});

		// token; the same plus bbs_comment_id (the thread's comment) and bbs_reply_id (the reply answered,
		// -1 when the comment itself is answered)
		s.onUser("mobile/bbs/save-reply", r -> {
			ShakeTalkState.Post p = talk.post(r.param.optInt("bbs_article_id"));
			ShakeTalkState.Comment thread = talk.comment(r.param.optInt("bbs_comment_id"));
			int replyId = r.param.optInt("bbs_reply_id", -1);
			ShakeTalkState.Comment answered = replyId == -1 ? thread : talk.comment(replyId);
			String content = r.param.optString("bbs_content").trim();
			if (p == null || thread == null || thread.postId != p.id || thread.commentId != 0 || answered == null
					|| (answered != thread && answered.commentId != thread.id) || content.length() == 0) {
				return fail("1015");
			}
			talk.addComment(p.id, r.user(), thread.id, answered.id, content);
			return ok("");
		});

		// token; {mobile_id, mobile_type, type ("bbs" or "appointment"), report_id, mobile_content, report_type}
		s.onUser("mobile/report/save", r -> {
			String type = r.param.optString("type");
			long reportId = r.param.optLong("report_id", 0);
			if (type.length() == 0 || reportId <= 0 || ("bbs".equals(type) && talk.post((int) reportId) == null)
					|| ("appointment".equals(type) && st.engagement.engagement((int) reportId) == null)) {
				return fail("1015");
			}
			talk.addReport(r.user(), type, reportId, r.param.optString("mobile_content"),
					r.param.optString("report_type"));
			return ok("");
		});

		// token; {bbs_publisher_id, mobile_type, bbs_title, bbs_content, bbs_img_url, bbs_img_real_path,
		// bbs_topic_id}: a new post by the token's account
		s.onUser("mobile/bbs/save_article_second", r -> {
			String content = r.param.optString("bbs_content").trim();
			if (content.length() == 0) {
				return fail("1015");
			}
			talk.addPost(r.user(), content, r.param.optString("bbs_img_url"),
					r.param.optString("bbs_img_real_path"), r.param.optInt("bbs_topic_id", -1));
			return ok("");
		});

		// GET -> [{id, content}], the topics of the data file, numbered from 1
		s.on("bbs/allTalkingContent_scend", r -> {
			JSONArray list = new JSONArray();
			int id = 1;
			for (String line : Files.readAllLines(new File(s.dataDir(), TOPICS).toPath())) {
				if (!line.startsWith("#") && line.trim().length() > 0) {
					list.put(new JSONObject().put("id", id++).put("content", line.trim()));
				}
			}
			return ok(list);
		});
	}

	/** A post as WineTalkBean reads it. */
	private static JSONObject post(ShakeTalkState talk, ShakeTalkState.Post p) throws Exception {
		JSONObject o = new JSONObject();
		o.put("id", p.id);
		o.put("headImg", head(p.author));
		o.put("imgUrl", p.imgUrl);
		o.put("nickName", p.author.nickname);
		o.put("time", time(p.time));
		o.put("content", p.content);
		o.put("lockGreatNum", talk.praisers(p).size());
		o.put("talkNum", talk.comments(p.id).size());
		o.put("loginType", p.author.type);
		o.put("loginId", p.author.id);
		return o;
	}

	private static String head(State.Account a) {
		return a.headImg == null ? DEFAULT_HEAD : a.headImg;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
