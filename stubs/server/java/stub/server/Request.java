/*
 * Part of the stand-in for the app's backend: one request as a handler sees it.
 */
package stub.server;

import java.util.Map;

import org.json.JSONObject;

public class Request {

	/** The path after /Wine/, e.g. "store/list". */
	public final String uri;
	public final String method;
	/** The Host header the app used. */
	public final String host;
	/** The form field "parameter" parsed as JSON; an empty object when there is none. */
	public final JSONObject param;
	/** The URL's query parameters (mobile_phone, access_token, mobile_login_type on token calls). */
	public final Map<String, String> query;
	public final String contentType;
	public final byte[] body;
	private final State.Account mUser;

	Request(String uri, String method, String host, JSONObject param, Map<String, String> query, State.Account user,
			String contentType, byte[] body) {
		this.uri = uri;
		this.method = method;
		this.host = host;
		this.param = param;
		this.query = query;
		this.mUser = user;
		this.contentType = contentType;
		this.body = body;
	}

	/** The account the token belongs to; null on calls registered without a token. */
	public State.Account user() {
		return mUser;
	}
}
