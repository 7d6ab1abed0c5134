/*
 * Holds an appointment the user started and the people who accepted it. It has no setters, so
 * PaseJsonUtils.toBean fills it by reflection, matching each JSON key to the field with the same
 * name; renaming a field changes which key it reads.
 */
package com.obdemex.wine.javabean;

import com.obdemex.utils.common.DateUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 我发起的约酒及其赴约人
 */
public class ToHaveMyAppointmentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String headImg; // 头像的相对路径
	private String nickName; // 昵称
	private String theme; // 主题
	private String payType; // 付款方式
	private int appointmentNumber; // 赴约人数
	private long time; // 约酒时间(毫秒)
	private List<ToHaveMyEngagementUserBean> list; // 赴约人

	public String getHeadImg() {
		return headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTheme() {
		return theme;
	}

	public String getPayType() {
		return payType;
	}

	public int getAppointmentNumber() {
		return appointmentNumber;
	}

	/**
	 * The value is stored as milliseconds but handed out as the String from DateUtils.getTime, so
	 * callers never see the raw long.
	 */
	public String getTime() {
		return DateUtils.getTime(time);
	}

	public List<ToHaveMyEngagementUserBean> getList() {
		return list;
	}
}
