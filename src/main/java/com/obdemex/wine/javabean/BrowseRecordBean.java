/*
 * Holds one browsing record: store and product names, two prices as text, and a relative image
 * path. There are no setters, so values arrive only by writing the private fields directly, as
 * deserialization does.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 浏览记录
 */
public class BrowseRecordBean implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String storeName; // 店铺名称
	private String productName; // 商品名称
	private String producePrice; // 现价
	private String marketPrice; // 市场价
	private String imgUrl; // 商品图片的相对路径

	public String getStoreName() {
		return storeName;
	}

	public String getProductName() {
		return productName;
	}

	public String getProducePrice() {
		return producePrice;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
