/*
 * Holds one engagement record, and its getters merge overlapping fields. getId prefers
 * appointmentId over id. getTime formats the first positive of three timestamps through DateUtils.
 * getAppointmentImgUrl prefers imgUrl over appointmentImgUrl. Some fields, such as appointmentId,
 * time, appointmentTime, appointTime and imgUrl, have only setters and are read back solely
 * through these merged getters.
 */
package com.obdemex.wine.javabean;

import com.obdemex.utils.common.DateUtils;
import com.obdemex.utils.common.StringUtils;

import java.io.Serializable;

public class EngagementBean implements Serializable{

	/**
	 * Fixed so that serialized copies of this bean stay readable while the field layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = -1905057579100484521L;
	private int id;
	private String headImg;
	private String nickName;
	private String theme;
	private String loginType;
	private String address; // 地点
	private int subscribeNumber; // 预约人数
	private String remark;
	private int status;
	/**
	 * When positive, this replaces id in getId, so setting it hides whatever setId stored.
	 */
	private int appointmentId;
	private String payType;
	/**
	 * One of three timestamps getTime chooses between, in the order time, then appointmentTime,
	 * then appointTime.
	 */
	private long time;
	private int appointmentStatus;
	private double lat;
	private double lng;
	/**
	 * Read only by getAppointmentImgUrl, where a non-empty value wins over appointmentImgUrl.
	 */
	private String imgUrl;
	private String distanceStr;
	private int pkPersonStatus;
	private int appointmentNumber;
	private int pkSubscribeStatus;
	private int personNumber;
	private int discuss;
	private long appointTime;
	private long appointmentTime;
	private int showStatus;
	private String appointmentImgUrl;
	private int foreignId;

	public final void setAppointmentId(int appointmentId) {
		this.appointmentId = appointmentId;
	}

	/**
	 * The field names lat and lng are exposed as the getter and setter pairs Latitude and
	 * Longitude.
	 */
	public double getLatitude() {
		return lat;
	}


	public void setLatitude(double latitude) {
		this.lat = latitude;
	}


	public double getLongitude() {
		return lng;
	}


	public void setLongitude(double longitude) {
		this.lng = longitude;
	}


	public final void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}


	/**
	 * For example, appointmentId 7 and id 3 give 7, while appointmentId 0 and id 3 give 3. A
	 * negative appointmentId also falls back to id.
	 */
	public final int getId() {
		return appointmentId > 0 ? appointmentId : id;
	}


	public final void setId(int id) {
		this.id = id;
	}


	public final String getHeadImg() {
		return headImg;
	}


	public final void setHeadImg(String headImg) {
		this.headImg = headImg;
	}


	public final String getNickName() {
		return nickName;
	}


	public final void setNickName(String nickName) {
		this.nickName = nickName;
	}


	public final String getDistanceStr() {
		return distanceStr;
	}


	public final void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}


	public final String getTheme() {
		return theme;
	}

	public final String getLoginType() {
		return loginType;
	}


	public final void setLoginType(String loginType) {
		this.loginType = loginType;
	}


	public final int getForeignId() {
		return foreignId;
	}

	public final void setForeignId(int foreignId) {
		this.foreignId = foreignId;
	}


	public final void setTheme(String theme) {
		this.theme = theme;
	}


	/**
	 * Takes the first positive value in order. With time 0 and appointmentTime 1500, it formats
	 * 1500. If all three are zero or less, appointTime is passed to DateUtils.getTime anyway.
	 */
	public final String getTime() {
		return time > 0 ? DateUtils.getTime(time) : appointmentTime > 0 ? DateUtils.getTime(appointmentTime) 
				: DateUtils.getTime(appointTime);
	}


	public final void setTime(long time) {
		this.time = time;
	}


	public final String getPayType() {
		return payType;
	}


	public final void setPayType(String payType) {
		this.payType = payType;
	}


	public final int getAppointmentNumber() {
		return appointmentNumber;
	}


	public final void setAppointmentNumber(int appointmentNumber) {
		this.appointmentNumber = appointmentNumber;
	}


	/**
	 * If StringUtils.isEmpty reports imgUrl empty, appointmentImgUrl is returned as is, even when
	 * it is null too.
	 */
	public final String getAppointmentImgUrl() {
		return !StringUtils.isEmpty(imgUrl) ? imgUrl : appointmentImgUrl;
	}


	public final void setAppointmentImgUrl(String appointmentImgUrl) {
		this.appointmentImgUrl = appointmentImgUrl;
	}


	public final int getPkPersonStatus() {
		return pkPersonStatus;
	}


	public final void setPkPersonStatus(int pkPersonStatus) {
		this.pkPersonStatus = pkPersonStatus;
	}


	public final int getPkSubscribeStatus() {
		return pkSubscribeStatus;
	}


	public final void setPkSubscribeStatus(int pkSubscribeStatus) {
		this.pkSubscribeStatus = pkSubscribeStatus;
	}


	public final String getAddress() {
		return address;
	}


	public final void setAddress(String address) {
		this.address = address;
	}


	public final int getDiscuss() {
		return discuss;
	}


	public final void setDiscuss(int discuss) {
		this.discuss = discuss;
	}


	public final String getRemark() {
		return remark;
	}


	public final void setRemark(String remark) {
		this.remark = remark;
	}


	public final int getPersonNumber() {
		return personNumber;
	}


	public final void setPersonNumber(int personNumber) {
		this.personNumber = personNumber;
	}


	public final int getSubscribeNumber() {
		return subscribeNumber;
	}


	public final void setSubscribeNumber(int subscribeNumber) {
		this.subscribeNumber = subscribeNumber;
	}


	public final void setAppointmentTime(long appointmentTime) {
		this.appointmentTime = appointmentTime;
	}


	public final int getStatus() {
		return status;
	}


	public final void setStatus(int status) {
		this.status = status;
	}


	public final int getShowStatus() {
		return showStatus;
	}


	public final void setShowStatus(int showStatus) {
		this.showStatus = showStatus;
	}


	public final int getAppointmentStatus() {
		return appointmentStatus;
	}


	public final void setAppointmentStatus(int appointmentStatus) {
		this.appointmentStatus = appointmentStatus;
	}


	public final void setAppointTime(long appointTime) {
		this.appointTime = appointTime;
	}
}
