/*
 * Uploads one local image as a hand-built multipart/form-data POST and returns the response body
 * as UTF-8 text. The body has two parts, separated by a random boundary: the text field
 * oldRealPath, then the file bytes under the field name file, followed by the closing boundary.
 * The call blocks on network and disk. Any I/O or HTTP failure goes to the caller, and the
 * connection is disconnected in every case.
 */
package com.obdemex.utils.internet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class InternetUtils {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * 以multipart/form-data上传一个图片文件（同步请求，需在子线程调用）
	 * 
	 * @param url 上传地址
	 * @param oldRealPath 被替换图片在服务端的路径，新图片时为""
	 * @param localFilePath 本地文件路径
	 * @return 服务端返回的内容
	 */
	public static String sendPostContainerFile(String url, String oldRealPath, String localFilePath)
			throws Exception {
		// A random UUID serves as the boundary, which makes it very unlikely to appear inside the
		// image bytes.
		String boundary = UUID.randomUUID().toString();
		File file = new File(localFilePath);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// 文本字段
			out.write((PREFIX + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"oldRealPath\"" + LINE_END
					+ "Content-Type: text/plain; charset=UTF-8" + LINE_END
					+ LINE_END).getBytes("UTF-8"));
			// A null oldRealPath is sent as an empty value, the same as for a new image.
			out.write((oldRealPath == null ? "" : oldRealPath).getBytes("UTF-8"));
			out.write(LINE_END.getBytes("UTF-8"));
			// 文件字段
			out.write((PREFIX + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: image/*" + LINE_END
					+ LINE_END).getBytes("UTF-8"));
			InputStream fileIn = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = fileIn.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				fileIn.close();
			}
			// Each part's content must end with CRLF before the next boundary line; the final
			// boundary carries a trailing "--" to close the body.
			out.write(LINE_END.getBytes("UTF-8"));
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// getInputStream throws for status codes of 400 and above, so only successful
			// responses reach the read loop.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
