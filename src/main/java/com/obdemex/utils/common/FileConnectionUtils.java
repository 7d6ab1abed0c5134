/*
 * Opens an HTTP connection with 10-second connect and read timeouts and wraps the reported content
 * length and the response stream in an UpdateDatas, leaving the stream open for the caller to read
 * and close.
 */
package com.obdemex.utils.common;

import java.net.HttpURLConnection;
import java.net.URL;

import com.obdemex.utils.update.UpdateDatas;

public class FileConnectionUtils {

	/**
	 * 打开下载连接，返回文件长度和输入流
	 */
	public static UpdateDatas getDatasFromUrl(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.connect();
		return new UpdateDatas(conn.getContentLength(), conn.getInputStream());
	}
}
