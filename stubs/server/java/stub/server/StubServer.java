/*
 * Stand-in for the app's backend (the server the code names on port 10000 under several host names).
 * It listens on 127.0.0.1:10000 and answers every Host. Requests to /Wine/<uri> go to the handler that an
 * area class (AccountApi, HomeApi, FileApi, ...) registered for <uri>; any other GET serves stored uploads
 * and the plain files in stubs/server/data/ (found relative to the working directory, the project root).
 * All state is in memory, in this instance's State. Tests call start() and stop(); main() runs it alone.
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public static final int PORT = 10000;

	/** The app's reply codes and their texts (the same table as the app's SingleCodeMap). */
	static final Map<String, String> CODES;
	static {
		Map<String, String> m = new HashMap<String, String>();
		m.put("1001", "成功");
		m.put("1002", "IO异常");
		m.put("1003", "网络连接异常");
		m.put("1004", "网络连接超时");
		m.put("1005", "参数无效");
		m.put("1006", "空指针异常");
		m.put("1007", "URL异常");
		m.put("1008", "未知主机");
		m.put("1009", "服务器连接失败");
		m.put("1010", "协议解析异常");
		m.put("1011", "请先登录");
		m.put("1012", "验证码失效");
		m.put("1013", "未知错误");
		m.put("1014", "参数解析异常");
		m.put("1015", "保存数据失败");
		m.put("1016", "更新数据失败");
		m.put("1017", "查询数据失败");
		m.put("1018", "删除数据失败");
		m.put("1019", "服务端异常");
		m.put("1020", "登录失败");
		m.put("1021", "注册失败");
		m.put("1022", "此账号已被注册");
		m.put("1023", "账号未注册");
		m.put("1024", "短信已发出，请注意查收");
		m.put("1025", "短信发送失败");
		m.put("1026", "输入的地址有误");
		m.put("1027", "未开通店铺");
		m.put("1028", "未提交审核资料");
		m.put("1029", "店铺资料审核中");
		m.put("1030", "店铺资料审核失败");
		m.put("1031", "商品已存在,请重新设置商品名称");
		m.put("1032", "积分不足");
		m.put("1033", "没有相关的积分信息");
		m.put("1034", "未找到相关积分规则");
		m.put("1035", "积分兑换失败");
		m.put("1036", "未获取到摇一摇次数信息");
		m.put("1037", "摇一摇次数已用完");
		m.put("1038", "今天已签到");
		m.put("1039", "此登录人未签到过");
		m.put("1040", "点赞失败");
		m.put("1041", "您已赴约过");
		m.put("1042", "您已取消赴约");
		m.put("1043", "参数格式错误");
		CODES = Collections.unmodifiableMap(m);
	}

	/** A request handler: returns the reply, a JSONObject (sent as JSON) or a Reply (any bytes). */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	/** A non-JSON reply. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static class Route {
		final Handler handler;
		final boolean needsToken;

		Route(Handler handler, boolean needsToken) {
			this.handler = handler;
			this.needsToken = needsToken;
		}
	}

	private final Map<String, Route> mRoutes = new LinkedHashMap<String, Route>();
	private final Set<String> mDown = Collections.synchronizedSet(new HashSet<String>());
	private final State mState = new State();
	private final File mDataDir = new File("stubs/server/data");
	private final File mUploadDir;
	private HttpServer mHttp;

	public StubServer() throws IOException {
		mUploadDir = Files.createTempDirectory("stub-server-upload").toFile();
		AccountApi.register(this);
		HomeApi.register(this);
		FileApi.register(this);
		ShopApi.register(this);
		ProfileApi.register(this);
		FeedbackApi.register(this);
		EngagementApi.register(this);
		ShakeApi.register(this);
		ScoreApi.register(this);
		TalkApi.register(this);
	}

	public static StubServer start() throws IOException {
		StubServer s = new StubServer();
		s.mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		s.mHttp.createContext("/", s::serve);
		s.mHttp.start();
		return s;
	}

	public void stop() {
		if (mHttp != null) {
			mHttp.stop(0);
			mHttp = null;
		}
		File[] files = mUploadDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		mUploadDir.delete();
	}

	public State state() {
		return mState;
	}

	File dataDir() {
		return mDataDir;
	}

	File uploadDir() {
		return mUploadDir;
	}

	/** While down, /Wine/<uri> answers HTTP 503 with no body, as a failing network or gateway does. */
	public void setDown(String uri, boolean down) {
		if (down) {
			mDown.add(uri);
		} else {
			mDown.remove(uri);
		}
	}

	/** Registers a handler for /Wine/<uri> that needs no login. */
	public void on(String uri, Handler handler) {
		mRoutes.put(uri, new Route(handler, false));
	}

	/** Registers a handler for /Wine/<uri> that needs the token of RequestUtil.getRequestUrl(..., true, ...). */
	public void onUser(String uri, Handler handler) {
		mRoutes.put(uri, new Route(handler, true));
	}

	/** How one row of a page is written. */
	public interface Row<T> {
		Object json(T item) throws Exception;
	}

	/** Page `page` (from 1) of the rows, HomeApi.PAGE_SIZE a page: {list, hasNextPage, currentPage, totalPage, allRow}. */
	public static <T> JSONObject page(List<T> rows, int page, Row<T> row) throws Exception {
		page = Math.max(1, page);
		int size = HomeApi.PAGE_SIZE;
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			list.put(row.json(rows.get(i)));
		}
		return new JSONObject().put("list", list).put("hasNextPage", page * size < rows.size()).put("currentPage", page)
				.put("totalPage", (rows.size() + size - 1) / size).put("allRow", rows.size());
	}

	public static JSONObject ok(Object message) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("code", "1001");
		o.put("message", message);
		return o;
	}

	public static JSONObject fail(String code) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("message", CODES.get(code));
		return o;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Route route = null;
			String uri = null;
			if (path.startsWith("/Wine/")) {
				uri = path.substring("/Wine/".length());
				while (uri.startsWith("/")) {
					uri = uri.substring(1);
				}
				route = mRoutes.get(uri);
			}
			Object reply;
			if (uri != null && mDown.contains(uri)) {
				reply = new Reply(503, "text/plain", new byte[0]);
			} else if (route != null) {
				reply = dispatch(ex, uri, route);
			} else {
				reply = staticFile(path);
			}
			if (reply instanceof JSONObject) {
				System.out.println("[stub server] " + ex.getRequestMethod() + " " + path + " -> "
						+ ((JSONObject) reply).opt("code"));
				send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
			} else {
				Reply r = (Reply) reply;
				send(ex, r.status, r.type, r.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private Object dispatch(HttpExchange ex, String uri, Route route) throws Exception {
		byte[] body = readAll(ex.getRequestBody());
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
		JSONObject param = new JSONObject();
		if (contentType == null || !contentType.startsWith("multipart/")) {
			String text = parseForm(new String(body, "UTF-8")).get("parameter");
			if (text != null && text.length() > 0) {
				try {
					param = new JSONObject(text);
				} catch (JSONException e) {
					return fail("1014");
				}
			}
		}
		State.Account user = null;
		if (route.needsToken) {
			user = mState.accountByToken(query.get("mobile_phone"), query.get("access_token"));
			if (user == null) {
				return fail("1011");
			}
		}
		Request r = new Request(uri, ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Host"), param, query,
				user, contentType, body);
		try {
			return route.handler.handle(r);
		} catch (Exception e) {
			e.printStackTrace();
			return fail("1019");
		}
	}

	/** GET of a stored upload (upload/<name>) or of a file under stubs/server/data/ (a page may omit .html). */
	private Reply staticFile(String path) throws IOException {
		String rel = path;
		while (rel.startsWith("/")) {
			rel = rel.substring(1);
		}
		if (rel.contains("..")) {
			return new Reply(404, "text/plain", new byte[0]);
		}
		File f = null;
		if (rel.startsWith(FileApi.UPLOAD_PREFIX)) {
			f = new File(mUploadDir, rel.substring(FileApi.UPLOAD_PREFIX.length()));
		}
		if (f == null || !f.isFile()) {
			f = new File(mDataDir, rel);
		}
		if (!f.isFile()) {
			f = new File(mDataDir, rel + ".html");
		}
		if (!f.isFile()) {
			return new Reply(404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
		}
		return new Reply(200, typeOf(f.getName()), Files.readAllBytes(f.toPath()));
	}

	static String typeOf(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".html")) {
			return "text/html; charset=UTF-8";
		} else if (n.endsWith(".xml")) {
			return "text/xml; charset=UTF-8";
		} else if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.length() == 0) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	public static void main(String[] args) throws Exception {
		State st = start().state();
		// run alone: a couple of demo stores near the default position, and a banner, so the app shows something
		st.addStore("春熙茶馆", "成都市锦江区春熙路", "02880000001", 30.6636, 104.0724, "images/store1.png", "20");
		st.addStore("城北茶行", "成都市金牛区", "02880000002", 30.70, 104.10, "images/store2.png", "30");
		st.addBanner("images/banner1.png");
		System.out.println("[stub server] listening on 127.0.0.1:" + PORT);
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}
}
