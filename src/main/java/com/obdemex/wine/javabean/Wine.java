/*
 * Holds one product as text: image URL, title, current price, original price and source. Unlike
 * the other beans here, it does not implement Serializable, so it cannot be put through Java
 * serialization.
 */
package com.obdemex.wine.javabean;

/**
 * 商品的javabean
 */
public class Wine {

	private String image_url; // 商品图片的url
	private String wine_name; // 商品标题
	/**
	 * Both prices are Strings, so any comparison or arithmetic needs parsing first. A value is
	 * stored exactly as the setter receives it.
	 */
	private String wine_now_price; // 现价
	private String wine_price; // 原价
	/**
	 * Free text. The class checks nothing about its format.
	 */
	private String wine_source; // 商品来源

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getWine_name() {
		return wine_name;
	}

	public void setWine_name(String wine_name) {
		this.wine_name = wine_name;
	}

	public String getWine_now_price() {
		return wine_now_price;
	}

	public void setWine_now_price(String wine_now_price) {
		this.wine_now_price = wine_now_price;
	}

	public String getWine_price() {
		return wine_price;
	}

	public void setWine_price(String wine_price) {
		this.wine_price = wine_price;
	}

	public String getWine_source() {
		return wine_source;
	}

	public void setWine_source(String wine_source) {
		this.wine_source = wine_source;
	}

}
