/*
 * Part of the stand-in for the app's backend: feedback and messages. The feedback conversation of a user or
 * of a device (FeedbackActivity) and the notifications pushed to a device, listed and shown one by one
 * (NotificationActivity, NotificationWebView).
 */
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FeedbackApi {

	/** The conversation's owner when nobody is logged in: the device's id. */
	static final String UNKNOWN = "mobile_unknown";
	/** The sender id of the service's replies. */
	static final String SERVICE_ID = "0";

	static void register(final StubServer s) {
		final State st = s.state();

		// {mobile_id, mobile_login_type, mobile_page_no} -> the conversation, newest first, HomeApi.PAGE_SIZE a
		// page: {list:[{id, parentId, foreignId, uuid, nickName, content, time}], hasNextPage, currentPage,
		// totalPage, allRow}
		s.on("feedBack/query", r -> {
			String type = r.param.optString("mobile_login_type");
			String id = r.param.optString("mobile_id");
			if (!validOwner(type, id)) {
				return fail("1005");
			}
			List<ProfileState.Feedback> all = st.profile.conversation(type, id);
			return ok(StubServer.page(all, r.param.optInt("mobile_page_no", 1), f -> item(f)));
		});

		// {mobile_id, mobile_login_type, mobile_parent_id, mobile_content} -> the new message, as in the list
		s.on("feedBack/save", r -> {
			String type = r.param.optString("mobile_login_type");
			String id = r.param.optString("mobile_id");
			String content = r.param.optString("mobile_content").trim();
			if (!validOwner(type, id) || content.length() == 0) {
				return fail("1005");
			}
			String nickName = "游客";
			if (!UNKNOWN.equals(type)) {
				State.Account a = st.accountById(Long.parseLong(id));
				if (a == null) {
					return fail("1023");
				}
				nickName = st.profile.displayName(a);
			}
			return ok(item(st.profile.addFeedback(type, id, false, nickName, content,
					r.param.optLong("mobile_parent_id", -1), null)));
		});

		// {push_token} -> the device's notifications, newest first: [{id, title, time}]; they are then read
		s.on("push/list", r -> {
			String token = r.param.optString("push_token");
			JSONArray list = new JSONArray();
			for (ProfileState.Notification n : st.profile.notifications(token)) {
				list.put(new JSONObject().put("id", String.valueOf(n.id)).put("title", n.title).put("time", n.time));
			}
			if (token.length() > 0) {
				st.setPushNews(token, false);
			}
			return ok(list);
		});

		// GET ?id= -> the notification's page
		s.on("push/detail", r -> {
			ProfileState.Notification n = null;
			try {
				n = st.profile.notification(Long.parseLong(r.query.get("id")));
			} catch (NumberFormatException e) {
				// no such notification
			}
			if (n == null) {
				return new StubServer.Reply(404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
			}
			String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(n.title)
					+ "</title></head><body><h3>" + escape(n.title) + "</h3><p>" + escape(n.time) + "</p><p>"
					+ escape(n.content) + "</p></body></html>";
			return new StubServer.Reply(200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
		});
	}

	private static boolean validOwner(String type, String id) {
		if (id.length() == 0) {
			return false;
		}
		if (UNKNOWN.equals(type)) {
			return true;
		}
		return (State.CUSTOMER.equals(type) || State.STORE.equals(type)) && id.matches("\\d+");
	}

	/** A message as FeedbackBean reads it: foreignId is the sender's account id, uuid the sender device's id. */
	private static JSONObject item(ProfileState.Feedback f) throws Exception {
		boolean device = UNKNOWN.equals(f.ownerType);
		JSONObject o = new JSONObject();
		o.put("id", f.id);
		o.put("parentId", f.parentId);
		o.put("foreignId", f.fromService ? SERVICE_ID : device ? "" : f.ownerId);
		o.put("uuid", !f.fromService && device ? f.ownerId : "");
		o.put("nickName", f.nickName);
		o.put("content", f.content);
		o.put("time", f.time);
		return o;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
