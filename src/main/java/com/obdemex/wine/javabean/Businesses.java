/*
 * Holds one nearby business's name, average price and two urls, read-only. The field and getter
 * names keep their underscore spelling.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 附近的商户
 */
public class Businesses implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name; // 商户名称
	private String avg_price; // 均价
	/**
	 * A complete url, so unlike the relative paths elsewhere it needs no prefix.
	 */
	private String s_photo_url; // 小图的完整url
	private String business_url; // 商户详情页的url

	public String getName() {
		return name;
	}

	public String getAvg_price() {
		return avg_price;
	}

	public String getS_photo_url() {
		return s_photo_url;
	}

	public String getBusiness_url() {
		return business_url;
	}
}
