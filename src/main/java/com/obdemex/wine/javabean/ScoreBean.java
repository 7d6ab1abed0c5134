/*
 * Holds one points record with its order number, time and points.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 一条积分记录
 */
public class ScoreBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String orderNo; // 订单号
	private Long createTime; // 时间(毫秒)
	private int integral; // 积分

	public String getOrderNo() {
		return orderNo;
	}

	/**
	 * createTime is a boxed Long, so it can be null, and unboxing it then throws.
	 */
	public Long getCreateTime() {
		return createTime;
	}

	public int getIntegral() {
		return integral;
	}
}
