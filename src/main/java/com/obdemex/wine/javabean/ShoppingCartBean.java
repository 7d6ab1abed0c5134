/*
 * Holds one cart entry. id names the cart row and productId the product, so they differ. Prices,
 * subtotal and quantity are strings and must be parsed before any arithmetic.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 购物车中的一项
 */
public class ShoppingCartBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id; // 购物车条目id
	private int productId; // 商品id
	private String producePrice; // 现价
	private String totalPrice; // 小计
	private String marketPrice; // 市场价
	private String storeName; // 店铺名称
	private String productName; // 商品名称
	private String productUrl; // 商品图片的相对路径
	private String number; // 数量

	public int getId() {
		return id;
	}

	public int getProductId() {
		return productId;
	}

	public String getProducePrice() {
		return producePrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public String getNumber() {
		return number;
	}
}
