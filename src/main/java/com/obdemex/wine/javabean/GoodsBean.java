/*
 * Holds one product with its id, name, current and original price, store name and two relative
 * image paths, all as strings. There are no setters.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 商品
 */
public class GoodsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name; // 商品名称
	private String producePrice; // 现价
	private String price; // 原价
	private String storeName; // 店铺名称
	private String imgRealPath; // 图片的相对路径
	/**
	 * Its comment names the same kind of value as imgRealPath; both are kept separately.
	 */
	private String productImage; // 图片的相对路径

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProducePrice() {
		return producePrice;
	}

	public String getPrice() {
		return price;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getImgRealPath() {
		return imgRealPath;
	}

	public String getProductImage() {
		return productImage;
	}
}
