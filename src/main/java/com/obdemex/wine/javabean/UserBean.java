/*
 * One user, either a customer or a store, in a single flat bean: the store's name and address sit
 * beside the customer fields. Only id, imgUrl and loginType have setters; the other fields are
 * filled by reflection, with each JSON key read into the field of the same name.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 用户(顾客或店铺)
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String imgUrl; // 头像的相对路径
	private String loginType; // 登录类型
	private String headUrl; // 头像的相对路径
	private String nickName; // 昵称
	private int sex; // 0:男, 1:女, 2:保密
	private String birthday; // 生日
	/**
	 * Parsed as an int: PaseJsonUtils also accepts a numeric string such as "3" through
	 * BigDecimal, but a non-numeric value makes the whole parse return null.
	 */
	private int description; // 酒量 0-4
	private String phone; // 电话, 多个用逗号隔开
	private String city; // 城市
	private String name; // 店铺名称
	private String address; // 店铺地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public int getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getDescription() {
		return description;
	}

	public String getPhone() {
		return phone;
	}

	public String getCity() {
		return city;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
