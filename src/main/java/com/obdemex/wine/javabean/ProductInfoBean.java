/*
 * Holds one choice in a product's category, name, degree or capacity list as an id plus display
 * text. It is the only bean with setters on every field, so code can build items itself.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 品类、品名、度数或容量中的一项
 */
public class ProductInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String information; // 显示的文字

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}
}
