/*
 * Holds one store as an id, name, distance, minimum order and relative image path. The distance is
 * kept both as a number and as display text.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 店铺
 */
public class StoreBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name; // 店铺名称
	/**
	 * An int count of meters; distanceText is the text shown beside it.
	 */
	private int distance; // 距离(米)
	private String distanceText; // 距离的显示文字
	private String minSend; // 起送价格
	private String storeImage; // 店铺图片的相对路径

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDistance() {
		return distance;
	}

	public String getDistanceText() {
		return distanceText;
	}

	public String getMinSend() {
		return minSend;
	}

	public String getStoreImage() {
		return storeImage;
	}
}
