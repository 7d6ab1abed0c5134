/*
 * Holds one page of ScoreBean records plus the total points. Its list getter is spelled getlist
 * with a lowercase l.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;
import java.util.List;

/**
 * 积分明细的一页
 */
public class ScoreDetailsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int totalIntegral; // 总积分
	private boolean hasNextPage; // 是否有下一页
	private List<ScoreBean> list;

	public int getTotalIntegral() {
		return totalIntegral;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public List<ScoreBean> getlist() {
		return list;
	}
}
