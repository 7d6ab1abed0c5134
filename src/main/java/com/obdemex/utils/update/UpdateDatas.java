/*
 * Holds a download's content length together with its still-open input stream, as returned by
 * FileConnectionUtils.getDatasFromUrl.
 */
package com.obdemex.utils.update;

import java.io.InputStream;

/**
 * 下载内容：长度和输入流
 */
public class UpdateDatas {

	private int length;
	private InputStream in;

	public UpdateDatas(int length, InputStream in) {
		this.length = length;
		this.in = in;
	}

	public int getLength() {
		return length;
	}

	public InputStream getIn() {
		return in;
	}
}
