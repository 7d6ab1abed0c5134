/*
 * Holds a single relative image path for one home page carousel slide.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 首页轮播图
 */
public class HomePageShufflingFigureBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imgUrl; // 图片的相对路径

	public String getImgUrl() {
		return imgUrl;
	}
}
