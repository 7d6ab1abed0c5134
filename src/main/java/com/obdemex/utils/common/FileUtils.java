/*
 * Issues a GET with 10-second timeouts and returns the raw response stream; the connection is
 * never disconnected here, so the caller owns the stream and must close it.
 */
package com.obdemex.utils.common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/**
	 * GET请求指定地址，返回响应内容的输入流
	 */
	public static InputStream getInputStreamFromUrl(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		return conn.getInputStream();
	}
}
