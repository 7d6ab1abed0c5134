/*
 * Part of the stand-in for the app's backend: files. upload-file (multipart as InternetUtils sends it; the
 * stored file is served back at its imgUrl by StubServer), the update XML that UpdateManager reads (made from
 * State's app version) and the points rules text that MyScoreActivity reads (from stubs/server/data/).
 */
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

class FileApi {

	static final String UPLOAD_PREFIX = "upload/";
	static final String APK = "Wine/app/wine.apk";
	static final String RULES = "integral_rules.txt";

	static void register(final StubServer s) {
		final State st = s.state();

		// multipart: text field "oldRealPath", file field "file" -> {imgUrl, imgRealPath}, both "upload/<name>"
		s.on("upload-file", r -> {
			Map<String, byte[]> parts = new HashMap<String, byte[]>();
			Map<String, String> fileNames = new HashMap<String, String>();
			parseMultipart(r.contentType, r.body, parts, fileNames);
			byte[] data = parts.get("file");
			if (data == null || data.length == 0) {
				return fail("1005");
			}
			String old = parts.containsKey("oldRealPath") ? new String(parts.get("oldRealPath"), "UTF-8") : "";
			if (old.startsWith(UPLOAD_PREFIX) && !old.contains("..")) {
				new File(s.uploadDir(), old.substring(UPLOAD_PREFIX.length())).delete();
			}
			String original = fileNames.get("file");
			int dot = original == null ? -1 : original.lastIndexOf('.');
			String ext = dot < 0 ? ".png" : original.substring(dot).toLowerCase();
			String name = UUID.randomUUID().toString().replace("-", "") + ext;
			Files.write(new File(s.uploadDir(), name).toPath(), data);
			JSONObject m = new JSONObject();
			m.put("imgUrl", UPLOAD_PREFIX + name);
			m.put("imgRealPath", UPLOAD_PREFIX + name);
			return ok(m);
		});

		// GET: the newest version, as flat elements under the root (ParseXmlUtils)
		s.on("app/get-android-version/android.xml", r -> {
			File apk = new File(s.dataDir(), APK);
			String host = r.host == null ? "www.update-server.example:" + StubServer.PORT : r.host;
			StringBuilder xml = new StringBuilder();
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n");
			element(xml, "version", String.valueOf(st.appVersionCode()));
			element(xml, "versiondesc", st.appVersionName());
			element(xml, "description", st.appDescription());
			element(xml, "size", String.valueOf(apk.length()));
			element(xml, "name", apk.getName());
			element(xml, "url", "http://" + host + "/" + APK);
			xml.append("</update>\n");
			return new StubServer.Reply(200, "text/xml; charset=UTF-8", xml.toString().getBytes("UTF-8"));
		});

		// GET -> the points rules text (the data file's lines, without its "#" comment lines)
		s.on("integral/rules", r -> {
			StringBuilder text = new StringBuilder();
			for (String line : Files.readAllLines(new File(s.dataDir(), RULES).toPath())) {
				if (!line.startsWith("#")) {
					text.append(line).append('\n');
				}
			}
			return ok(text.toString().trim());
		});
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append("\t<").append(name).append('>');
		xml.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		xml.append("</").append(name).append(">\n");
	}

	/** Splits a multipart/form-data body into its fields (name -> bytes) and the file names of file fields. */
	private static void parseMultipart(String contentType, byte[] body, Map<String, byte[]> parts,
			Map<String, String> fileNames) throws Exception {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
		byte[] delimiter = ("--" + boundary).getBytes("UTF-8");
		byte[] headerEnd = "\r\n\r\n".getBytes("UTF-8");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headers = indexOf(body, headerEnd, start);
			if (headers < 0 || headers > next) {
				break;
			}
			String head = new String(body, start, headers - start, "UTF-8");
			int dataStart = headers + headerEnd.length;
			int dataEnd = next - 2; // the CRLF before the delimiter
			String name = attribute(head, "name");
			if (name != null && dataEnd >= dataStart) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(body, dataStart, dataEnd - dataStart);
				parts.put(name, out.toByteArray());
				String fileName = attribute(head, "filename");
				if (fileName != null) {
					fileNames.put(name, fileName);
				}
			}
			pos = next;
		}
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + key.length() + 3;
		int end = head.indexOf('"', start);
		return end < 0 ? null : head.substring(start, end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
