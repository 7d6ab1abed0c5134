/*
 * Holds a store's product with name, category, degree, capacity, image path, two prices and an
 * introduction, all as strings. shelves is the only settable field, so a listing can change
 * on/off-shelf state in place.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 店铺的商品
 */
public class StoreGoodsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name; // 品名
	private String categoryType; // 品类
	private String degree; // 度数
	private String capacity; // 容量
	private String imgRealPath; // 图片的相对路径
	private String price; // 市场价
	private String producePrice; // 售价
	private String introduction; // 介绍
	/**
	 * A String, so compare it with equals against "1" or "2" rather than as a number.
	 */
	private String shelves; // 1:上架, 2:下架

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public String getDegree() {
		return degree;
	}

	public String getCapacity() {
		return capacity;
	}

	public String getImgRealPath() {
		return imgRealPath;
	}

	public String getPrice() {
		return price;
	}

	public String getProducePrice() {
		return producePrice;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getShelves() {
		return shelves;
	}

	public void setShelves(String shelves) {
		this.shelves = shelves;
	}
}
