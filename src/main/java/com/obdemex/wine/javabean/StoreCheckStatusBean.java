/*
 * Carries a store's review data: its name, address and phone, plus four checked items. Each
 * checked item pairs a value field with an int status field: the license image, the name, the ID
 * card and the bust image.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

public class StoreCheckStatusBean implements Serializable {

	/**
	 * Keeps serialized copies compatible while the fields stay as they are.
	 */
	private static final long serialVersionUID = -6648606752963117242L;
	private String storeName;// 商铺名称
	private String address;// 地址
	private String phone;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Static, so it returns the same constant without any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	// 营业执照状态
	private int licenseImg_status;
	// 营业执照图片的url
	private String licenseImg;

	/**
	 * The codes this int can hold are not defined in this class. It only stores what the setter
	 * receives.
	 */
	public int getLicenseImg_status() {
		return licenseImg_status;
	}

	public void setLicenseImg_status(int licenseImg_status) {
		this.licenseImg_status = licenseImg_status;
	}

	public String getLicenseImg() {
		return licenseImg;
	}

	public void setLicenseImg(String licenseImg) {
		this.licenseImg = licenseImg;
	}

	/**
	 * Paired with name below, the same way licenseImg_status pairs with licenseImg. This name is
	 * separate from storeName.
	 */
	private int name_status;

	private String name;

	public int getName_status() {
		return name_status;
	}

	public void setName_status(int name_status) {
		this.name_status = name_status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The ID card value and its review status, kept as a pair like the other checked items.
	 */
	private int idCard_status;
	private String idCard;

	public int getIdCard_status() {
		return idCard_status;
	}

	public void setIdCard_status(int idCard_status) {
		this.idCard_status = idCard_status;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	/**
	 * The bust image, likely a URL like licenseImg, with its own independent status code.
	 */
	private int bustImg_status;
	private String bustImg;

	public int getBustImg_status() {
		return bustImg_status;
	}

	public void setBustImg_status(int bustImg_status) {
		this.bustImg_status = bustImg_status;
	}

	public String getBustImg() {
		return bustImg;
	}

	public void setBustImg(String bustImg) {
		this.bustImg = bustImg;
	}

}
